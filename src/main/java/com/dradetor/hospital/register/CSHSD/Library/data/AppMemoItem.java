/*
 * Holds a bundle of string fields, an int lock value and four collections, exposed through
 * getters. The class declares no constructor and, apart from memberLoginLock, has no setters. Its
 * other fields therefore stay null unless something writes them directly.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppMemoItem {
    private String phone;
    private String timetable;
    private String startupMessage;
    private String bookingMessage;
    private String medicine;
    private String fans;
    private String registerOn;
    private String registerOff;
    private String bookingmemo;
    private String member_logingmemo;
    private String baby;
    private int memberLoginLock;
    private HashMap<String,String> schedule;
    private ArrayList<TeamItem> teamlist;
    private ArrayList<Health_Instruction_Item> healthEducation;
    private List<MapItem> map;

    public String getRegisterOff() {
        return registerOff;
    }

    public String getRegisterOn() {
        return registerOn;
    }

    public String getTimetable() {
        return timetable;
    }

    public String getBookingmemo() {
        return bookingmemo;
    }

    public String getPhone() {
        return phone;
    }

    public String getStartupMessage() {
        return startupMessage;
    }

    public String getBookingMessage() {
        return bookingMessage;
    }

    public String getMedicine() {
        return medicine;
    }

    public String getFans() {
        return fans;
    }

    public String getBaby() {
        return baby;
    }

    public ArrayList<TeamItem> getTeamlist() {
        return teamlist;
    }

    public List<MapItem> getMap() {
        return map;
    }

    public int getMemberLoginLock() {
        return memberLoginLock;
    }

    /**
     * This is the only mutator in the class. The int reads 0 until it is set.
     */
    public void setMemberLoginLock(int memberLoginLock) {
        this.memberLoginLock = memberLoginLock;
    }

    public String getMember_logingmemo() {
        return member_logingmemo;
    }

    /**
     * Returns the stored map itself, not a copy. Edits made by a caller are seen by every other
     * holder of this item, and the same applies to the lists returned below.
     */
    public HashMap<String, String> getSchedule() {
        return schedule;
    }

    public ArrayList<Health_Instruction_Item> getHealthEducation() {
        return healthEducation;
    }
}
