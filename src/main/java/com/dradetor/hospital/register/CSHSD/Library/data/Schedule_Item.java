/*
 * Describes one bookable clinic slot and renders it several ways: a confirmation prompt, a short
 * reminder line, a display block, a cancel prompt, a reminder key matching Booking_Item's, a
 * shift-room sort key and two JSON payloads carrying the token. The prompts and reminder line
 * choose between doctorName and rDoctorName by comparing rDoctorName with the literal 無. For that
 * reason rDoctorName must be set before calling them. All fields are mutable through setters, and
 * no method changes them.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule_Item {
    private int appointment_no;
    private int sheft_no;
    private String sheft_name;
    private String scheduleID;
    private String dept;
    private String room;
    private String doctorName;
    private String rDoctorName;
    private String canBooking;
    private String memo;
    private String deptRoom;
    private String schedult_Date;
    /**
     * Sent only by the no-argument toRemindData, under the key remindNo.
     */
    private int remind_no;

    /**
     * When rDoctorName is exactly 無, the prompt names doctorName. Any other value is named
     * instead, with the extra substitute wording. A null rDoctorName throws NullPointerException
     * at equals.
     */
    public String toCheckBookingMessage(){
        if (this.rDoctorName.equals("無")){
            return String.format("是否預約 %s%s診%s 門診時間",dept,sheft_name,doctorName);
        }else{
            return String.format("是否預約 %s%s診%s 代班的門診時間",dept,sheft_name,rDoctorName);
        }

    }

    /**
     * Same pattern as Booking_Item.toRemindKey, with schedult_Date and appointment_no in place of
     * date and bookingNo; e.g. date D, shift 1, dept A, room 3 and number 9 give "D-1-A-3-9".
     */
    public String toRemindKey(){
        return String.format("%s-%d-%s-%s-%d",
                this.schedult_Date,
                this.sheft_no,
                this.dept,
                this.room,
                this.appointment_no);
    }

    public String toSortkey(){
        // Shift number then room; e.g. shift 2 and room "105" give "2-105". Compared as text, keys
        // for shift 10 order before keys for shift 2.
        return String.format("%d-%s",this.sheft_no,this.room);
    }

    /**
     * Short payload: takes the date from the argument instead of schedult_Date and leaves out
     * room, bookingNo and remindNo. A JSONException is printed and the partly filled object is
     * returned.
     */
    public JSONObject toRemindData(String date){
        JSONObject r = new JSONObject();
        try{
            r.put("date",date);
            r.put("sheft_no",this.sheft_no);
            r.put("sheft_name",this.sheft_name);
            r.put("dept",this.dept);
            r.put("doctorName",this.doctorName);
            r.put("type",3);
            r.put("token",Databall.Share().getTokenString());

        }catch (JSONException e){
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Full payload built from this item's own date, plus room, appointment_no as bookingNo and
     * remind_no as remindNo. Type is fixed at 3, as in the other payload.
     */
    public JSONObject toRemindData(){
        JSONObject r = new JSONObject();
        try{
            r.put("date",this.schedult_Date);
            r.put("sheft_no",this.sheft_no);
            r.put("sheft_name",this.sheft_name);
            r.put("dept",this.dept);
            r.put("room",this.room);
            r.put("doctorName",this.doctorName);
            r.put("type",3);
            r.put("token",Databall.Share().getTokenString());
            r.put("bookingNo",this.appointment_no);
            r.put("remindNo",this.remind_no);

        }catch (JSONException e){
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Follows the same rule as toCheckBookingMessage: a name other than 無 is shown with the 代
     * suffix. The initial empty string is always overwritten.
     */
    public String toRemind (){
        String r = "";
        if (rDoctorName.equals("無")){
            r = String.format("%s診 %s %s %s",this.sheft_name,this.dept,this.room,this.doctorName);
        }else{
            r = String.format("%s診 %s %s %s代",this.sheft_name,this.dept,this.room,this.rDoctorName);
        }
        return r;
    }

    public String toShowString (){
        // Both ds[0] and ds[1] are read, so the helper must return two or more elements.
        String[] ds = DateHelper.toROCShowString(this.schedult_Date);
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
                this.appointment_no
        );
    }

    public String toAskCancelString (){
        // Uses the same helper as toShowString but reads only ds[0].
        String[] ds = DateHelper.toROCShowString(this.schedult_Date);
        return String.format("請問是否取消 %s%s%s 的看診提醒?",
                ds[0],
                this.dept,
                this.doctorName
                );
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

    public String getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(String scheduleID) {
        this.scheduleID = scheduleID;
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

    public String getrDoctorName() {
        return rDoctorName;
    }

    public void setrDoctorName(String rDoctorName) {
        this.rDoctorName = rDoctorName;
    }

    public String getCanBooking() {
        return canBooking;
    }

    public void setCanBooking(String canBooking) {
        this.canBooking = canBooking;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getDeptRoom() {
        return deptRoom;
    }

    public void setDeptRoom(String deptRoom) {
        this.deptRoom = deptRoom;
    }

    public String getSchedult_Date() {
        return schedult_Date;
    }

    public void setSchedult_Date(String schedult_Date) {
        this.schedult_Date = schedult_Date;
    }

    public int getAppointment_no() {
        return appointment_no;
    }

    public void setAppointment_no(int appointment_no) {
        this.appointment_no = appointment_no;
    }

    public int getRemind_no() {
        return remind_no;
    }

    public void setRemind_no(int remind_no) {
        this.remind_no = remind_no;
    }
}
