/*
 * Holds a booking phone string, two register strings, a list of TeamItemV2 entries, a prenatal
 * class string and an outSiteWeb flag. Only the last two have setters; no code in this class
 * assigns the other four, so they stay null until set some other way.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.List;

public class AppMemoItem {
	private String bookingphone;
	private String registerOn;
	private String registerOff;
	private List<TeamItemV2> teamlist;
	private boolean outSiteWeb;
	public String getBookingphone(){return bookingphone;}
	public String getRegisterOff(){return registerOff;}
	public String getRegisterOn(){return registerOn;}
	public List<TeamItemV2> getTeamlist(){return teamlist;}
	private String prenatalCalss;

	public String getPrenatalCalss() {
		return prenatalCalss;
	}

	public void setPrenatalCalss(String prenatalCalss) {
		this.prenatalCalss = prenatalCalss;
	}

	public boolean isOutSiteWeb() {
		return outSiteWeb;
	}

	public void setOutSiteWeb(boolean outSiteWeb) {
		this.outSiteWeb = outSiteWeb;
	}
}
