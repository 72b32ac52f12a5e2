/*
 * Holds one entry of a clinic closure schedule: date, time slot, weekday text, room, doctor codes,
 * the absent and substitute doctor names, status, reason and department. An entry is built either
 * from one comma-separated line of text or from a Parcel. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same order. The two paths carry different fields: the
 * text line can supply memo but never deptID, while the Parcel carries deptID but not memo.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 停診時間相關
 */
public class ClinichRestHourList implements Parcelable {
	private String date;//日期
	private int dayTime;//時段
	private String weekDay;//星期幾
	private int roomNO;
	private int docID;//醫生員工代碼
	private String restDocName;//停診醫生名稱
	private String workDocName;//代診醫生名稱
	private String status;//狀態
	private String memo;//停診原因
	private String docIDString;//醫生員工代碼（String）
	private String deptName;//科別名稱
	private int deptID;//科別代號

	public ClinichRestHourList() {

	}
	
	/**
	 * Fields map by position: 0 date, 1 slot, 2 weekday, 3 room, 4 doctor code, 5 and 6 the two
	 * doctor names, 7 status, 8 memo, 9 the doctor code as text, 10 department name. Indices 1, 3
	 * and 4 go through Integer.parseInt, so non-numeric text there throws NumberFormatException.
	 * Reading an index the line lacks throws ArrayIndexOutOfBoundsException. String.split drops
	 * trailing empty fields, so a line ending in empty values gives a shorter array.
	 */
	public ClinichRestHourList(String value) {
		String [] datas = value.split(",");
		
		this.date = datas[0];
		this.dayTime=Integer.parseInt(datas[1]);
		this.weekDay=datas[2];
		this.roomNO=Integer.parseInt(datas[3]);
		this.docID=Integer.parseInt(datas[4]);
		this.restDocName=datas[5];
		this.workDocName=datas[6];
		this.status=datas[7];
		// A split of ten or more fields yields a memo. A shorter one stores the four-letter text
		// "null", not a null reference. deptName is read only when an eleventh field is there.
		if(datas.length>=10){
			this.memo=datas[8];
		}else{
			this.memo="null";
		}
		this.docIDString=datas[9];
		if(datas.length>10)
		this.deptName=datas[10];
		
	}
	
	@Override
	public String toString() {
		// Joins ten fields with commas: memo and deptID are left out, and a null string appears as
		// "null".
		return new StringBuilder().append(this.date).append(",").append(this.dayTime)
				 .append(",").append(this.weekDay).append(",").append(this.roomNO)
				 .append(",").append(this.docID).append(",").append(this.restDocName)
				 .append(",").append(this.workDocName).append(",").append(this.status)
				 .append(",").append(this.docIDString)
				 .append(",").append(this.deptName)
				 
				
				.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these eleven values in this same order. Memo is not among
		// them, so an entry rebuilt from a Parcel has a null memo.
		dest.writeString(this.date);
		dest.writeInt(dayTime);
		dest.writeString(this.weekDay);
		dest.writeInt(this.roomNO);
		dest.writeInt(this.docID);
		dest.writeString(this.restDocName);
		dest.writeString(this.workDocName);
		dest.writeString(this.status);
		dest.writeString(this.docIDString);
		dest.writeInt(this.deptID);
		dest.writeString(this.deptName);
		
		
	}
	
	
	
	 public static final Parcelable.Creator<ClinichRestHourList> CREATOR = new Parcelable.Creator<ClinichRestHourList>() {

	        @Override
	        public ClinichRestHourList[] newArray(int size) {
	        	return new ClinichRestHourList[size];
	        }

	        @Override
	        public ClinichRestHourList createFromParcel(Parcel in) {
	        	return new ClinichRestHourList(in);
	        }
	    };
	 
	    /**
	     * Private, so code outside the class can only reach it through CREATOR.
	     */
	    private ClinichRestHourList(Parcel source) {
	    	this.date=source.readString();
	    	this.dayTime=source.readInt();
	    	this.weekDay=source.readString();
	    	this.roomNO=source.readInt();
	    	this.docID=source.readInt();
	    	this.restDocName=source.readString();
	    	this.workDocName=source.readString();
	    	this.status=source.readString();
	    	this.docIDString=source.readString();
	    	this.deptID=source.readInt();
	    	this.deptName=source.readString();
	    	
	    }

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public int getDayTime() {
			return dayTime;
		}

		public void setDayTime(int dayTime) {
			this.dayTime = dayTime;
		}

		public String getWeekDay() {
			return weekDay;
		}

		public void setWeekDay(String weekDay) {
			this.weekDay = weekDay;
		}

		public int getRoomNO() {
			return roomNO;
		}

		public void setRoomNO(int roomNO) {
			this.roomNO = roomNO;
		}

		public int getDocID() {
			return docID;
		}

		public void setDocID(int docID) {
			this.docID = docID;
		}

		public String getRestDocName() {
			return restDocName;
		}

		public void setRestDocName(String restDocName) {
			this.restDocName = restDocName;
		}

		public String getWorkDocName() {
			return workDocName;
		}

		public void setWorkDocName(String workDocName) {
			this.workDocName = workDocName;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public void setDocIDString(String docIDString) {
			this.docIDString=docIDString;
		}

		public String getDocIDString() {
			return docIDString;
		}

		public void setDeptID(int deptID) {
			this.deptID=deptID;
		}

		public int getDeptID() {
			return deptID;
		}
		public String getDeptName(){
			return deptName;
		}
		public void setDeptName(String deptName){
			this.deptName=deptName;
		}

}
