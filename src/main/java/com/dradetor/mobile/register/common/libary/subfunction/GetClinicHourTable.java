/*
 * Downloads the weekly clinic timetable as one delimited text response and parses it into
 * per-department, per-weekday lists of ClinicItem, plus a map from department number to name.
 * Creating the object starts the fetch at once. The background task fills clinicHourLst and
 * deptMap. On a 200 response it saves a sorted department list to the "dept" shared preferences,
 * then sets isGetInternetData and notifies the owning Context through GetInternetDataCallBack.
 * Callers read the results through the getters after that notification.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class GetClinicHourTable {
    private Context context;
    GetInternetDataCallBack parentFunction;
    /**
     * Handle to the most recent fetch. Each startToGetClinicHourTable call replaces it with a new
     * task and does not cancel an earlier one.
     */
    public AsyncTask<Void,Void,Void> getClinicTable;
    private boolean isGetInternetData;
    /**
     * Keys are department numbers padded by the parser to four digits, for example 3 becomes
     * "0003". Values are department names. The map is not cleared between fetches, so earlier
     * entries stay and a repeated number takes the latest name.
     */
    private HashMap<String,String> deptMap= new HashMap<String,String>();
    private ArrayList<String> deptList=new ArrayList<String>();
    private HashMap<String, ClinicItem> todayClinicHourList=new HashMap<String, ClinicItem>();
    private HashMap<String,HashMap<String,ArrayList<ClinicItem>>> clinicHourLst=new HashMap<String,HashMap<String,ArrayList<ClinicItem>>>();//key is dept ID and sub key is weekday
    private String maxDateString;
    private ArrayList<String> doctorList=new ArrayList<String>();
    private ArrayList<ClinicItem> bookingList=new ArrayList<ClinicItem>();
    /**
     * Read once from AboutTimeClass at construction and never changed afterwards.
     */
    private final boolean isSingleWeek;
    public GetClinicHourTable(Context context)
    {
        this.setContext(context);
        // The Context must also implement GetInternetDataCallBack, or this cast throws
        // ClassCastException before any fetch starts.
        this.parentFunction=(GetInternetDataCallBack)context;
        this.isSingleWeek= AboutTimeClass.isSingleWeek();
        this.setGetInternetData(false);
        // Fetching begins inside the constructor, so the owner can receive the finish message soon
        // after constructing the object.
        this.startToGetClinicHourTable();
    }


    public void startToGetClinicHourTable()
    {
        this.getClinicTable=new GetClinicTable().execute();
    }
    /**
     * Logs at debug level, tagged with the runtime simple class name. Null text is skipped, which
     * matters because getLocalizedMessage can return null.
     */
    public void nslog(String text)
    {
        if(text!=null)
        {
            Log.d(this.getClass().getSimpleName(),text);
        }
    }

    private class GetClinicTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams=new TaskParams();
            taskParams.setUrlString("https://clinic-schedule.example/api/showWeeklyClinicListV2");
            taskParams.setTag(101);
            try
            {
                TaskReturn taskReturn=NetworkHelper.get(taskParams);
                // A non-200 response skips parsing and leaves isGetInternetData false, so the table
                // is fetched again later. The saved dept list is kept, and 10043 is still sent.
                if(taskReturn.getResponseCode()==200) {
                    String result = taskReturn.getResponseMessage();
                    GetClinicHourTable.this.setGetInternetData(true);
                    GetClinicHourTable.this.isGetInternetData=false;

                    AboutTimeClass.getTodayDay();
                    // A new map replaces the old one on each 200 response. A reference obtained
                    // earlier through getClinicHourLst still holds the previous table.
                    clinicHourLst = new HashMap<String,HashMap<String,ArrayList<ClinicItem>>>();

                    for (String deptStr : result.split("&")) {
                        // Each department segment must contain ":" so that index 1 exists.
                        String[] deptItem = deptStr.split(":");
                        String deptIDString = deptItem[0];
                        HashMap<String, ArrayList<ClinicItem>> docHour = clinicHourLst.get(deptIDString);
                        if (docHour == null) {
                            docHour = new HashMap<String, ArrayList<ClinicItem>>();
                            // Each new department gets seven empty lists keyed "1" to "7". A
                            // weekday field in that range always finds a list, even when no doctor
                            // works that day.
                            for (int i = 0; i < 7; i++) {
                                docHour.put(String.valueOf(i + 1), new ArrayList<ClinicItem>());
                            }
                            clinicHourLst.put(deptIDString, docHour);
                        }

                        for (String doctorItemString : deptItem[1].split("#")) {
                            for (String doctorItemStr : doctorItemString.split("\\*")) {
                                String[] doctorItemArray = doctorItemStr.split(",");
                                // Records with fewer than nine fields are skipped without notice.
                                // A tenth field, when present, becomes the memo, and any further
                                // fields are ignored. For example
                                // "DocA,3,D01,Surgery,2,1,900,1200,A5" has nine fields, goes into
                                // the list for weekday "2", and maps "0003" to "Surgery".
                                if (doctorItemArray.length >= 9) {
                                    ClinicItem doctorItem = new ClinicItem();
                                    doctorItem.setDocName(doctorItemArray[0]);
                                    // These fields go through Integer.parseInt. A non-numeric
                                    // value throws, which ends the whole task in the catch below
                                    // before the owner is notified.
                                    doctorItem.setDeptNO(Integer.parseInt(doctorItemArray[1]));
                                    doctorItem.setDoctorID(doctorItemArray[2]);
                                    doctorItem.setDeptName(doctorItemArray[3]);
                                    doctorItem.setWeekday(Integer.parseInt(doctorItemArray[4]));
                                    doctorItem.setDayTime(Integer.parseInt(doctorItemArray[5]));
                                    doctorItem.setStartTime(Integer.parseInt(doctorItemArray[6]));
                                    doctorItem.setEndTime(Integer.parseInt(doctorItemArray[7]));
                                    doctorItem.setRoomNO(doctorItemArray[8]);
                                    if (doctorItemArray.length >= 10)
                                        doctorItem.setMemo(doctorItemArray[9]);

                                    (docHour.get(String.valueOf(doctorItem.getWeekday())))
                                            .add(doctorItem);

                                    // Four-digit padding makes the string order of the TreeSet
                                    // below match numeric order.
                                    deptMap.put(String.format("%04d", doctorItem.getDeptNO()), doctorItem.getDeptName());
                                }
                            }
                        }

                    }

                }
                // Writes "number,name," pairs in ascending department number. Keys "0012" and
                // "0003" sort as "0003", "0012" and are written as "3,Eye,12,Surgery,": parseInt
                // drops the padding and a trailing comma remains.
                StringBuilder deptDataTableBuilder = new StringBuilder();
                TreeSet<String> treeSet = new TreeSet<String>();
                for (String key : deptMap.keySet())
                    treeSet.add(key);
                for (String key : treeSet) {
                    String deptString = deptMap.get(key);
                    deptDataTableBuilder.append(Integer.parseInt(key));
                    deptDataTableBuilder.append(",");
                    deptDataTableBuilder.append(deptString);
                    deptDataTableBuilder.append(",");
                }
                // Only a 200 response is saved. commit writes synchronously, so the preferences
                // hold the new list before the owner is notified.
                if(taskReturn.getResponseCode()==200) context
                        .getSharedPreferences("dept", Context.MODE_PRIVATE)
                        .edit()
                        .putString("deptList", deptDataTableBuilder.toString())
                        .commit();
                // Final success flag: true for a 200 response, false for any other code.
                isGetInternetData=taskReturn.getResponseCode()==200;
                parentFunction.getMessageFromSubClass(CommandPool.isGetClinicHourListDataReturn_Finish);
            }catch (Exception e)
            {
                nslog(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute()
        {
        }
    }



    //////////////
    // Properties
    /////////

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public HashMap<String, String> getDeptMap() {
        return deptMap;
    }

    public void setDeptMap(HashMap<String, String> deptMap) {
        this.deptMap = deptMap;
    }

    public HashMap<String, ClinicItem> getTodayClinicHourList() {
        return todayClinicHourList;
    }

    public void setTodayClinicHourList(HashMap<String, ClinicItem> todayClinicHourList) {
        this.todayClinicHourList = todayClinicHourList;
    }

    public HashMap<String, HashMap<String, ArrayList<ClinicItem>>> getClinicHourLst() {
        return clinicHourLst;
    }

    public void setClinicHourLst(HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourLst) {
        this.clinicHourLst = clinicHourLst;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public String getMaxDateString() {
        return maxDateString;
    }

    public void setMaxDateString(String maxDateString) {
        this.maxDateString = maxDateString;
    }

    public ArrayList<String> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(ArrayList<String> doctorList) {
        this.doctorList = doctorList;
    }

    public ArrayList<ClinicItem> getBookingList() {
        return bookingList;
    }

    public void setBookingList(ArrayList<ClinicItem> bookingList) {
        this.bookingList = bookingList;
    }
}
