/*
 * Immutable description of one display cell. The constructor fixes baby, section, row, memo and
 * type, and the getters only read them.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

public class Health_Vaccination_Show_Item {
    //row為-1時表示標題
    //type為0表示語文
    //type為1表示左圖
    //type為2時表示右圖
    //type為3表示中間是否接種的打勾或打叉或是空(代表不用顯示)
    //type為4表示黃色部分是否為附抹定義內的，0表示不是說明在下面，1表示是說明在下面

    private int section;
    private int row;
    private String memo;
    private int type;
    private int baby;


    /**
     * The argument order is baby first, then section, row, memo and type, which differs from the
     * field order.
     */
    public Health_Vaccination_Show_Item(int baby,int section, int row, String memo, int type) {
        this.baby = baby;
        this.section = section;
        this.row = row;
        this.memo = memo;
        this.type = type;
    }


    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    public String getMemo() {
        return memo;
    }

    public int getType() {
        return type;
    }

    public int getBaby() {
        return baby;
    }
}
