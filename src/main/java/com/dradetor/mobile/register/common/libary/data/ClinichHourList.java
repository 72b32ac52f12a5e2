/*
 * Parcelable holder for one clinic hour entry: department number, doctor ID, weekday, day slot,
 * room number and doctor name, set through plain setters. Unlike ClinicItem, the room number here
 * is an int. writeToParcel and the private Parcel constructor use the same order, and toString
 * joins all six fields with commas.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichHourList implements Parcelable {
	private int deptNo;
	private String docID;
	private int weekDay;
	private int dayTime;
	private int roomNO;
	private String docName;

	public ClinichHourList() {

	}

	@Override
	public String toString() {
		// Fields keep the Parcel order; a null docID or docName prints as "null".
		return deptNo + "," + docID + "," + weekDay + "," + dayTime + ","
				+ roomNO + "," + docName;
	}

	public void setDeptNo(int deptNo) {
		this.deptNo = deptNo;
	}

	public int getDeptNo() {
		return this.deptNo;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getDocID() {
		return this.docID;
	}

	public void setWeekDay(int WeekDay) {
		this.weekDay = WeekDay;
	}

	public int getWeekDay() {
		return this.weekDay;
	}

	public void setDayTime(int DayTime) {
		this.dayTime = DayTime;
	}

	public int getDayTime() {
		return this.dayTime;
	}

	public void setRoomNO(int RoomNO) {
		this.roomNO = RoomNO;
	}

	public int getRoomNO() {
		return this.roomNO;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocName() {
		return this.docName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is int, string, int, int, int, string; the Parcel constructor must read the same
		// sequence.
		dest.writeInt(deptNo);
		dest.writeString(docID);
		dest.writeInt(weekDay);
		dest.writeInt(dayTime);
		dest.writeInt(roomNO);
		dest.writeString(docName);

	}

	/**
	 * Android uses this to rebuild entries from a Parcel and to size typed arrays.
	 */
	public static final Parcelable.Creator<ClinichHourList> CREATOR = new Parcelable.Creator<ClinichHourList>() {
		public ClinichHourList createFromParcel(Parcel in) {
			return new ClinichHourList(in);
		}

		public ClinichHourList[] newArray(int size) {
			return new ClinichHourList[size];
		}
	};

	private ClinichHourList(Parcel in) {
		deptNo = in.readInt();
		docID = in.readString();
		weekDay = in.readInt();
		dayTime = in.readInt();
		roomNO = in.readInt();
		docName = in.readString();

	}

}
