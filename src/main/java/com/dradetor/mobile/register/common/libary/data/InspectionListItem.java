/*
 * Holds one lab order: its request, arrival, collection and report times, the ordering doctor, the
 * department, the order number, an index text, two display flags, and the result lines in items.
 * The whole object, nested InspectionItem list included, crosses Android components as a Parcel.
 * writeToParcel writes eight strings, two flag strings and the typed list, and CREATOR reads them
 * back in that order. A new field must be added at the same position on both sides.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InspectionListItem implements Parcelable {
	private String reqDateTime;
	private String arrivalDateTime;
	private String docCode;//處方開立醫師代號
	private String discipline;//科號
	private String ordernum;//檢驗申請號碼
	private String collDateTime;//採檢時間
	private String resdt;//報告核準時間
	private String btmIndex;//各值索引
	private boolean isShow;//是否展開列表
	private boolean type;//列表顏色種類
	/**
	 * Starts as an empty list, so getItems returns a list on a fresh object and createFromParcel
	 * can fill it directly.
	 */
	private ArrayList<InspectionItem> items=new ArrayList<InspectionItem>();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.reqDateTime);
		dest.writeString(this.arrivalDateTime);
		dest.writeString(this.docCode);
		dest.writeString(this.discipline);
		dest.writeString(this.ordernum);
		dest.writeString(this.collDateTime);
		dest.writeString(this.resdt);
		dest.writeString(this.btmIndex);
		// Both flags are sent as strings, "0" for true and "1" for false, and createFromParcel
		// decodes them by the same rule.
		if(this.isShow){
			dest.writeString("0");
		}else{
			dest.writeString("1");
		}
		if(this.type){
			dest.writeString("0");
		}else{
			dest.writeString("1");
		}
		
		// Writes the element count and then each InspectionItem through its own writeToParcel. The
		// order inside InspectionItem must therefore also match its CREATOR.
		dest.writeTypedList(this.items);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<InspectionListItem> CREATOR =new Creator<InspectionListItem>() {
		
		@Override
		public InspectionListItem[] newArray(int size) {
			return new InspectionListItem[size];
		}
		
		@Override
		public InspectionListItem createFromParcel(Parcel in) {
			InspectionListItem item = new InspectionListItem();
			item.setReqDateTime(in.readString());
            item.setArrivalDateTime(in.readString());
            item.setDocCode(in.readString());
            item.setDiscipline(in.readString());
            item.setOrdernum(in.readString());
            item.setCollDateTime(in.readString());
            item.setResdt(in.readString());
            item.setBtmIndex(in.readString());
            // Only the exact text "0" gives true; any other value gives false.
            if(in.readString().equals("0")){
            	item.setShow(true);
            }else{
            	item.setShow(false);
            }
            if(in.readString().equals("0")){
            	item.setType(true);
            }else{
            	item.setType(false);
            }
            // Reads the elements into the list the new object already holds, rebuilding each with
            // InspectionItem.CREATOR. It has to come last because writeToParcel writes the list
            // last.
            in.readTypedList(item.getItems(), InspectionItem.CREATOR);
            return item;
		}
	};
	public String getReqDateTime() {
		return reqDateTime;
	}
	public void setReqDateTime(String reqDateTime) {
		this.reqDateTime = reqDateTime;
	}
	public String getArrivalDateTime() {
		return arrivalDateTime;
	}
	public void setArrivalDateTime(String arrivalDateTime) {
		this.arrivalDateTime = arrivalDateTime;
	}
	public String getDocCode() {
		return docCode;
	}
	public void setDocCode(String docCode) {
		this.docCode = docCode;
	}
	public String getDiscipline() {
		return discipline;
	}
	public void setDiscipline(String discipline) {
		this.discipline = discipline;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getCollDateTime() {
		return collDateTime;
	}
	public void setCollDateTime(String collDateTime) {
		this.collDateTime = collDateTime;
	}
	public String getResdt() {
		return resdt;
	}
	public void setResdt(String resdt) {
		this.resdt = resdt;
	}
	public String getBtmIndex() {
		return btmIndex;
	}
	public void setBtmIndex(String btmIndex) {
		this.btmIndex = btmIndex;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public boolean isType() {
		return type;
	}
	public void setType(boolean type) {
		this.type = type;
	}
	public ArrayList<InspectionItem> getItems() {
		return items;
	}
	/**
	 * Stores the caller's list reference as it is, so later changes to that list show through
	 * getItems.
	 */
	public void setItems(ArrayList<InspectionItem> items) {
		this.items = items;
	}
}
