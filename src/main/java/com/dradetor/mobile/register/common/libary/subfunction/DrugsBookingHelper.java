/*
 * Drives a multi-page ASP.NET booking form for medicine pick-up by loading the page, posting its
 * hidden state fields back and scraping each reply with string splits. Callers use three public
 * entry points in order: startDrugsBookingList, then startDrugsBookingDateList with an item from
 * getDrugsList, then startConfirmDate with an item from getDrugsDateList, each after the previous
 * stage's callback code has arrived. Each entry point starts a chain of private tasks. Each task
 * posts paraHashMap with the accumulated cookies, rebuilds paraHashMap from the reply's
 * __VIEWSTATE, __EVENTVALIDATION and __VIEWSTATEGENERATOR, and then either starts the next task or
 * reports to the GetInternetDataCallBack. Failures after the first page load store readable text
 * in alertMessage and send a CommandPool error code. Success ends with a Bundle carrying the
 * server's closing alert.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDataItem;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDateItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a single booking conversation: every task reads and overwrites the same fields, so each
 * public entry point expects the previous stage's result code to have arrived before it is called.
 */
public class DrugsBookingHelper {

    /**
     * Set through setContext by the constructor, startDrugsBookingList and
     * startGetDrugsBookingDateList; the tasks never read it.
     */
    private Context context;
    /**
     * Receives every result code; each public entry point recasts its context argument, so a
     * context that does not implement GetInternetDataCallBack fails there with ClassCastException.
     */
    private GetInternetDataCallBack parentFunction;

    /**
     * Keeps the map passed to startDrugsBookingList; that same object also becomes paraHashMap.
     */
    private HashMap<String,String> para = new HashMap<String,String>();
    /**
     * User-facing text for the latest failure, to be read through getAlertMessage after an error
     * code arrives.
     */
    private String alertMessage;
    /**
     * Doctor-and-date rows; GetDrugsDoctorAndNo clears it and adds at most one item.
     */
    private ArrayList<DrughBookingDataItem> drugsList = new ArrayList<DrughBookingDataItem>();
    /**
     * Selectable pick-up dates, rebuilt by GetDrugsDateStep2 and matched by date in
     * startConfirmDate.
     */
    private ArrayList<DrughBookingDateItem> drugsDateList = new ArrayList<DrughBookingDateItem>();

    /**
     * Cookie header value sent with every POST, rebuilt after each HTTP 200 reply from all cookies
     * seen so far.
     */
    private String sessionID;
    /**
     * Registration number from the caller's Txt_RegNo entry, re-posted at later steps because the
     * tasks clear the form map.
     */
    private String regno;
    /**
     * Only GetDrugsBookingDataList assigns this, so every POST task relies on that first stage
     * having run.
     */
    private String urlString;
    /**
     * Form fields for the next POST. startDrugsBookingList makes this the very map the caller
     * passed, and later steps clear and refill that same object rather than replacing it, so the
     * caller's map changes with each step.
     */
    private HashMap<String,String> paraHashMap = new HashMap<String,String>();

    /**
     * Row chosen in startDrugsBookingDateList. GetDrugsDate, GetDrugsDateStep2 and ComformDate
     * copy its date, doctor and doctor name into each form they build, so that method must run
     * before them.
     */
    private DrughBookingDataItem targetDataItem;
    /**
     * Date chosen in startConfirmDate; only that method reads it.
     */
    private DrughBookingDateItem targetDateItem;

    /**
     * Created on first use and never cleared, so cookies build up over the helper's life and a
     * later value for the same name replaces the earlier one.
     */
    private HashMap<String, String> mCookieMap;

    /**
     * The context must implement GetInternetDataCallBack, since it is cast to it directly.
     */
    public DrugsBookingHelper(Context context){
        setContext(context);
        parentFunction = (GetInternetDataCallBack)context;
    }
    /**
     * Merges the reply's cookies into mCookieMap and joins only the stored values, each followed
     * by "; ". For values a=1 and b=2 the result is "a=1; b=2; " in HashMap iteration order. A
     * null argument throws, and the calling task catches that as a general error.
     */
    private String cookieMapToString(HashMap<String, String> cookies) {

        if (mCookieMap == null){
            mCookieMap = new HashMap<String, String>();
        }

        for (String key : cookies.keySet()) {
            mCookieMap.put(key, cookies.get(key));
        }

        StringBuilder sb = new StringBuilder();
        for (String key : mCookieMap.keySet()) {
            sb.append(mCookieMap.get(key));
            sb.append("; ");
        }

        return sb.toString();
    }
    /**
     * First stage: loads the form page with a GET, adds its ASP.NET state fields to what
     * startDrugsBookingList put in paraHashMap, stores the cookies, then starts
     * GetDrugsDoctorAndNo.
     */
    private class GetDrugsBookingDataList extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            urlString = "https://hospital.example/Register/MediBooking.aspx";
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            taskParams.setTag(101);

