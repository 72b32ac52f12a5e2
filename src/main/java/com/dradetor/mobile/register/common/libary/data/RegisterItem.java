package com.dradetor.mobile.register.common.libary.data;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.io.Serializable;

/**
 * 看診進度：一個診間目前的叫號。
 * 以 HashMap<String, ArrayList<RegisterItem>> 放進 Bundle(putSerializable)，所以必須可序列化。
 */
public class RegisterItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String room;// 診間號碼
    private String doctor;// 醫師名稱
    private int deptID;
    private String deptName;// 查不到門診時為 null
    private String doctorIDString;// 醫師代碼
    private String title;// 門診時間，例如 "9:00~12:00"
    private int no;// 目前號碼
    private int status;// 1=尚未開始叫號 2=看診中
    private int time = -1;// 0=上午 1=下午 2=晚上，-1=未知

    public RegisterItem() {
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 門診時段名稱(上午/下午/晚上)；時段未知時為空字串。
     */
    public String getTimeString() {
        if (time < 0 || time >= CommandPool.timeList.length)
            return "";
        return CommandPool.timeList[time];
    }
}
