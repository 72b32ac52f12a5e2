/*
 * Carries one booking row of three texts, a clinic date and a doctor's code and name, between
 * Android components as a Parcel. writeToParcel writes the three strings in field order. CREATOR
 * reads them back through the setters in that same order, so both sides must change together.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DrughBookingDataItem implements Parcelable {
	private String txtOpdDate;
	private String txtMajorDoc;
	private String txtMajorDocName;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.txtOpdDate);
		dest.writeString(this.txtMajorDoc);
		dest.writeString(this.txtMajorDocName);
	}
	public String getTxtOpdDate() {
		return txtOpdDate;
	}
	public void setTxtOpdDate(String txtOpdDate) {
		this.txtOpdDate = txtOpdDate;
	}
	public String getTxtMajorDoc() {
		return txtMajorDoc;
	}
	public void setTxtMajorDoc(String txtMajorDoc) {
		this.txtMajorDoc = txtMajorDoc;
	}
	public String getTxtMajorDocName() {
		return txtMajorDocName;
	}
	public void setTxtMajorDocName(String txtMajorDocName) {
		this.txtMajorDocName = txtMajorDocName;
	}

	public static final Parcelable.Creator<DrughBookingDataItem> CREATOR =new Creator<DrughBookingDataItem>() {
		
		@Override
		public DrughBookingDataItem[] newArray(int size) {
			return new DrughBookingDataItem[size];
		}
		
		@Override
		public DrughBookingDataItem createFromParcel(Parcel in) {
			// Uses the implicit no-argument constructor, then fills each field from the next
			// string in the Parcel, in the order writeToParcel wrote them.
			DrughBookingDataItem item = new DrughBookingDataItem();
            item.setTxtOpdDate(in.readString());
            item.setTxtMajorDoc(in.readString());
            item.setTxtMajorDocName(in.readString());
            return item;
		}
	};
	public static Creator<DrughBookingDataItem> getCreator() {
		return CREATOR;
	}
}
