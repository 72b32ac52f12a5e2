/*
 * Forms a tree of named entries. Each node holds text lines in datalist and may hold child nodes
 * of the same type in extentlist. The extend flag is the only value that can change after
 * construction.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Instruction_Item {
    private String name;
    private  int index;
    private ArrayList<String> datalist;
    private boolean next;
    private ArrayList<Health_Instruction_Item> extentlist;
    /**
     * Boxed Boolean: setExtend(null) is accepted, and getExtend then returns null, which throws
     * NullPointerException if unboxed to boolean.
     */
    private Boolean extend = false;

    public Health_Instruction_Item(String name, int index, ArrayList<String> datalist, boolean next, ArrayList<Health_Instruction_Item> extentlist) {
        this.name = name;
        this.index = index;
        this.datalist = datalist;
        this.next = next;
        this.extentlist = extentlist;
        this.extend = false;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<String> getDatalist() {
        return datalist;
    }

    public boolean isNext() {
        return next;
    }

    public ArrayList<Health_Instruction_Item> getExtentlist() {
        return extentlist;
    }

    public Boolean getExtend() {
        return extend;
    }

    public void setExtend(Boolean extend) {
        this.extend = extend;
    }
}
