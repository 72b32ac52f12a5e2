/*
 * Groups a list of Health_Vaccination_Data with a birthday, month, name and number. Every field
 * can be replaced through a setter.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Vaccination_Record {
    private ArrayList<Health_Vaccination_Data> vaccination;
    private String birthday;
    private int month;
    private String name;
    private int no;
    private int trueIndex;

    /**
     * trueIndex is not a constructor argument. It always starts at 0 and changes only through
     * setTrueIndex.
     */
    public Health_Vaccination_Record(ArrayList<Health_Vaccination_Data> vaccination, String birthday, int month, String name,int no) {
        // Keeps the caller's list rather than a copy, so changes made through getVaccination
        // affect that same list.
        this.vaccination = vaccination;
        this.birthday = birthday;
        this.month = month;
        this.name = name;
        this.no = no;
        this.trueIndex = 0;
    }

    public ArrayList<Health_Vaccination_Data> getVaccination() {
        return vaccination;
    }

    public void setVaccination(ArrayList<Health_Vaccination_Data> vaccination) {
        this.vaccination = vaccination;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrueIndex() {
        return trueIndex;
    }

    public void setTrueIndex(int trueIndex) {
        this.trueIndex = trueIndex;
    }
}
