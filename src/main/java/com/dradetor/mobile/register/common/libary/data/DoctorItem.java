/*
 * Holds one doctor's name, code, department number and department name. It is built from a
 * four-element string array or rebuilt from a Parcel. The array constructor and the Parcel both
 * use the order name, department number, code, department name. writeToParcel and the Parcel
 * constructor must keep that order in step.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorItem implements Parcelable{
	
	private String docID;
	private String deptNO;
	private String name;
	private String deptName;
	
	/**
	 * Needs at least four elements: index 0 name, 1 department number, 2 doctor code, 3 department
	 * name. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public DoctorItem(String [] values){
		this.name=values[0];
		this.deptNO=values[1];
		this.docID=values[2];
		this.deptName=values[3];
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.deptNO);
        dest.writeString(this.docID);
        dest.writeString(this.deptName);
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DoctorItem> CREATOR = new Parcelable.Creator<DoctorItem>() {

        @Override
        public DoctorItem[] newArray(int size) {
        	return new DoctorItem[size];
        }

        @Override
        public DoctorItem createFromParcel(Parcel in) {
        	return new DoctorItem(in);
        }
    };

    private DoctorItem(Parcel source) {
        this.name=source.readString();
        this.deptNO=source.readString();
        this.docID=source.readString();
        this.deptName=source.readString();
    }
	
	public String getDocID() {
		return docID;
	}


	public void setDocID(String docID) {
		this.docID = docID;
	}


	public String getDeptNO() {
		return deptNO;
	}


	public void setDeptNO(String deptNO) {
		this.deptNO = deptNO;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeptName(){
		return deptName;
	}
	
	public void setDeptName(String deptName){
		this.deptName=deptName;
	}
	
	/**
	 * Orders two doctors by their code text using String.compareTo, which compares character by
	 * character, so "10" sorts before "9". Both arguments must be DoctorItem objects with a
	 * non-null code, or the cast or compareTo throws.
	 */
	public int compare(Object arg0, Object arg1) {
		String keyA = ((DoctorItem) arg0).getDocID();
        String keyB = ((DoctorItem) arg1).getDocID();
		return keyA.compareTo(keyB);
	}

}
