/*
 * Groups a week number, a list of Health_Education_Item entries, a due string and a name. All are
 * fixed at construction, since there are no setters.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Education_Data {
    private int week;
    private ArrayList<Health_Education_Item> healthList;
    private String due;
    private String name;//姓名
    public Health_Education_Data(int week, ArrayList<Health_Education_Item> healthList,String due,String name) {
        this.week = week;
        // Stores the caller's list itself, so later changes to that list show through
        // getHealthList.
        this.healthList = healthList;
        this.due = due;
        this.name = name;
    }

    public int getWeek() {
        return week;
    }

    public ArrayList<Health_Education_Item> getHealthList() {
        return healthList;
    }

    public String getDue() {
        return due;
    }

    public String getName() {
        return name;
    }
}
