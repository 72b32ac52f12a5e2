/*
 * Describes one booked visit and turns it into three outputs: a dash-joined key, display text
 * built from a DateHelper split of the date, and a JSON payload carrying the token from Databall.
 * The fields are plain mutable values filled through setters, and none of the methods change them.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking_Item {
    private String date;
    private int bookingNo;
    private int sheft_no;
    private String sheft_name;
    private String bookingID;
    private String dept;
    private String room;
    private String doctorName;

    /**
     * Joins date, shift number, department, room and booking number with dashes; e.g. date D,
     * shift 2, dept A, room 5 and number 17 give "D-2-A-5-17". A null string field appears as the
     * text "null". Schedule_Item.toRemindKey uses the same pattern, so the two produce equal keys
     * when their fields match.
     */
    public String toRemindKey(){
        return String.format("%s-%d-%s-%s-%d",
                this.date,
                this.sheft_no,
                this.dept,
                this.room,
                this.bookingNo);
    }

    public String toShowString (){
        // The format below reads ds[0] and ds[1], so the helper must return at least two elements
        // or this throws ArrayIndexOutOfBoundsException.
        String[] ds = DateHelper.toROCShowString(this.date);
        return String.format("掛號日期：%s %s\n"+
                        "看診時段：%s\n"+
                        "掛號科別：%s\n" +
                        "診間號碼：%s\n" +
                        "看診醫師：%s\n" +
                        "看診號碼：%d",
                ds[0],
                ds[1],
                this.sheft_name,
                this.dept,
                this.room,
                this.doctorName,
                this.bookingNo
        );
    }

    public String toAskCancelString (){
        // Uses fromROCDateToString rather than the helper in toShowString, and reads only its
        // first element.
        String[] ds = DateHelper.fromROCDateToString(this.date);
        return String.format("請問是否取消 %s%s%s 門診?",
                ds[0],
                this.dept,
                this.doctorName
        );
    }

    /**
     * Builds the payload with type fixed at 3 and the current token. A JSONException is printed,
     * and the object is returned with whatever keys were put before the failure.
     */
    public JSONObject toRemindData(){
        JSONObject r = new JSONObject();
        try{
            r.put("date",this.date);
            r.put("sheft_name",this.sheft_name);
            r.put("doctorName",this.doctorName);
            r.put("bookingNo",this.bookingNo);
            r.put("type",3);
            r.put("token",Databall.Share().getTokenString());

        }catch (JSONException e){
            e.printStackTrace();
        }

        return r;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getBookingNo() {
        return bookingNo;
    }

    public void setBookingNo(int bookingNo) {
        this.bookingNo = bookingNo;
    }

    public int getSheft_no() {
        return sheft_no;
    }

    public void setSheft_no(int sheft_no) {
        this.sheft_no = sheft_no;
    }

    public String getSheft_name() {
        return sheft_name;
    }

    public void setSheft_name(String sheft_name) {
        this.sheft_name = sheft_name;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
}
