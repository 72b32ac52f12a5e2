/*
 * Holds the summary of one drug for a list: identifiers, names, indication and a room code. It
 * exposes getters only, and nothing in the class assigns its fields.
 */
package com.dradetor.mobile.register.common.libary.data;

public class Drug_Title {

	private String main_id;
	private String item_code;
	private String nhi_code;
	private String cht_name;
	private String full_name;
	private String indication;
	private String RoomCode;
	
	public String getRoomCode() {
		return RoomCode;
	}
	public String getMain_id() {
		return main_id;
	}
	public String getItem_code() {
		return item_code;
	}
	public String getNhi_code() {
		return nhi_code;
	}
	public String getCht_name() {
		return cht_name;
	}
	public String getFull_name() {
		return full_name;
	}
	public String getIndication() {
		return indication;
	}
	
	
}
