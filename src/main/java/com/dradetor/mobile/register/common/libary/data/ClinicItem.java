/*
 * Parcelable and Serializable clinic session: department number, weekday, day slot, HHMM start and
 * end times held as ints, doctor, department name, room and memo. It is filled from a ten-field
 * comma line by parse or from a Parcel. It can write a '#' dump, a remind string in the
 * eleven-field layout BookingItem reads, and a "H:MM~H:MM" range for display.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class ClinicItem  implements Parcelable, Serializable{

	private int deptNO;
    private int weekday;//週一=1,...週日=7
    private int dayTime; //0=上午 1=下午 2=晚上
    private int startTime;
    private int endTime;
    private String docName;
    private String doctorID;
    private String deptName;
    private String roomNO;
    private String memo;
   
    public ClinicItem(){
    	
    }

	@Override
	public String toString(){
        // Joins all ten fields with '#'; null strings appear as "null".
        return deptNO + "#" + weekday + "#" + dayTime + "#" + startTime + "#" + endTime+"#" + docName + "#" + doctorID + "#" + deptName + "#" + roomNO + "#" + memo ;
    }

  
	/**
	 * date holds year, month, day and weekday; date[1] is written plus one, so 2 becomes month 3.
	 * The remind number is reg-5 with a floor of 1, so reg 4 gives 1 and reg 10 gives 5.
	 */
	public String toRemindString(int[] date, int reg) {
		StringBuilder stmp=new StringBuilder();
		stmp.append(docName).append("#");
		stmp.append(deptName).append("#");
		stmp.append(date[0]).append("#");
		stmp.append((date[1]+1)).append("#");
		stmp.append(date[2]).append("#");
		stmp.append(date[3]).append("#");
		stmp.append(startTime).append("#");
		stmp.append(endTime).append("#");
		stmp.append(dayTime).append("#");
		stmp.append(reg).append("#");//get_reg
		if((reg-5)<1)
		stmp.append("1").append("#");//get_remindNo
		else
		stmp.append((reg-5)).append("#");//get_remindNo
		
		return stmp.toString();
	}

    /**
     * Fills and returns this object only when there are exactly ten comma fields; otherwise it
     * returns null and changes nothing. A comma inside the memo makes eleven fields and so returns
     * null. A non-numeric number field throws NumberFormatException after the fields before it
     * have already been assigned.
     */
    public ClinicItem parse(String result){
    	String[] tmp=result.split(",");
    	if(tmp.length==10){//10個欄位
    		docName=tmp[0];
    		deptNO=Integer.parseInt(tmp[1]);
    		doctorID=tmp[2];
    		deptName=tmp[3];
    		weekday=Integer.parseInt(tmp[4]);
    		dayTime=Integer.parseInt(tmp[5]);
    		startTime=Integer.parseInt(tmp[6]);
    		endTime=Integer.parseInt(tmp[7]);
    		roomNO=tmp[8];
    		memo=tmp[9];
    		return this;
    	}
    	return null;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    // Five ints then five strings; the Parcel constructor must read them in the same order.
	    dest.writeInt(deptNO);
	    dest.writeInt(weekday);
	    dest.writeInt(dayTime);
	    dest.writeInt(startTime);
	    dest.writeInt(endTime);
	    dest.writeString(docName);
	    dest.writeString(doctorID);
	    dest.writeString(deptName);
	    dest.writeString(roomNO);
	    dest.writeString(memo);
	
	}

    public static final Parcelable.Creator<ClinicItem> CREATOR
    	= new Parcelable.Creator<ClinicItem>() {
    public ClinicItem createFromParcel(Parcel in) {
        return new ClinicItem(in);
    }

    public ClinicItem[] newArray(int size) {
        return new ClinicItem[size];
    }
};

	private ClinicItem(Parcel in) {
		deptNO=in.readInt();
		weekday=in.readInt();
		dayTime=in.readInt();
		startTime=in.readInt();
		endTime=in.readInt();
		docName=in.readString();
		doctorID=in.readString();
		deptName=in.readString();
		roomNO=in.readString();
		memo=in.readString();

    }
	
	public String getTimeString(){
		// startTime 900 and endTime 1230 give "9:00~12:30".
		return String.format(Locale.getDefault(),"%s~%s",createStringByInt(startTime),createStringByInt(endTime));
	}
	public String createStringByInt(int dataTime){
		
		String timeStr;
		int minute=dataTime%100;
		int hour=dataTime/100;
		if(minute==0)
			timeStr = String.format(Locale.getDefault(),"%d:00", hour);
		else{
			timeStr = String.format(Locale.getDefault(),"%d:%02d",hour,minute);
		}
		
		return timeStr;		
	}


	public int getDeptNO() {
		return deptNO;
	}


	public void setDeptNO(int deptNO) {
		this.deptNO = deptNO;
	}


	public int getWeekday() {
		return weekday;
	}


	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}


	public int getDayTime() {
		return dayTime;
	}


	public void setDayTime(int dayTime) {
		this.dayTime = dayTime;
	}


	public int getStartTime() {
		return startTime;
	}


	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}


	public int getEndTime() {
		return endTime;
	}


	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}


	public String getDocName() {
		return docName;
	}


	public void setDocName(String docName) {
		this.docName = docName;
	}


	public String getDoctorID() {
		return doctorID;
	}


	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}


	public String getDeptName() {
		return deptName;
	}


	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}


	public String getRoomNO() {
		return roomNO;
	}


	public void setRoomNO(String roomNO) {
		this.roomNO = roomNO;
	}


	public String getMemo() {
		return memo;
	}


	public void setMemo(String memo) {
		this.memo = memo;
	}

}
