/*
 * Plain holder for one appointment-number record, with every field stored as a String through
 * matching getter and setter pairs. Only the room code getter changes its value on the way out;
 * all other getters return exactly what was set.
 */
package com.dradetor.mobile.register.common.libary.data;

public class NumberDataItem {
    private String ClincCode;
    private String DeptCode;
    private String DocCode;
    private String GSeqNo;
    private String OpdDate;
    private String RoomCode;
    private String SSeqNo;
    private String SeqNo;
    private String ShiftNo;

    public NumberDataItem() {
    }

    public String getRoomCode() {
        //去除前面補的零 非數字時原樣回傳
        try {
            // parseInt drops leading zeros, so "007" returns "7"; a null code, text like "A12", or
            // digits beyond int range such as "99999999999" throw NumberFormatException and come
            // back unchanged.
            return String.valueOf(Integer.parseInt(RoomCode));
        }
        catch(NumberFormatException e)
        {
            return RoomCode;
        }
    }

    public void setRoomCode(String roomCode) {
        RoomCode = roomCode;
    }

    public String getOpdDate() {
        return OpdDate;
    }

    public void setOpdDate(String opdDate) {
        OpdDate = opdDate;
    }

    public String getShiftNo() {
        return ShiftNo;
    }

    public void setShiftNo(String shiftNo) {
        ShiftNo = shiftNo;
    }

    public String getDeptCode() {
        return DeptCode;
    }

    public void setDeptCode(String deptCode) {
        DeptCode = deptCode;
    }

    public String getClincCode() {
        return ClincCode;
    }

    public void setClincCode(String clincCode) {
        ClincCode = clincCode;
    }

    public String getDocCode() {
        return DocCode;
    }

    public void setDocCode(String docCode) {
        DocCode = docCode;
    }

    public String getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(String seqNo) {
        SeqNo = seqNo;
    }

    public String getGSeqNo() {
        return GSeqNo;
    }

    public void setGSeqNo(String GSeqNo) {
        // The parameter has the same name as the field, so this. is needed; without it the
        // assignment would only set the parameter.
        this.GSeqNo = GSeqNo;
    }

    public String getSSeqNo() {
        return SSeqNo;
    }

    public void setSSeqNo(String SSeqNo) {
        this.SSeqNo = SSeqNo;
    }
}
