/*
 * Parcelable record of one booking as listed, with its date, weekday name, "start-end" range,
 * department, doctor, room, booking number and cancel data held as strings. toRemindString writes
 * the same '#' field order that BookingItem's toRemindString produces: name, department, year,
 * month, day, weekday number, start, end, slot, register number and remind number. toRemoteString
 * and the local ID methods parse date as yyyy/mm/dd and range as two HHMM parts joined by '-'.
 * Both remind and remote forms derive the remind number as the booking number minus five, never
 * below one.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;

public class BookingReaderItem implements Parcelable {
	private String date;
	private String weekday;
	private String dayTime;
	private String range;	
	private String deptName;
	private String bookingNo;
	private String docName;
	private String roomName;
	private String bookingDate;
	private String bookingType;
	private String tokenString;
	private String cancalPwd;
	/**
	 * Written and read through Java serialization inside the Parcel rather than field by field.
	 */
	private HashMap<String, String> cancalPara;
	private int remindNo;
	private int registerNo;
	
	public BookingReaderItem(){
		
	}
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes eleven strings, then the map; tokenString, remindNo and registerNo are not
		// included, so an item rebuilt from a Parcel has them null or 0.
		dest.writeString(date);
		dest.writeString(weekday);
		dest.writeString(dayTime);
		dest.writeString(range);
		dest.writeString(deptName);
		dest.writeString(bookingNo);
		dest.writeString(docName);
		dest.writeString(roomName);
		dest.writeString(bookingDate);
		dest.writeString(bookingType);
		dest.writeString(cancalPwd);
		dest.writeSerializable(cancalPara);

	}

    public static final Parcelable.Creator<BookingReaderItem> CREATOR
    	= new Parcelable.Creator<BookingReaderItem>() {
    public BookingReaderItem createFromParcel(Parcel in) {
        return new BookingReaderItem(in);
    }

    public BookingReaderItem[] newArray(int size) {
        return new BookingReaderItem[size];
    }
};

	/**
	 * Reads in the same order writeToParcel wrote; the cast of the serializable map is unchecked.
	 */
	private BookingReaderItem(Parcel in) {		
		date=in.readString();
		weekday=in.readString();
		dayTime=in.readString();
		range=in.readString();
		deptName=in.readString();
		bookingNo=in.readString();
		docName=in.readString();
		roomName=in.readString();
		bookingDate=in.readString();
		bookingType=in.readString();
		cancalPwd=in.readString();
		cancalPara=(HashMap<String, String>) in.readSerializable();  
    }
	
	@Override
	public String toString() {
		// Joins the fields with '#', printing any null field as "null".
		StringBuffer strbuff = new StringBuffer();
		strbuff.append(date).append("#");
		strbuff.append(dayTime).append("#");
		strbuff.append(deptName).append("#");
		strbuff.append(docName).append("#");
		strbuff.append(bookingDate).append("#");	
		strbuff.append(bookingNo).append("#");
		strbuff.append(bookingType).append("#");
		strbuff.append(cancalPwd).append("#");
		strbuff.append(range).append("#");	
		strbuff.append(roomName).append("#");	
		strbuff.append(weekday);	
		return strbuff.toString();
	}
	
	public String toRemindString() {
		// Index 1 to 7 maps Monday to Sunday, the same numbering BookingItem uses for weekday; a
		// weekday that matches no entry leaves week at 0.
		String[] weekdayEngToCh = { "", "一", "二", "三", "四", "五", "六", "日" };
		String dateWithHash=date.replaceAll("/", "#");		
		// range must look like "0900-1200"; without a '-' the read of range_time[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] range_time=range.split("-");
		int week=0;
		for(int i=0;i<8;i++){
			if(weekdayEngToCh[i].equals(weekday))
				week=i;
		}
		StringBuilder stmp=new StringBuilder();
		stmp.append(docName).append("#");//doctor NAME
		stmp.append(deptName).append("#");
		stmp.append(dateWithHash).append("#");
		stmp.append(week).append("#");//get Week day
		stmp.append(range_time[0]).append("#");// start time
		stmp.append(range_time[1]).append("#");//end time
		stmp.append("0").append("#");// time
		stmp.append(bookingNo).append("#");//get_reg
		// bookingNo "3" gives remind number 1 and "12" gives 7; a non-numeric bookingNo throws
		// NumberFormatException.
		if((Integer.valueOf(bookingNo)-5)<1)
		stmp.append("1").append("#");//get_remindNo
		else
		stmp.append((Integer.valueOf(bookingNo)-5));//get_remindNo
		return stmp.toString();
	}
	
	/**
	 * Maps an HHMM start to slot 0, 1 or 2 at the 1200 and 1700 boundaries, as
	 * BookingItem.becomeRemindItem does.
	 */
	private int becomeRemindItem(String startTime) {
		int startTime1 = Integer.valueOf(startTime);
		int time = 0;
		if (startTime1 >= 1200 && startTime1 < 1700)
			time = 1;
		if (startTime1 >= 1700)
			time = 2;
		return time;
	}

    public String toRemoteString( String partitionKey ){

		String[] range_time=range.split("-");		
		StringBuilder strBuilder = new StringBuilder();
		// Leading literal "1" plus a caller-supplied partition key, then the same field order
		// BookingItem.toRemoteString uses after its token.
		strBuilder.append("1");
		strBuilder.append(",");
		strBuilder.append(partitionKey);
		strBuilder.append(",");
		strBuilder.append(deptName);
		strBuilder.append(",");
		strBuilder.append(range_time[0]);
		strBuilder.append(",");
		strBuilder.append(range_time[1]);
		strBuilder.append(",");
		strBuilder.append(docName);
		strBuilder.append(",");
		strBuilder.append(bookingNo);
		strBuilder.append(",");
		if((Integer.valueOf(bookingNo)-5)<1)
		strBuilder.append("1");//get_remindNo
		else
		strBuilder.append((Integer.valueOf(bookingNo)-5));//get_remindNo
	
		return strBuilder.toString();
	
	}
    public String toLocalRemindIDString(){
    	// Date "2023/03/05" with range "0900-1200" gives "2023#03#05,0,09001200"; start and end
    	// are joined with no separator.
    	String dateWithHash=date.replaceAll("/", "#");		
		String[] range_time=range.split("-");
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(dateWithHash);
		strBuilder.append(",");
		strBuilder.append(becomeRemindItem(range_time[0]));
		strBuilder.append(",");
		strBuilder.append(range_time[0]);
		strBuilder.append(range_time[1]);
		return strBuilder.toString();
    }
    public int toLocalRemindID(){
    	// Only month and day count, so "2023/03/05" gives 305 and two bookings on one day get the
    	// same number.
    	String[] dates=date.split("/");
		return Integer.parseInt(dates[1])*100+Integer.parseInt(dates[2]);
    }

    /**
     * HHMM int to "H:MM", for example 930 to "9:30".
     */
    public String createStringByInt(int dataTime){		
	    String timeStr;      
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
	
    /**
     * Two hours earlier than createStringByInt, for example 1030 to "8:30".
     */
    public String createStringByRemindTime(int dataTime){		
	    String timeStr;      
		int minute=dataTime%100;
		int hour=dataTime/100-2;
		if(minute==0){
			timeStr = String.format(Locale.getDefault(),"%d:00", hour);
		}
		else{
			timeStr = String.format(Locale.getDefault(),"%d:%02d",hour,minute);
		}
		return timeStr;
	}

   public static Creator<BookingReaderItem> getCreator() {
		return CREATOR;
	}
public String getDate() {
	return date;
}
public void setDate(String date) {
	this.date = date;
}
public String getWeekday() {
	return weekday;
}
public void setWeekday(String weekday) {
	this.weekday = weekday;
}
public String getDayTime() {
	return dayTime;
}
public void setDayTime(String dayTime) {
	this.dayTime = dayTime;
}
public String getRange() {
	return range;
}
public void setRange(String range) {
	this.range = range;
}
public String getDeptName() {
	return deptName;
}
public void setDeptName(String deptName) {
	this.deptName = deptName;
}
public String getBookingNo() {
	return bookingNo;
}
public void setBookingNo(String bookingNo) {
	this.bookingNo = bookingNo;
}
public String getDocName() {
	return docName;
}
public void setDocName(String docName) {
	this.docName = docName;
}
public String getBookingDate() {
	return bookingDate;
}
public void setBookingDate(String bookingDate) {
	this.bookingDate = bookingDate;
}
public String getBookingType() {
	return bookingType;
}
public void setBookingType(String bookingType) {
	this.bookingType = bookingType;
}
public String getCancalPwd() {
	return cancalPwd;
}
public void setCancalPwd(String cancalPwd) {
	this.cancalPwd = cancalPwd;
}
public String getRoomName() {
	return roomName;
}
public void setRoomName(String roomName) {
	this.roomName = roomName;
}

public String getTokenString() {
	return tokenString;
}

public void setTokenString(String tokenString) {
	this.tokenString = tokenString;
}


public HashMap<String, String> getCancalPara() {
	return cancalPara;
}


public void setCancalPara(HashMap<String, String> cancalPara) {
	this.cancalPara = cancalPara;
}

}
