/*
 * Holds one calendar day and its shifts, keyed by shift number, and flattens them into ordered
 * index pairs. toShowShiftName resolves a pair's shift number back to a display name. setShifts
 * must be called before either method, because both dereference the map.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Schedule_Day {
    private int year;
    private int month;
    private int day;
    private int weekday;
    private HashMap<Integer,ArrayList<Schedule_Item>> shifts;

    /**
     * Emits {shift, -1} as a header, then {shift, j} for each item, with shifts in ascending order
     * and empty lists skipped. A {99, -1} trailer is added when anything was emitted; e.g.
     * {2:[a,b], 1:[c], 3:[]} gives [1,-1],[1,0],[2,-1],[2,0],[2,1],[99,-1].
     */
    public ArrayList<int[]> toShowArray(){
        ArrayList<int[]> r = new ArrayList<>();
        int[] keys = new int[this.shifts.keySet().size()];
        int index = 0;
        for (int key:this.shifts.keySet()){
            keys[index] = key;
            index ++;
        }

        // HashMap key order is unspecified, so the keys are copied out and sorted to fix the shift
        // order.
        Arrays.sort(keys);

        for (int i =0;i<keys.length;i++){
            int shiftNo = keys[i];
            ArrayList<Schedule_Item> arr = this.shifts.get(shiftNo);
            if (arr.size() > 0){
                r.add(new int[]{shiftNo,-1});
                for (int j=0;j<arr.size();j++){
                    r.add(new int[]{shiftNo,j});
                }
            }
        }


        // An empty day, or one whose lists are all empty, yields an empty list with no trailer.
        if (r.size()>0){
            r.add(new int[]{99,-1});
        }


        return r;
    }

    public String toShowShiftName(int shiftNo){
        // Uses the first item's name. It throws if shiftNo is absent or its list is empty, so only
        // shift numbers from toShowArray's non-trailer rows are sure to work.
        return this.shifts.get(shiftNo).get(0).getSheft_name();
    }




    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public HashMap<Integer, ArrayList<Schedule_Item>> getShifts() {
        return shifts;
    }

    public void setShifts(HashMap<Integer, ArrayList<Schedule_Item>> shifts) {
        this.shifts = shifts;
    }
}
