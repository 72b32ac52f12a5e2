/*
 * Plain mutable holder of three strings with getters and setters; each is null until its setter is
 * called.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

public class Health_Obstetrics_Pay_Data {
    private String checkType;
    private String payitem;
    private String memo;

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getPayitem() {
        return payitem;
    }

    public void setPayitem(String payitem) {
        this.payitem = payitem;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
