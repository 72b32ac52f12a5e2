package com.dradetor.mobile.register.common.libary.data;

/**
 * 檢驗報告清單中的一列。
 * type 0=報告, 1=明細標題, 2=明細項目；
 * 明細項目的 index = 報告序號 * 10000 + 項目序號。
 */
public class InspectionTypeItem {
    private int index;
    private int type;

    public InspectionTypeItem() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 明細項目所屬報告的序號。
     */
    public int getParentIndex() {
        return index / 10000;
    }

    /**
     * 明細項目在該報告中的序號。
     */
    public int getParentItemIndex() {
        return index % 10000;
    }
}
