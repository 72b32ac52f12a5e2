package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Instruction_Show_Item {
    //section為所屬主題的位置，row為子項目在主題內的位置
    //next為1表示可展開，extend為1表示已展開
    private Health_Instruction_Item data;
    private int section;
    private int row;
    private boolean subItem;
    private int extend;

    public Health_Instruction_Show_Item(Health_Instruction_Item data, int section, int row, boolean subItem) {
        this.data = data;
        this.section = section;
        this.row = row;
        this.subItem = subItem;
        this.extend = 0;
    }

    public String getName() {
        return data.getName();
    }

    public int getNext() {
        return data.isNext() ? 1 : 0;
    }

    public int getExtend() {
        return extend;
    }

    public void setExtend(int extend) {
        this.extend = extend;
    }

    public ArrayList<Health_Instruction_Item> getExtentlist() {
        return data.getExtentlist();
    }

    public ArrayList<String> getDatalist() {
        return data.getDatalist();
    }

    public int getSection() {
        return section;
    }

    public boolean isSubItem() {
        return subItem;
    }
}
