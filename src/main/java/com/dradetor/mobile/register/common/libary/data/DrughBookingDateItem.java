package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 慢性處方領藥預約頁面上一個可選的日期：
 * name 是該欄位在表單中的名稱，date 是其值(顯示給使用者的日期)。
 */
public class DrughBookingDateItem implements Parcelable {
    private String name;
    private String date;

    public DrughBookingDateItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 順序為 name, date，createFromParcel 以相同順序讀回。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(date);
    }

    public static final Parcelable.Creator<DrughBookingDateItem> CREATOR = new Parcelable.Creator<DrughBookingDateItem>() {

        @Override
        public DrughBookingDateItem createFromParcel(Parcel in) {
            DrughBookingDateItem item = new DrughBookingDateItem();
            item.setName(in.readString());
            item.setDate(in.readString());
            return item;
        }

        @Override
        public DrughBookingDateItem[] newArray(int size) {
            return new DrughBookingDateItem[size];
        }
    };
}
