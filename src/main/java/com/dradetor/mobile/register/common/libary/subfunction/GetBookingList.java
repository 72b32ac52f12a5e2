/*
 * Downloads the booking table text from a clinic endpoint as soon as it is constructed and saves
 * the raw response in the "booking" shared preferences under the key "booking". It then signals
 * the host through GetInternetDataCallBack with a finish, failure or unknown code. The host
 * Context must implement that interface because the constructor casts it. The map fields start
 * empty and are only read or replaced through their getters and setters; the download does not
 * fill them. isGetInternetData becomes true only after the response has been saved.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.DoctorItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class GetBookingList {
    private String maxDateString;
    private final Context hostActivity;
    private HashMap<String,ArrayList<BookingItem>> bookingLists;
    private HashMap<String,ArrayList<DoctorItem>> doctorLists;
    private HashMap<String,DoctorItem> doctorListsByDocID;
    private HashMap<String,String> deptLists;
    private boolean isGetInternetData;
    /**
     * Refers to the same object as hostActivity. A host that does not implement the interface
     * makes the constructor throw ClassCastException.
     */
    GetInternetDataCallBack parentFunction;

    public GetBookingList(Context hostActivity){
        this.hostActivity = hostActivity;
        parentFunction = (GetInternetDataCallBack)hostActivity;

        bookingLists = new HashMap<>();
        doctorLists = new HashMap<>();
        doctorListsByDocID = new HashMap<>();
        deptLists = new HashMap<>();
        setGetInternetData(false);
        startToGetBookingList();
    }

    /**
     * Each call starts another download, and each successful one overwrites the stored "booking"
     * text.
     */
    public void startToGetBookingList(){
        new GetClinicTable().execute();
    }

    public void nslog(String text){
        if (text != null ){
            Log.d(this.getClass().getSimpleName(),text);
        }
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public String getMaxDateString() {
        return maxDateString;
    }

    public void setMaxDateString(String maxDateString) {
        this.maxDateString = maxDateString;
    }

    public HashMap<String, ArrayList<BookingItem>> getBookingLists() {
        return bookingLists;
    }

    public void setBookingLists(HashMap<String, ArrayList<BookingItem>> bookingLists) {
        this.bookingLists = bookingLists;
    }

    public HashMap<String, ArrayList<DoctorItem>> getDoctorLists() {
        return doctorLists;
    }

    public void setDoctorLists(HashMap<String, ArrayList<DoctorItem>> doctorLists) {
        this.doctorLists = doctorLists;
    }

    public HashMap<String, DoctorItem> getDoctorListsByDocID() {
        return doctorListsByDocID;
    }

    public void setDoctorListsByDocID(HashMap<String, DoctorItem> doctorListsByDocID) {
        this.doctorListsByDocID = doctorListsByDocID;
    }

    public HashMap<String, String> getDeptLists() {
        return deptLists;
    }

    public void setDeptLists(HashMap<String, String> deptLists) {
        this.deptLists = deptLists;
    }

    private class GetClinicTable extends AsyncTask<Void,Void,Void>{

        @Override
        public void onPreExecute(){}

        @Override
        protected Void doInBackground(Void... response) {

            String urlString = "https://clinic-api.example/csh/showBookingList";
            TaskParams getClinicTableParams = new TaskParams();
            getClinicTableParams.setUrlString(urlString);
            getClinicTableParams.setTag(0x65);

            Log.d("sam","Start");

            try {
                TaskReturn clinicTableGetReturn = NetworkHelper.get(getClinicTableParams);
                if (clinicTableGetReturn.getResponseCode() == 200){
                    hostActivity.getSharedPreferences("booking",Context.MODE_PRIVATE).edit().
                            putString("booking",clinicTableGetReturn.getResponseMessage()).commit();
                    setGetInternetData(true);
                    Log.d("sam","finish");
                    // The host is signalled from doInBackground, not from onPostExecute.
                    parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_Finish);
                }else{
                    parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_False);
                }
            }
            catch (Exception exception){
                nslog(exception.getLocalizedMessage());
                // Any exception here, including one from the preference write, reports the unknown
                // code and leaves the flag false.
                parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_Unknown);
            }


            return null;
        }
    }


}
