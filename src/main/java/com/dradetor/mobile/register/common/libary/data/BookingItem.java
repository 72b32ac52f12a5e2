/*
 * Parcelable appointment record that can be built empty, from a server parts array, from a
 * '#'-joined remind string or from a Parcel. It can be turned into several text forms: a '#' key,
 * an eleven-field remind string that the String,Boolean constructor reads back, a comma-separated
 * remote line, and local remind IDs. becomeRemindItem derives the day slot and year, month and day
 * from opdDate and startTime, so both must be set before it runs. startTime and endTime are HHMM
 * digit strings, and every method that parses them throws NumberFormatException on other text.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BookingItem implements Parcelable{

	private int year;
    private int month;
    private int day;
    private int weekday;//週一=1,...週日=7
    private int time; //0=上午 1=下午 2=晚上
    private int registerNo;//預約掛號號碼
    private int remindNo;//提醒掛號號碼(通知號碼)
    private int timeShift;//診次
    private String docName;//醫生姓名
    private String deptName;//科別/中心
    private String roomID;//診間
    private String weekDayName;
    private String doctorNO;//醫生號碼
    private String opdDate;//看診日 格式:yyyy/mm/dd
    private String startTime;//起始時間
    private String endTime;//結束時間
    /**
     * Sent only through toRemoteString, where each ':' becomes '#', and carried through the
     * Parcel.
     */
    private String tokenString;
    
    public BookingItem(){
    	
    }
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    // Fields are written in a fixed order of eight ints, then nine strings; the Parcel
	    // constructor reads them back in exactly this order, so adding or moving a field means
	    // changing both places together.
	    dest.writeInt(year);
	    dest.writeInt(month);
	    dest.writeInt(day);
	    dest.writeInt(weekday);
	    dest.writeInt(time);
	    dest.writeInt(registerNo);
	    dest.writeInt(remindNo);
	    dest.writeInt(timeShift);
	    dest.writeString(docName);
	    dest.writeString(deptName);
	    dest.writeString(roomID);
	    dest.writeString(weekDayName);
	    dest.writeString(doctorNO);
	    dest.writeString(opdDate);
	    dest.writeString(startTime);
	    dest.writeString(endTime);
	    dest.writeString(tokenString);

	}

    /**
     * Android uses this to rebuild a BookingItem from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<BookingItem> CREATOR
    	= new Parcelable.Creator<BookingItem>() {
    public BookingItem createFromParcel(Parcel in) {
        return new BookingItem(in);
    }

    public BookingItem[] newArray(int size) {
        return new BookingItem[size];
    }
};

	/**
	 * Must mirror writeToParcel field for field; a shifted read would put ints into the wrong
	 * fields without any error.
	 */
	private BookingItem(Parcel in) {
		year=in.readInt();
		month=in.readInt();
		day=in.readInt();
		weekday=in.readInt();
		time=in.readInt();
		registerNo=in.readInt();
		remindNo=in.readInt();
		timeShift=in.readInt();
		docName=in.readString();
		deptName=in.readString();
		roomID=in.readString();
		weekDayName=in.readString();
		doctorNO=in.readString();
		opdDate=in.readString();
		startTime=in.readString();
		endTime=in.readString();
		tokenString=in.readString();
  
    }

	/**
	 * partArray is [docName, yyyy/m/d, startTime, endTime, timeShift]. A non-numeric year, month, day or
	 * timeShift throws NumberFormatException, and fewer than five parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BookingItem(String[] partArray) {
		docName=partArray[0];
		String[] date=partArray[1].split("/");//yyyy/mm/dd
		// Month and day are zero-padded and the year is kept as text, so "2023/3/5" becomes
		// "2023/03/05", while year, month and day below hold 2023, 3 and 5. deptName, weekday,
		// time, registerNo and remindNo are left at null or 0 by this constructor.
		opdDate = String.format(Locale.getDefault(),"%s/%02d/%02d", date[0],Integer.parseInt(date[1]),Integer.parseInt(date[2]));
		year=Integer.parseInt(date[0]);
		month=Integer.parseInt(date[1]);
		day=Integer.parseInt(date[2]);
		startTime=partArray[2];
		endTime=partArray[3];
		timeShift =Integer.parseInt(partArray[4]);//診次
	}
	@Override
	public String toString() {

		// Produces doctorNO#opdDate#startTime#endTime#timeShift; a null doctorNO, as left by the
		// String[] constructor, appears as the text "null".
		StringBuffer str=new StringBuffer();
		//[docID][#][opdDate][#][startTime][#][endTime][#][timeShift]
		str.append(doctorNO).append("#");
		str.append(opdDate).append("#");
		str.append(startTime).append("#");
		str.append(endTime).append("#");
		str.append(timeShift);
		
		return str.toString();
	}
	public BookingItem(String str,Boolean isOver){

		// Expects the eleven fields in the order toRemindString writes them; that string's
		// trailing '#' is harmless because split drops trailing empty parts.
		String[] strAry=str.split("#");
		// Month and day go through Integer.parseInt and %s, so leading zeros are lost ("03" gives
		// "3"). The String[] constructor pads them instead.
		opdDate = String.format(Locale.getDefault(),"%s/%s/%s", strAry[2],Integer.parseInt(strAry[3]), Integer.parseInt(strAry[4]));
		docName=strAry[0];
		deptName=strAry[1];
		year=Integer.parseInt(strAry[2]);
		month=Integer.parseInt(strAry[3]);
		day=Integer.parseInt(strAry[4]);
		weekday=Integer.parseInt(strAry[5]);
		startTime=strAry[6];
		endTime=strAry[7];
		time=Integer.parseInt(strAry[8]);
		registerNo=Integer.parseInt(strAry[9]);
		remindNo=Integer.parseInt(strAry[10]);
	}

	public String toRemindString(){
		// opdDate must hold three '/'-separated parts, and a null opdDate throws
		// NullPointerException. The output ends with '#' and round-trips through the
		// String,Boolean constructor.
		String[] opd=opdDate.split("/");
		StringBuilder stmp=new StringBuilder();
		stmp.append(docName).append("#");//doctor NAME
		stmp.append(deptName).append("#");
		stmp.append(opd[0]).append("#");//YYYY
		stmp.append(opd[1]).append("#");//MM
		stmp.append(opd[2]).append("#");//DD
		stmp.append(weekday).append("#");//get Week day
		stmp.append(startTime).append("#");// get start time
		stmp.append(endTime).append("#");//get end time
		stmp.append(time).append("#");// time
		stmp.append(registerNo).append("#");//get_reg
		stmp.append(remindNo).append("#");//get_remindNo
		return stmp.toString();
	}

	public String toRemoteString( ){
		
			
		StringBuilder strBuilder = new StringBuilder();
		// Comma-separated with a leading literal "3"; tokenString must be non-null, and a token
		// "a:b" is sent as "a#b". A comma inside any value would shift every later field for
		// whoever splits this line.
		strBuilder.append("3");
		strBuilder.append(",");
		strBuilder.append(tokenString.replaceAll(":", "#"));
		strBuilder.append(",");
		strBuilder.append(deptName);
		strBuilder.append(",");		
		strBuilder.append(startTime);
		strBuilder.append(",");
		strBuilder.append(endTime);
		strBuilder.append(",");
		strBuilder.append(docName);
		strBuilder.append(",");
		strBuilder.append(registerNo);
		strBuilder.append(",");
		strBuilder.append(remindNo);
	
		return strBuilder.toString();
	
	}
	public String toLocalRemindIDString(){
		StringBuilder stringBuilder=new StringBuilder();
		// When opdDate is set, its text is used as is, so "2023/03/05" gives "2023,03,05,";
		// otherwise the int fields give the unpadded "2023,3,5,".
		if(opdDate!=null){
			String[] date=opdDate.split("/");//yyyy/mm/dd
			stringBuilder.append(date[0]).append(",");			
			stringBuilder.append(date[1]).append(",");			
			stringBuilder.append(date[2]).append(",");
		}
		else{
			stringBuilder.append(year).append(",");
			stringBuilder.append(month).append(",");
			stringBuilder.append(day).append(",");		
		}		
		stringBuilder.append(time).append(",");			
		stringBuilder.append(startTime).append(",");			
		stringBuilder.append(endTime);
		return stringBuilder.toString();
	}
	
	public int toLocalRemindID(){
		int key=0;
		// Packs month*100+day, then shifts it left by four decimal digits for startTime and again
		// for endTime, all in int arithmetic; both times must parse as integers.
		key=month*100+day;
		key=key*10000+Integer.parseInt(startTime);
		key=key*10000+Integer.parseInt(endTime);
		return key;
	}
	
	public void becomeRemindItem(){
        // The slot is chosen from startTime: below 1200 gives 0, 1200 to 1699 gives 1, and 1700 or
        // later gives 2, so "1330" gives 1. year, month and day are then overwritten from opdDate.
        time=0;
        if(Integer.parseInt(startTime)>=1200&&Integer.parseInt(startTime)<1700)
        	time =1;
        if(Integer.parseInt(startTime)>=1700)
        	time =2;    
		String[] date=opdDate.split("/");//yyyy/mm/dd
		year=Integer.parseInt(date[0]);		
		month=Integer.parseInt(date[1]);		
		day=Integer.parseInt(date[2]);     		
    }     	
	public String createStringByInt(int dataTime){		
	    String timeStr;      
		// dataTime is HHMM as an int: 930 gives "9:30" and 1400 gives "14:00", with the hour never
		// padded.
		int minute=dataTime%100;
		int hour=dataTime/100;
		if(minute==0){
			timeStr = String.format(Locale.getDefault(),"%d:00", hour);
		}
		else{
			timeStr = String.format(Locale.getDefault(),"%d:%02d",hour,minute);
		}
		return timeStr;
	}
	
	public String createStringByRemindTime(int dataTime){		
	    String timeStr;      
		int minute=dataTime%100;
		// Same format but two hours earlier, so 1030 gives "8:30"; the minutes stay unchanged.
		int hour=dataTime/100-2;
		if(minute==0){
			timeStr = String.format(Locale.getDefault(),"%d:00", hour);
		}
		else{
			timeStr = String.format(Locale.getDefault(),"%d:%02d",hour,minute);
		}
		return timeStr;
	}
	
	public int getRemindHour() {
		// Hour two hours before the start: "0930" parses to 930, giving 9 - 2 = 7.
		return (Integer.parseInt(startTime) / 100-2);
	}
	
	public int getRemindMin()
	{
		// Minutes of the start, so "0930" gives 30; paired with getRemindHour this gives the
		// remind time.
		return (Integer.parseInt(startTime) % 100);
	}
	public int getYear() {
		return year;
	}


	public void setYear(int year) {
		this.year = year;
	}


	public int getMonth() {
		return month;
	}



	public void setMonth(int month) {
		this.month = month;
	}



	public int getDay() {
		return day;
	}



	public void setDay(int day) {
		this.day = day;
	}



	public int getWeekday() {
		return weekday;
	}



	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}



	public int getTime() {
		return time;
	}
	
	public void setTime(int time) {
		this.time = time;
	}



	public int getRegisterNo() {
		return registerNo;
	}



	public void setRegisterNo(int registerNo) {
		this.registerNo = registerNo;
	}



	public int getRemindNo() {
		return remindNo;
	}



	public void setRemindNo(int remindNo) {
		this.remindNo = remindNo;
	}



	public int getTimeShift() {
		return timeShift;
	}



	public void setTimeShift(int timeShift) {
		this.timeShift = timeShift;
	}



	public String getDocName() {
		return docName;
	}



	public void setDocName(String docName) {
		this.docName = docName;
	}



	public String getDeptName() {
		return deptName;
	}



	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}



	public String getRoomID() {
		return roomID;
	}



	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}



	public String getWeekDayName() {
		return weekDayName;
	}



	public void setWeekDayName(String weekDayName) {
		this.weekDayName = weekDayName;
	}



	public String getDoctorNO() {
		return doctorNO;
	}



	public void setDoctorNO(String doctorNO) {
		this.doctorNO = doctorNO;
	}



	public String getOpdDate() {
		return opdDate;
	}



	public void setOpdDate(String opdDate) {
		this.opdDate = opdDate;
	}



	public String getStartTime() {
		return startTime;
	}



	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}



	public String getEndTime() {
		return endTime;
	}



	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getTokenString() {
		return tokenString;
	}
	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}
	/**
	 * Returns the same static CREATOR instance.
	 */
	public static Creator<BookingItem> getCreator() {
		return CREATOR;
	}


}
