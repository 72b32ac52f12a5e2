/*
 * Holds one lab result line: its index, the order name, the measured value, the reference range
 * and a flag that picks black or red display. It travels as a Parcel, written by writeToParcel and
 * read back by CREATOR in the same five-value order. InspectionListItem parcels whole lists of
 * these objects.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectionItem implements Parcelable {
	private String itemIndex;//各值索引
	private String name;//醫令名稱
	private String value;//檢驗值
	private String range;//參考值
	private boolean color;//黑色 or 紅色
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.itemIndex);
		dest.writeString(this.name);
		dest.writeString(this.value);
		dest.writeString(this.range);
		// The flag travels as a string, true as "0" and false as "1". createFromParcel uses the
		// same mapping, so a round trip keeps the value.
		if(this.color){
			dest.writeString("0");
		}else{
			dest.writeString("1");
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InspectionItem> CREATOR =new Creator<InspectionItem>() {
		
		@Override
		public InspectionItem[] newArray(int size) {
			return new InspectionItem[size];
		}
		
		@Override
		public InspectionItem createFromParcel(Parcel in) {
			InspectionItem item = new InspectionItem();
			item.setItemIndex(in.readString());
            item.setName(in.readString());
            item.setValue(in.readString());
            item.setRange(in.readString());
            // Only the exact text "0" gives true, and any other string gives false. A null here
            // would throw on equals, but writeToParcel always writes one of the two strings.
            if(in.readString().equals("0")){
            	item.setColor(true);
            }else{
            	item.setColor(false);
            }
            return item;
		}
	};
	public String getItemIndex() {
		return itemIndex;
	}
	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public boolean isColor() {
		return color;
	}
	public void setColor(boolean color) {
		this.color = color;
	}
}
