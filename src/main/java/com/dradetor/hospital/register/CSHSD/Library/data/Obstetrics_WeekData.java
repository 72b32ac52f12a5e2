package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Obstetrics_WeekData {
    private int week;
    private ArrayList<Health_Obstetrics_Data> healthList;
    private String due;
    private String name;//姓名

    public int getWeek() {
        return week;
    }

    public ArrayList<Health_Obstetrics_Data> getHealthList() {
        return healthList;
    }

    public String getDue() {
        return due;
    }

    public String getName() {
        return name;
    }
}