            //step3：執行API網路方法
            try {
                // No Cookie header is sent on this first request; the cookies in its reply seed
                // sessionID for the POSTs that follow.
                TaskReturn taskReturn = NetworkHelper.get(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();

                    // Each value is the text between the first marker and the next quote: for
                    // __VIEWSTATE" value="abc" /> the result is abc. A missing marker makes index
                    // 1 out of bounds, which lands in the catch below.
                    String token = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                    String eventVal= responseMessage.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                    String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                    paraHashMap.put("__VIEWSTATE",token);
                    paraHashMap.put("__EVENTVALIDATION",eventVal);
                    paraHashMap.put("__VIEWSTATEGENERATOR",VIEWSTATEGENERATOR);

                    // Started from inside doInBackground, so the next request begins only after
                    // the state fields are in paraHashMap.
                    new GetDrugsDoctorAndNo().execute();
                }else{
                    // Neither failure path of this stage writes alertMessage; only the command
                    // code is sent.
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
    }
    /**
     * Entry point of the flow. para must contain Txt_RegNo plus the form fields the caller fills.
     * The fixed entries below pick the first booking type and name Button2 as the clicked button,
     * and they are written straight into the caller's map.
     */
    public void startDrugsBookingList(Context context, HashMap<String,String> para){

        setContext(context);
        this.para = para;
        regno = para.get("Txt_RegNo");
        paraHashMap = para;
        paraHashMap.put("__EVENTTARGET","");
        paraHashMap.put("__EVENTARGUMENT","");
        paraHashMap.put("__LASTFOCUS","");
        paraHashMap.put("Txt__EVENTTARGET","");
        paraHashMap.put("Txt__EVENTARGUMENT","");
        paraHashMap.put("Txt_Step", "Type1");
        paraHashMap.put("RegType", "Rad_Type1");
        paraHashMap.put("Txt_TelNo","");
        paraHashMap.put("Button2","看診查詢");


        parentFunction = (GetInternetDataCallBack)context;

        new GetDrugsBookingDataList().execute();
    }
    /**
     * Reruns the first stage with whatever paraHashMap holds at that moment and adds no fields, so
     * after a later stage has run, the map carries that stage's fields instead of
     * startDrugsBookingList's.
     */
    public void startGetDrugsBookingDateList(Context context){

        setContext(context);

        parentFunction = (GetInternetDataCallBack)context;

        new GetDrugsBookingDataList().execute();
    }
    /**
     * Second stage: posts the search form and reads the doctor-and-date table. On success it
     * leaves paraHashMap ready for a Txt_Step "OpdDate" post and signals
     * isDrugsBooking_GetDoctorList, after which the caller picks an item for
     * startDrugsBookingDateList.
     */
    private class GetDrugsDoctorAndNo extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            HashMap<String, String> header = new HashMap<String, String>();
            // Every POST carries the cookies gathered so far, so the first stage must already have
            // set sessionID.
            header.put("Cookie", sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);

            //step3：表單參數
            HashMap<String, String> tempparams = new HashMap<String, String>();
            // Copies every entry into a fresh map for this request, so clearing and refilling
            // paraHashMap after the reply cannot alter what was sent.
            for (int j = 0 ; j < paraHashMap.keySet().size() ; j++){
                String key = paraHashMap.keySet().toArray()[j].toString();
                tempparams.put(key, paraHashMap.get(key));
            }
            taskParams.setParams(tempparams);

            //step4：執行API網路方法
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();

                    // A page containing an alert(' call is treated as a server message rather than
                    // data, and its text becomes alertMessage in the else branch.
                    if (responseMessage.indexOf("alert(\'") == -1) {

                        // Splitting on the table's input prefix puts the table's first three
                        // inputs in pieces 1 to 3, read here as date, doctor code and doctor name;
                        // piece 0 is everything before the table.
                        String[] codes = responseMessage.split("\\<input name=\"GridViewOpdDateDoc\\$");
                        drugsList.clear();
                        // Fewer than four pieces means no full row, which leaves drugsList empty.
                        // Only the first row is read, so the list never holds more than one item.
                        if (codes.length > 3) {
                            DrughBookingDataItem temDrugsItem = new DrughBookingDataItem();
                            String TxtOpdDate = codes[1].split("value=\"")[1].split("\"")[0];
                            String TxtMajorDoc = codes[2].split("value=\"")[1].split("\"")[0];
                            String TxtMajorDocName = codes[3].split("value=\"")[1].split("\"")[0];

                            temDrugsItem.setTxtOpdDate(TxtOpdDate);
                            temDrugsItem.setTxtMajorDoc(TxtMajorDoc);
                            temDrugsItem.setTxtMajorDocName(TxtMajorDocName);
                            drugsList.add(temDrugsItem);
                        }
                        // An empty list is reported as an error message saying no bookable date
                        // was found.
                        if (drugsList.size() == 0) {
                            alertMessage = "查無可預約日期";
                            parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_ErrorMessage);
                        } else {
                            // Clearing first drops the search fields, so the next post carries
                            // only this page's state plus the entries below.
                            paraHashMap.clear();
                            String token = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                            String eventVal = responseMessage.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                            // Here the generator value follows the second occurrence of the name:
                            // splitting <input name="__VIEWSTATEGENERATOR"
                            // id="__VIEWSTATEGENERATOR" value="X" /> gives three pieces, and piece
                            // 2 yields X after value=".
                            String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR")[2].split("value=\"")[1].split("\"")[0];
                            paraHashMap.put("__VIEWSTATE", token);
                            paraHashMap.put("__EVENTVALIDATION", eventVal);
                            paraHashMap.put("__VIEWSTATEGENERATOR", VIEWSTATEGENERATOR);
                            paraHashMap.put("__EVENTTARGET", "Drp_MajorDoc");
                            paraHashMap.put("__EVENTARGUMENT", "");
                            paraHashMap.put("__LASTFOCUS", "");
                            paraHashMap.put("Txt__EVENTTARGET", "");
                            paraHashMap.put("Txt__EVENTARGUMENT", "");
                            // startDrugsBookingDateList adds the chosen row's fields to this map
                            // before GetDrugsDate sends it.
                            paraHashMap.put("Txt_Step", "OpdDate");
                            paraHashMap.put("RegType", "Rad_Type1");
                            parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_GetDoctorList);
                        }
                    }else{
                        // The alert text is cut between alert(' and the next single quote:
                        // alert('Closed'); gives Closed.
                        alertMessage = responseMessage.split("alert\\('")[1].split("'")[0];
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_ErrorMessage);
                    }

                }else{
                    alertMessage = "掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                // Any exception, including a missing marker during parsing, ends the chain with a
                // general error.
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
        /**
         * Does no more than the base class; results are sent from doInBackground itself.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
    /**
     * Third stage: posts the chosen row, then rebuilds the form for Txt_Step "MajorDoc" with the
     * row, registration number and Button1 as the clicked button. It chains to GetDrugsDateStep2
     * without notifying the caller.
     */
    private class GetDrugsDate extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Cookie", sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);

            //step3：表單參數
            HashMap<String, String> tempparams = new HashMap<String, String>();
            for (int j = 0 ; j < paraHashMap.keySet().size() ; j++){
                String key = paraHashMap.keySet().toArray()[j].toString();
                tempparams.put(key, paraHashMap.get(key));
            }
            taskParams.setParams(tempparams);

            //step4：執行API網路方法
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();

                    if (responseMessage.indexOf("alert(\'") == -1) {
                        paraHashMap.clear();

                        String token = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                        String eventVal= responseMessage.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                        String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR")[2].split("value=\"")[1].split("\"")[0];
                        paraHashMap.put("__VIEWSTATE", token);
                        paraHashMap.put("__EVENTVALIDATION", eventVal);
                        paraHashMap.put("__VIEWSTATEGENERATOR", VIEWSTATEGENERATOR);
                        paraHashMap.put("__EVENTTARGET", "Drp_MajorDoc");
                        paraHashMap.put("__EVENTARGUMENT", "");
                        paraHashMap.put("__LASTFOCUS", "");
                        paraHashMap.put("Txt__EVENTTARGET", "");
                        paraHashMap.put("Txt__EVENTARGUMENT", "");
                        paraHashMap.put("Txt_Step", "MajorDoc");
                        paraHashMap.put("RegType", "Rad_Type1");
                        // The row is repeated both as dropdown values and as grid fields under
                        // ctl02.
                        paraHashMap.put("Drp_OpdDate",targetDataItem.getTxtOpdDate());
                        paraHashMap.put("Drp_MajorDoc",targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("Txt_RegNo",regno);
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtOpdDate",targetDataItem.getTxtOpdDate());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDoc",targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDocName",targetDataItem.getTxtMajorDocName());
                        paraHashMap.put("Button1","查詢預約領藥");
                        paraHashMap.put("Txt_TelNo","");

                        new GetDrugsDateStep2().execute();
                    }else{
                        alertMessage = responseMessage.split("alert\\('")[1].split("'")[0];
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_ErrorMessage);
                    }
                }else{
                    alertMessage = "掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
    /**
     * Fourth stage: sends the form GetDrugsDate built, then scrapes the phone field and the
     * booking-date grid into drugsDateList before signalling the caller.
     */
    private class GetDrugsDateStep2 extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Cookie", sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);

            //step3：表單參數
            HashMap<String, String> tempparams = new HashMap<String, String>();
            for (int j = 0 ; j < paraHashMap.keySet().size() ; j++){
                String key = paraHashMap.keySet().toArray()[j].toString();
                tempparams.put(key, paraHashMap.get(key));
            }
            taskParams.setParams(tempparams);

            //step4：執行API網路方法
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();

                    if (responseMessage.indexOf("alert(\'") == -1) {

                        paraHashMap.clear();
                        String token = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                        String eventVal = responseMessage.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                        String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR")[2].split("value=\"")[1].split("\"")[0];
                        paraHashMap.put("__VIEWSTATE", token);
                        paraHashMap.put("__EVENTVALIDATION", eventVal);
                        paraHashMap.put("__VIEWSTATEGENERATOR", VIEWSTATEGENERATOR);
                        paraHashMap.put("__EVENTTARGET", "Drp_MajorDoc");
                        paraHashMap.put("__EVENTARGUMENT", "");
                        paraHashMap.put("__LASTFOCUS", "");
                        paraHashMap.put("Txt__EVENTTARGET", "");
                        paraHashMap.put("Txt__EVENTARGUMENT", "");
                        paraHashMap.put("Txt_Step", "MajorDoc");
                        // Same fields as GetDrugsDate built, minus Button1, so a later post from
                        // this map does not name that button as clicked.
                        paraHashMap.put("RegType", "Rad_Type1");

                        paraHashMap.put("Drp_OpdDate", targetDataItem.getTxtOpdDate());
                        paraHashMap.put("Drp_MajorDoc", targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("Txt_RegNo", regno);
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtOpdDate", targetDataItem.getTxtOpdDate());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDoc", targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDocName", targetDataItem.getTxtMajorDocName());
                        // The phone number shown in the page is carried into the form; without the
                        // text-input marker the index fails and the catch reports a general error.
                        String Txt_TelNo = responseMessage.split("Txt_TelNo\" type=\"text\" value=\"")[1].split("\"")[0];
                        paraHashMap.put("Txt_TelNo", Txt_TelNo);

                        String[] codes = responseMessage.split("\\<input name=\"GridViewBookingDate\\$ct");

                        drugsDateList.clear();
                        // Piece 0 precedes the first grid input, so reading starts at 1, and every
                        // input in the grid becomes an item whatever field it is. A piece without
                        // value=" throws here, while ComformDate skips such pieces.
                        for (int i = 1; i < codes.length; i++){
                            DrughBookingDateItem temItem = new DrughBookingDateItem();
                            // For a piece l02$TxtTreatDetNo" type="hidden" value="V" />, the name
                            // becomes GridViewBookingDate$ctl02$TxtTreatDetNo (prefix plus text up
                            // to the first quote) and the date becomes V.
                            String name = "GridViewBookingDate$ct" + codes[i].split("\"")[0];
                            String value = codes[i].split("value=\"")[1].split("\"")[0];
                            temItem.setName(name);
                            temItem.setDate(value);
                            drugsDateList.add(temItem);
                        }

                        // 10184 tells the caller that getDrugsDateList() is filled and
                        // startConfirmDate can be called.
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_GetDateList);
                    }else{
                        alertMessage = responseMessage.split("alert\\('")[1].split("'")[0];
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_ErrorMessage);
                    }
                }else{
                    alertMessage = "掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
    /**
     * Second entry point, called with an item from getDrugsList after
     * isDrugsBooking_GetDoctorList. It adds the row to the map GetDrugsDoctorAndNo prepared and
     * saves the row for the later stages, which rebuild the form from it each time; it does not
     * update the context field.
     */
    public void startDrugsBookingDateList(Context context, DrughBookingDataItem targetDataItem){

        parentFunction = (GetInternetDataCallBack)context;
        paraHashMap.put("Drp_OpdDate",targetDataItem.getTxtOpdDate());
        paraHashMap.put("Txt_RegNo",regno);
        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtOpdDate",targetDataItem.getTxtOpdDate());
        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDoc",targetDataItem.getTxtMajorDoc());
        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDocName",targetDataItem.getTxtMajorDocName());
        this.targetDataItem = targetDataItem;


        new GetDrugsDate().execute();
    }
    /**
     * Fifth stage: posts the date selection. The reply counts as success only when it contains the
     * page's prompt to press the confirm button, and then the final form is built and
     * ComformDateFinily started.
     */
    private class ComformDate extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Cookie", sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);

            //step3：表單參數
            HashMap<String, String> tempparams = new HashMap<String, String>();
            for (int j = 0 ; j < paraHashMap.keySet().size() ; j++){
                String key = paraHashMap.keySet().toArray()[j].toString();
                tempparams.put(key, paraHashMap.get(key));
            }
            taskParams.setParams(tempparams);

            //step4：執行API網路方法
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();

                    // Any page lacking that prompt, with an alert or without one, is reported as a
                    // failed booking.
                    if (responseMessage.indexOf("請點選下方『確定預約』以完成預約動作") > -1){

                        paraHashMap.clear();
                        String token = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                        String eventVal = responseMessage.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                        String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR")[2].split("value=\"")[1].split("\"")[0];
                        paraHashMap.put("__VIEWSTATE", token);
                        paraHashMap.put("__EVENTVALIDATION", eventVal);
                        paraHashMap.put("__VIEWSTATEGENERATOR", VIEWSTATEGENERATOR);
                        paraHashMap.put("__EVENTTARGET", "");
                        paraHashMap.put("__EVENTARGUMENT", "");
                        paraHashMap.put("__LASTFOCUS", "");
                        paraHashMap.put("Txt__EVENTTARGET", "");
                        paraHashMap.put("Txt__EVENTARGUMENT", "");
                        paraHashMap.put("Txt_Step", "Show");
                        paraHashMap.put("RegType", "Rad_Type1");
                        paraHashMap.put("Drp_OpdDate", targetDataItem.getTxtOpdDate());
                        paraHashMap.put("Drp_MajorDoc", targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("Txt_RegNo", regno);
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtOpdDate", targetDataItem.getTxtOpdDate());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDoc", targetDataItem.getTxtMajorDoc());
                        paraHashMap.put("GridViewOpdDateDoc$ctl02$TxtMajorDocName", targetDataItem.getTxtMajorDocName());

                        String Txt_TelNo = responseMessage.split("Txt_TelNo\" type=\"text\" value=\"")[1].split("\"")[0];
                        paraHashMap.put("Txt_TelNo", Txt_TelNo);

                        String[] codes = responseMessage.split("\\<input name=\"GridViewBookingDate\\$ct");
                        // Re-posts every grid input from this reply under its own name, skipping
                        // pieces with no value=" so that such an input cannot throw.
                        for (int i = 1; i < codes.length; i++){
                            String name = "GridViewBookingDate$ct" + codes[i].split("\"")[0];
                            if (codes[i].split("value=\"").length < 2)
                                continue;
                            String value = codes[i].split("value=\"")[1].split("\"")[0];
                            paraHashMap.put(name,value);
                        }
                        // btn_OK is posted as the clicked button, with the confirm label as its
                        // value.
                        paraHashMap.put("btn_OK","確定預約");


                        new ComformDateFinily().execute();
                    }else{
                        alertMessage = "預約失敗，發生不明錯誤";
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
                    }
                }else{
                    alertMessage = "掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
    }
    /**
     * Last entry point, called with an item from getDrugsDateList after
     * isDrugsBooking_GetDateList. It writes every date row into the map GetDrugsDateStep2
     * prepared, then starts ComformDate.
     */
    public void startConfirmDate(Context context, DrughBookingDateItem targetDateItem){

        parentFunction = (GetInternetDataCallBack)context;

        this.targetDateItem = targetDateItem;

        // the chosen date is submitted as its select button, the others as plain fields
        for (int i = 0; i < drugsDateList.size(); i++){
            DrughBookingDateItem temp = drugsDateList.get(i);
            // Matching is by date text, so every row with an equal date is renamed:
            // GridViewBookingDate$ctl03$TxtTreatDetNo is posted as
            // GridViewBookingDate$ctl03$btnSelect. A null date throws uncaught here, since this
            // runs outside the tasks' try blocks.
            if (temp.getDate().equals(this.targetDateItem.getDate())){
                String name = temp.getName().replaceAll("TxtTreatDetNo","btnSelect");
                paraHashMap.put(name,temp.getDate());
            }else{
                paraHashMap.put(temp.getName(),temp.getDate());
            }
        }

        new ComformDate().execute();
    }
    /**
     * Final stage: posts the confirmation. Here an alert in the reply is the success case, and its
     * text goes to the caller in a Bundle.
     */
    private class ComformDateFinily extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... voids) {

            //step1：網址
            String reString = urlString;

            //step2：API網路方法設定
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(reString);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Cookie", sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);

            //step3：表單參數
            HashMap<String, String> tempparams = new HashMap<String, String>();
            for (int j = 0 ; j < paraHashMap.keySet().size() ; j++){
                String key = paraHashMap.keySet().toArray()[j].toString();
                tempparams.put(key, paraHashMap.get(key));
            }
            taskParams.setParams(tempparams);

            //step4：執行API網路方法
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode() == 200){
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    String responseMessage = taskReturn.getResponseMessage();
                    // Without an alert the outcome is unknown, so it is reported as a failed
                    // booking.
                    if (responseMessage.indexOf("alert(\'") > -1){
                        String Msg = responseMessage.split("alert\\('")[1].split("'")[0];
                        Bundle bundle = new Bundle();
                        // The caller reads the flag under "Intent.Flag" and the server's message
                        // under "new drugs list"; success stores nothing in alertMessage.
                        bundle.putInt("Intent.Flag",CommandPool.isDrugsBooking_finish);
                        bundle.putString("new drugs list",Msg);
                        parentFunction.getMessageFromSubClassByBundle(bundle);
                    }else{
                        alertMessage = "預約失敗，發生不明錯誤";
                        parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
                    }
                }else{
                    alertMessage = "掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_NetworkError);
                }
            }catch (Exception e){
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isDrugsBooking_Error);
            }
            return null;
        }
    }

    /**
     * 私用化工具
     * Private Tools
     */
    public void nslog(String text){
        // Debug-level log tagged with the simple class name; null text is skipped.
        if (text != null){
            Log.d(getClass().getSimpleName(), text);
        }
    }

    /**
     * get&set
     */
    public void setContext(Context context){
        // Stores the context only; the callback target is set separately by each entry point.
        this.context = context;
    }
    public Context getContext(){
        return context;
    }
    /**
     * Meaningful after an error code; no path clears it, so an older message can remain after a
     * success.
     */
    public String getAlertMessage(){
        return alertMessage;
    }
    public void setAlertMessage(String message){
        alertMessage = message;
    }
    /**
     * Returns the live list, which the next GetDrugsDoctorAndNo run clears and refills.
     */
    public ArrayList<DrughBookingDataItem> getDrugsList(){
        return drugsList;
    }
    /**
     * Replaces the list object; later runs clear and fill the new one.
     */
    public void setDrugsList(ArrayList<DrughBookingDataItem> drugsList){
        this.drugsList = drugsList;
    }
    /**
     * Live list; GetDrugsDateStep2 clears and refills it, and startConfirmDate reads it to build
     * the date fields.
     */
    public  ArrayList<DrughBookingDateItem> getDrugsDateList(){
        return drugsDateList;
    }
    /**
     * Replaces the list that startConfirmDate will match against.
     */
    public void setDrugsDateList(ArrayList<DrughBookingDateItem> drugsDateList){
        this.drugsDateList = drugsDateList;
    }
}
