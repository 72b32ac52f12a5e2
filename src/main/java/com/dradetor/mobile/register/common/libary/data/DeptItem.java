package com.dradetor.mobile.register.common.libary.data;

/**
 * 科別：代碼與名稱，畫面之間以 Gson 的 JSON 字串("Dept Item")傳遞。
 */
public class DeptItem {
    private String deptID;// 科別代碼(數字文字)
    private String deptName;

    public DeptItem() {
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
