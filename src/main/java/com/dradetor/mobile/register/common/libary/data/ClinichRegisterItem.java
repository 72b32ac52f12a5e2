/*
 * Holds one clinic session that can be booked: the date parts, the weekday, the booking order, the
 * department and room numbers, and the department and doctor texts. Objects are filled through the
 * public fields or the setters. They pass between Android components as a Parcel and are rebuilt
 * by CREATOR through the Parcel constructor. writeToParcel and that constructor must handle the
 * same eleven values in the same order, seven ints and then four strings, so a new field has to be
 * added to both together.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 診次相關
 */
public class ClinichRegisterItem implements Parcelable{
	public int sYear, sMonth, sDay, sWeek, sVIST, sDept, sRMNO;  //sYear 年 sMonth 月 sDay 月中幾號 sWeek 星期幾 sVIST可掛順位 sDept 科別 sRMNO 診間號碼
	public String sDEPTNAME, sDOCT, sDOCTNAME, docName; //sDEPTNAME    科別   sDOCT 醫生代號  sDOCTNAME  醫生名稱
	public int getsYear() {
		return sYear;
	}
	public void setsYear(int sYear) {
		this.sYear = sYear;
	}
	public int getsMonth() {
		return sMonth;
	}
	public void setsMonth(int sMonth) {
		this.sMonth = sMonth;
	}
	public int getsDay() {
		return sDay;
	}
	public void setsDay(int sDay) {
		this.sDay = sDay;
	}
	public int getsWeek() {
		return sWeek;
	}
	public void setsWeek(int sWeek) {
		this.sWeek = sWeek;
	}
	public int getsVIST() {
		return sVIST;
	}
	public void setsVIST(int sVIST) {
		this.sVIST = sVIST;
	}
	public int getsDept() {
		return sDept;
	}
	public void setsDept(int sDept) {
		this.sDept = sDept;
	}
	public int getsRMNO() {
		return sRMNO;
	}
	public void setsRMNO(int sRMNO) {
		this.sRMNO = sRMNO;
	}
	public String getsDEPTNAME() {
		return sDEPTNAME;
	}
	public void setsDEPTNAME(String sDEPTNAME) {
		this.sDEPTNAME = sDEPTNAME;
	}
	public String getsDOCT() {
		return sDOCT;
	}
	public void setsDOCT(String sDOCT) {
		this.sDOCT = sDOCT;
	}
	public String getsDOCTNAME() {
		return sDOCTNAME;
	}
	public void setsDOCTNAME(String sDOCTNAME) {
		this.sDOCTNAME = sDOCTNAME;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	/**
	 * Returns the same instance as the static CREATOR field, for callers that reach it through a
	 * method.
	 */
	public static Creator<ClinichRegisterItem> getCreator() {
		return CREATOR;
	}


	 /**
	  * Leaves every int at 0 and every string null until the fields or setters fill them.
	  */
	 public ClinichRegisterItem( ){

	 }
	 
	 @Override
	 public String toString() {
		 // Joins all eleven fields with commas in declaration order, the seven ints first and then
		 // the four strings. A null string appears as the text "null".
		 return new StringBuilder().append(this.sYear).append(",").append(this.sMonth)
		 .append(",").append(this.sDay).append(",").append(this.sWeek)
		 .append(",").append(this.sVIST).append(",").append(this.sDept)
		 .append(",").append(this.sRMNO).append(",").append(this.sDEPTNAME)
		 .append(",").append(this.sDOCT).append(",").append(this.sDOCTNAME)
		 .append(",").append(this.docName).toString();
	 }
	 
	 @Override
	    public int describeContents() {
	        return 0;
	    }
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // The Parcel constructor reads these values back by position only, since Parcel values
	        // carry no names. Moving one write without moving its read shifts every later value
	        // into the wrong field.
	        dest.writeInt(this.sYear);
	        dest.writeInt(this.sMonth);
	        dest.writeInt(this.sDay);
	        dest.writeInt(this.sWeek);
	        dest.writeInt(this.sVIST);
	        dest.writeInt(this.sDept);
	        dest.writeInt(this.sRMNO);
	        
	        dest.writeString(this.sDEPTNAME);
	        dest.writeString(this.sDOCT);
	        dest.writeString(this.sDOCTNAME);
	        dest.writeString(this.docName);
	        
	    }
	    
	    
	    public ClinichRegisterItem(Parcel source
	    		){
	    	// Must read in exactly the order writeToParcel wrote: seven readInt calls, then four
	    	// readString calls.
	    	this.sYear=source.readInt();
	    	this.sMonth=source.readInt();
	    	this.sDay=source.readInt();
	    	this.sWeek=source.readInt();
	    	this.sVIST=source.readInt();
	    	this.sDept=source.readInt();
	    	this.sRMNO=source.readInt();
	    	this.sDEPTNAME=source.readString();
	    	this.sDOCT=source.readString();
	    	this.sDOCTNAME=source.readString();
	    	this.docName=source.readString();
	        
	    	
	    }
	    
	    public static final Parcelable.Creator<ClinichRegisterItem> CREATOR = new Creator<ClinichRegisterItem>() {

	        @Override
	        public ClinichRegisterItem[] newArray(int size) {
	        	return new ClinichRegisterItem[size];
	        }

	        @Override
	        public ClinichRegisterItem createFromParcel(Parcel in) {
	        	// Every object is rebuilt through the Parcel constructor, so the read order is
	        	// defined in that one place.
	        	return new ClinichRegisterItem(in);
	        }
	    };

}
