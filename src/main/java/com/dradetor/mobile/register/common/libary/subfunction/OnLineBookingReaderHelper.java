/*
 * Drives an ASP.NET registration web form to list a patient's online bookings and cancel one, by
 * scraping the returned pages over a chain of background tasks. The constructor starts a GET of
 * the query page, which records the session cookies and the hidden __VIEWSTATE, __EVENTVALIDATION
 * and __VIEWSTATEGENERATOR values in paraHashMap. startToOnLineBookingReaderDataInput then merges
 * the caller's form fields and posts them, and analysisString150710 turns the returned table into
 * BookingReaderItem objects. Each item carries its own cancel form in getCancalPara(), which
 * startCancelBooking posts and then confirms with a second post before reparsing the refreshed
 * list. Results and failures go back to the context, which has to implement
 * GetInternetDataCallBack, as CommandPool codes or a Bundle, with error text left in alertMessage.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance holds one server session: sessionID, urlString and paraHashMap are written by each
 * task and read by the next, so a task started before the previous one has written them sends
 * stale or missing values; the order is list page, data input, then cancel.
 */
public class OnLineBookingReaderHelper {
    /**
     * Text for the caller to show after an _ErrorMessage code; it is set before the callback
     * fires, so getAlertMessage() inside the callback already sees it.
     */
    private String alertMessage;
    private Context context;
    private String registerNO;
    /**
     * Set only by GetBookingListCode; every later post goes to this address, so it stays null
     * until the first page has loaded.
     */
    private String urlString;
    /**
     * Cookie header value rebuilt by cookieMapToString after every successful response and sent on
     * each later request.
     */
    private String sessionID;
    private int delayTimes;
    /**
     * Cookies gathered from all responses so far; a later response with the same key replaces the
     * earlier value.
     */
    private HashMap<String, String> mCookieMap;
    private boolean isGetInternetData;
    private ArrayList<BookingItem> backResult;
    private UserInfo userInfo;
    /**
     * Receives every result; the casts in the constructor and in startCancelBooking throw
     * ClassCastException if the context does not implement GetInternetDataCallBack.
     */
    GetInternetDataCallBack parentFunction;
    private final ArrayList<String> para = new ArrayList<>();
    /**
     * Form fields for the query post: reset in step 1, filled with the caller's data, and
     * refreshed with the hidden ASP.NET fields after each response.
     */
    HashMap<String,  String> paraHashMap = new HashMap<>();

    /**
     * Row picked for cancelling; its getCancalPara() map is both posted and updated by the two
     * cancel tasks.
     */
    private BookingReaderItem bookingItem;

    /**
     * Construction starts the network work at once, so the context must already implement the
     * callback when it is passed in.
     */
    public OnLineBookingReaderHelper(Context context){
        setContext(context);
        setGetInternetData(false);
        parentFunction = (GetInternetDataCallBack)context;
        backResult = new ArrayList<>();
        startGetBookingList(context);
    }

    /**
     * Merges the response cookies into mCookieMap and returns only the stored values, each
     * followed by "; ", so a map holding a and b yields "a; b; " in HashMap iteration order,
     * trailing separator included. A null argument throws NullPointerException, which the calling
     * task's catch turns into an error code.
     */
    private String cookieMapToString(HashMap<String,String> cookieMap){
        if (mCookieMap==null){
            mCookieMap = new HashMap<>();
        }
        for (String key:cookieMap.keySet()){
            mCookieMap.put(key,cookieMap.get(key));
        }
        StringBuilder sb = new StringBuilder();
        for (String key:mCookieMap.keySet()) {
            sb.append(mCookieMap.get(key)).append("; ");
        }
        return sb.toString();
    }

    /**
     * The context argument is not used; results go to the callback fixed in the constructor.
     */
    public void startGetBookingList(Context context){
        new GetBookingListCode().execute();
    }

    /**
     * Rebinds the callback to the given context, which may differ from the constructor's. The
     * paraHashMap edits set FpRegister as event target with the item's cancel password and drop
     * the submit button keys, while the job started here posts the item's own getCancalPara() map.
     */
    public void startCancelBooking(Context context, BookingReaderItem bookingItem, int delaytimes){
        setContext(context);
        parentFunction = (GetInternetDataCallBack)context;
        this.bookingItem = bookingItem;
        paraHashMap.put("__EVENTTARGET","FpRegister");
        paraHashMap.put("__EVENTARGUMENT",this.bookingItem.getCancalPwd());
        paraHashMap.remove("Button1");
        paraHashMap.remove("IBTRegister");
        paraHashMap.remove("btnSure");
        new StartCancalBookingJob().execute();
    }

    public void startToOnLineBookingHelper(){

    }


    /**
     * Caller keys overwrite same-named entries, hidden fields included if passed. Step 1 has to
     * have finished first so urlString, sessionID and the hidden fields are in place.
     */
    public void startToOnLineBookingReaderDataInput(HashMap<String,String> dataMap){
       for (String key : dataMap.keySet()) {
             paraHashMap.put(key,dataMap.get(key));
       }
       new Step2DataInpuptForCheckList().execute();
    }


    /**
     * Step 1: loads the query page to open a session. The callback is called from doInBackground,
     * not from onPostExecute, so the receiver runs on the task's background thread.
     */
    private class GetBookingListCode extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OnLineBookingReaderHelper.this.urlString = "https://hospital.example/Register/QueryRegister.aspx";
            TaskParams taskParams = new TaskParams();
            HashMap<String,  String> header =  new HashMap<>();
            header.put("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            taskParams.setHeader(header);
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams, null);
                if (taskReturn.getResponseCode()==200){
                     OnLineBookingReaderHelper.this.sessionID = cookieMapToString(taskReturn.getCookieMap());
                     String responseString = taskReturn.getResponseMessage();
                     // Clearing drops fields from an earlier query, so the new session starts with
                     // only the two event fields and the three hidden values.
                     paraHashMap.clear();
                     paraHashMap.put("__EVENTTARGET","");
                     paraHashMap.put("__EVENTARGUMENT","");
                     // Each hidden value is the text between the marker and the next quote: for
                     // __VIEWSTATE" value="abc" the first split leaves abc" and splitting that on
                     // the quote gives abc. The quote in the marker keeps __VIEWSTATE from
                     // matching __VIEWSTATEGENERATOR. A missing marker makes split return one
                     // element, so [1] throws and the catch reports step1_Error.
                     String viewState = responseString.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                     String EVENTVALIDATION = responseString.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                     String VIEWSTATEGENERATOR = responseString.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                     paraHashMap.put("__VIEWSTATE",viewState);
                     paraHashMap.put("__EVENTVALIDATION",EVENTVALIDATION);
                     paraHashMap.put("__VIEWSTATEGENERATOR",VIEWSTATEGENERATOR);
                     parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_Finish);
                } else {
                    OnLineBookingReaderHelper.this.parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_Error);
                }
            } catch (Exception e){
                OnLineBookingReaderHelper.this.parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_Error);
            }
            return null;
        }
    }

    /**
     * Cancel step one: posts the chosen row's cancel form, reads the confirmation page that comes
     * back, and chains GetCancalAnswer to confirm.
     */
    private class StartCancalBookingJob extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams taskParams = new TaskParams();
            HashMap<String,String>header = new HashMap<>();
            header.put("Cookie",sessionID);
            taskParams.setHeader(header);
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            HashMap<String, String> params = new HashMap<>();
            // Copies the item map into a new one for the post; toArray() is rebuilt each pass, so
            // the map must not change while the loop runs.
            for (int i=0;i<bookingItem.getCancalPara().keySet().size();i++){
                String key = bookingItem.getCancalPara().keySet().toArray()[i].toString();
                params.put(key,bookingItem.getCancalPara().get(key));
            }
            taskParams.setParams(params);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams, null);
                if (taskReturn.getResponseCode()==200){
                     OnLineBookingReaderHelper.this.sessionID = cookieMapToString(taskReturn.getCookieMap());
                     String responseString = taskReturn.getResponseMessage();
                     String viewState = responseString.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                     String eventValidation = responseString.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                     String viewStateGen = responseString.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                     // The confirmation page's hidden fields replace the list page's in the item
                     // map, and the event fields are blanked so the confirm post carries no event
                     // target.
                     bookingItem.getCancalPara().put("__VIEWSTATE",viewState);
                     bookingItem.getCancalPara().put("__EVENTVALIDATION",eventValidation);
                     bookingItem.getCancalPara().put("__VIEWSTATEGENERATOR",viewStateGen);
                     bookingItem.getCancalPara().put("__EVENTTARGET","");
                     bookingItem.getCancalPara().put("__EVENTARGUMENT","");
                     // copy the confirmation form fields from the returned page
                     String[] keys = {"Txt_OpdDate", "Txt_WeekDay", "Txt_TimeShift", "Txt_DepNo", "Txt_SeqNo",
                             "Txt_MajorDoc", "Txt_RoomNo", "Txt_EndDate", "Txt_OpNo", "btnSure"};
                     // For each key, split(key)[1] is the page after the key's first occurrence,
                     // and the value is the text after the next value=" there. The indexOf check
                     // covers the whole rest of the page, so an empty string is stored only when
                     // no "value" follows the key anywhere. A key absent from the page makes [1]
                     // throw, ending in Cancel_Error. These Txt_ entries overwrite the ones copied
                     // from paraHashMap when the list was parsed.
                     for (int i=0;i<10;i++){
                         String key = keys[i];
                         if (responseString.split(key)[1].indexOf("value")>-1){
                             String value = responseString.split(key)[1].split("value=\"")[1].split("\"")[0];
                             bookingItem.getCancalPara().put(key,value);
                         } else {
                             bookingItem.getCancalPara().put(key,"");
                         }
                     }
                     // Started from inside this background task, so the confirm post begins only
                     // after the item map has been filled here.
                     new GetCancalAnswer().execute();
                } else {
                    // A non-200 status gives InternalError, while exceptions, parse failures
                    // included, give Cancel_Error.
                    parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_InternalError);
                }
            } catch (Exception e){
                parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_Error);
            }
            return null;
        }
    }

    /**
     * Cancel step two: posts the confirmation form and parses the reply as a booking list, so a
     * successful cancel reports isGetStartOnlineBookingReader_Finish with the refreshed rows
     * rather than a cancel-specific code.
     */
    private class GetCancalAnswer extends AsyncTask<Void, Void, Void>{

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams taskParams = new TaskParams();
            HashMap<String,String>header = new HashMap<>();
            header.put("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            header.put("Cookie",sessionID);
            taskParams.setHeader(header);
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            HashMap<String, String> params = new HashMap<>();
            for (int i=0;i<bookingItem.getCancalPara().keySet().size();i++){
                String key = bookingItem.getCancalPara().keySet().toArray()[i].toString();
                // Keys containing btnSelect are the row buttons stored by analysisString150710;
                // they are left out of the confirm post, while btnSure, copied from the
                // confirmation page, is sent.
                if (!key.contains("btnSelect")){
                    params.put(key,bookingItem.getCancalPara().get(key));
                }
            }
            taskParams.setParams(params);
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode()==200){
                     OnLineBookingReaderHelper.this.sessionID = cookieMapToString(taskReturn.getCookieMap());
                     String responseString = taskReturn.getResponseMessage();
                     // Removing btnSure keeps it out of a later query post; analysisString150710
                     // then overwrites paraHashMap's hidden fields with this page's.
                     paraHashMap.remove("btnSure");
                     analysisString150710(responseString);
                } else {
                    parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_InternalError);
                }
            } catch (Exception e){
                parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_Error);
            }
            return null;
        }
    }

    /**
     * Query step: posts every paraHashMap entry, that is the hidden fields plus the caller's data,
     * and hands the reply to analysisString150710.
     */
    private class Step2DataInpuptForCheckList extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            HashMap<String,String>header = new HashMap<>();
            header.put("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            header.put("Cookie",sessionID);
            taskParams.setHeader(header);
            taskParams.setTag(101);
            HashMap<String,String> params = new HashMap<>();
            for (int i=0;i<paraHashMap.keySet().size();i++){
                String key = paraHashMap.keySet().toArray()[i].toString();
                params.put(key,paraHashMap.get(key));
            }
            taskParams.setParams(params);
            try {
                TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);
                if (taskReturn.getResponseCode()==200){
                     OnLineBookingReaderHelper.this.sessionID = cookieMapToString(taskReturn.getCookieMap());
                     String responseString = taskReturn.getResponseMessage();
                     // Stored here and again inside analysisString150710; this first copy keeps
                     // paraHashMap current even when the reply is an alert page and parsing stops
                     // there.
                     String viewState = responseString.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                     String eventValidation = responseString.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                     String viewStateGen = responseString.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                     paraHashMap.put("__VIEWSTATE",viewState);
                     paraHashMap.put("__EVENTVALIDATION",eventValidation);
                     paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGen);
                     analysisString150710(responseString);
                } else {
                    alertMessage = "查詢掛號過程發生網路錯誤，請重新再試";
                    parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
                }
            } catch (Exception e){
                alertMessage = "發生不明錯誤，請稍候再試";
                parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Turns a query reply into rows. An alert(' script is checked first: the text up to the next
     * single quote becomes alertMessage, so alert('No data') gives No data. A page holding the
     * Chinese .NET null-reference text is reported as a timeout or wrong verification code.
     * Otherwise each row becomes a BookingReaderItem, and the list goes out in a Bundle under "On
     * Line booking result" with Intent.Flag set to isGetStartOnlineBookingReader_Finish; a page
     * with no rows sends an empty list.
     */
    private void analysisString150710(String responseString){
        if (responseString.indexOf("alert('")>-1) {
            alertMessage = responseString.split("alert\\('")[1].split("'")[0];
            parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
        } else {
            if (responseString.indexOf("並未將物件參考設定為物件的執行個體")==-1){
                String viewState = responseString.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                String eventValidation = responseString.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                String viewStateGenerator = responseString.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                paraHashMap.put("__VIEWSTATE",viewState);
                paraHashMap.put("__EVENTVALIDATION",eventValidation);
                paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGenerator);
                // Each piece after the first starts just past a row's first cell marker; it is cut
                // at the first </tr> and split on center">, so pieces 1 to 10 hold the ten cell
                // texts, each read up to the next '<'. A row with fewer such cells throws
                // ArrayIndexOutOfBoundsException into the calling task's catch.
                String[] resultStringArray = responseString.split("style=\"background-color:#99BBFF;width:40px;\"\\>");
                ArrayList<BookingReaderItem> bookingItemArray = new ArrayList<>();
                for (int i=1;i<resultStringArray.length;i++){
                    String resultString = resultStringArray[i];
                    resultString = resultString.split("\\</tr\\>")[0];
                    String[] resultStringItemArray = resultString.split("center\"\\>");
                    BookingReaderItem tmpItem = new BookingReaderItem();
                    tmpItem.setDate(resultStringItemArray[1].split("\\<")[0]);
                    tmpItem.setWeekday(resultStringItemArray[2].split("\\<")[0]);
                    tmpItem.setDayTime(resultStringItemArray[3].split("\\<")[0]);
                    tmpItem.setRange(resultStringItemArray[4].split("\\<")[0]);
                    tmpItem.setDeptName(resultStringItemArray[5].split("\\<")[0]);
                    tmpItem.setBookingNo(resultStringItemArray[6].split("\\<")[0]);
                    tmpItem.setDocName(resultStringItemArray[7].split("\\<")[0]);
                    tmpItem.setRoomName(resultStringItemArray[8].split("\\<")[0]);
                    tmpItem.setBookingDate(resultStringItemArray[9].split("\\<")[0]);
                    tmpItem.setBookingType(resultStringItemArray[10].split("\\<")[0]);
                    //解析取消掛號ＳＴＲＩＮＧ
                    tmpItem.setCancalPara(new HashMap<String, String>());
                    // Uses the untrimmed piece. For text after submit such as " name="btnSelect2"
                    // value="Cancel", splitting on the quote gives index 2 btnSelect2 and index 4
                    // Cancel, stored as one key and value.
                    resultString = resultStringArray[i].split("submit")[1];
                    String btnSelect = resultString.split("\"")[2];
                    String cancelStr = resultString.split("\"")[4];
                    tmpItem.getCancalPara().put(btnSelect,cancelStr);
                    resultString = resultStringArray[i].split("\\</tr\\>")[0];
                    // Each <input name=" in the row adds its name with the text after value=", or
                    // an empty string when the rest of that piece has no value=; an input sharing
                    // the button's name overwrites it.
                    resultStringItemArray = resultString.split("\\<input name=\"");
                    for (int j=1;j<resultStringItemArray.length;j++){
                        String key =  resultStringItemArray[j].split("\"")[0];
                        String value = "";
                        if (resultStringItemArray[j].indexOf("value=")>-1){
                            value = resultStringItemArray[j].split("value=\"")[1].split("\"")[0];
                        }
                        tmpItem.getCancalPara().put(key,value);
                    }
                    tmpItem.getCancalPara().put("__VIEWSTATE",viewState);
                    tmpItem.getCancalPara().put("__EVENTVALIDATION",eventValidation);
                    tmpItem.getCancalPara().put("__VIEWSTATEGENERATOR",viewStateGenerator);
                    tmpItem.getCancalPara().put("__EVENTTARGET","");
                    tmpItem.getCancalPara().put("__EVENTARGUMENT","");
                    // The caller's query fields are copied so the cancel post repeats the query
                    // form; a key the caller never supplied stores null, since HashMap.get returns
                    // null for a missing key.
                    tmpItem.getCancalPara().put("TxtRegNo",paraHashMap.get("TxtRegNo"));
                    tmpItem.getCancalPara().put("txtBirthDate",paraHashMap.get("txtBirthDate"));
                    tmpItem.getCancalPara().put("Txt_OpdDate",paraHashMap.get("Txt_OpdDate"));
                    tmpItem.getCancalPara().put("Txt_WeekDay",paraHashMap.get("Txt_WeekDay"));
                    tmpItem.getCancalPara().put("Txt_TimeShift",paraHashMap.get("Txt_TimeShift"));
                    tmpItem.getCancalPara().put("Txt_DepNo",paraHashMap.get("Txt_DepNo"));
                    tmpItem.getCancalPara().put("Txt_SeqNo",paraHashMap.get("Txt_SeqNo"));
                    tmpItem.getCancalPara().put("Txt_MajorDoc",paraHashMap.get("Txt_MajorDoc"));
                    tmpItem.getCancalPara().put("Txt_RoomNo",paraHashMap.get("Txt_RoomNo"));
                    tmpItem.getCancalPara().put("Txt_EndDate",paraHashMap.get("Txt_EndDate"));
                    tmpItem.getCancalPara().put("Txt_OpNo",paraHashMap.get("Txt_OpNo"));
                    bookingItemArray.add(tmpItem);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("On Line booking result",bookingItemArray);
                bundle.putInt("Intent.Flag",CommandPool.isGetStartOnlineBookingReader_Finish);
                parentFunction.getMessageFromSubClassByBundle(bundle);
            } else {
                alertMessage = "網路逾時或是驗證碼錯誤，請重新再試";
                parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
            }
        }
    }

    /**
     * Parses a different page layout, where rows come from LabelCellType cells and cancel keys
     * from 'FpRegister' postback arguments; the alert and null-reference branches match
     * analysisString150710.
     */
    private void analysisString(String responseString){
        if (responseString.indexOf("alert('")>-1) {
            alertMessage = responseString.split("alert\\('")[1].split("'")[0];
            parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
        } else {
            if (responseString.indexOf("並未將物件參考設定為物件的執行個體")==-1){
                String viewState = responseString.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                String eventValidation = responseString.split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                String viewStateGenerator = responseString.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
                paraHashMap.put("__VIEWSTATE",viewState);
                paraHashMap.put("__EVENTVALIDATION",eventValidation);
                paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGenerator);
                // Takes the markup between the Txt_P_iPointX name and the next id= and stores its
                // value, or an empty string if that span has no value=; a page without the field
                // throws.
                String inputTag = responseString.split("name=\"Txt_P_iPointX\"")[1].split("id=")[0];
                if (inputTag.indexOf("value=")==-1){
                    paraHashMap.put("Txt_P_iPointX","");
                } else {
                    paraHashMap.put("Txt_P_iPointX",inputTag.split("value=\"")[1].split("\"")[0]);
                }
                // Each piece containing del anywhere gives a cancel key, the text between its
                // first and second single quote, so a piece starting ,'del3') gives del3. Index 0
                // is checked too, so a del before the first FpRegister also counts.
                String[] resultStringArray = responseString.split("'FpRegister'");
                ArrayList<String> cancelPwdArray = new ArrayList<>();
                for (int i=0;i<resultStringArray.length;i++){
                    if (resultStringArray[i].indexOf("del")>-1) {
                        cancelPwdArray.add(resultStringArray[i].split("'")[1].split("'")[0]);
                    }
                }
                //---取代文字---
                resultStringArray = responseString.split("LabelCellType\"");

                ArrayList<String> resultArray = new ArrayList<>();
                for (int i=1;i<resultStringArray.length;i++){
                    // Each piece starts inside the tag holding LabelCellType" and ends inside the
                    // next such tag; the appended " >" closes that cut-off tag so the tag regex
                    // removes it. For x="1">Mon</td><td a="b" the regex leaves x="1">Mon, and [1]
                    // after splitting on '>' is Mon. An empty cell leaves nothing after '>', split
                    // drops the trailing empty string, and [1] throws.
                    String label = String.format(Locale.getDefault(),"%s >",resultStringArray[i]).replaceAll("<{1}[^>]{1,}>{1}","");
                    label = label.replaceAll(" ","");
                    label = label.replaceAll("&nbsp;","");
                    label = label.split(">")[1];
                    resultArray.add(label);
                }
                ArrayList<BookingReaderItem> bookingItemArray = new ArrayList<>();
                int p = 0;
                // Labels are used in groups of ten per cancel key, in page order. resultArray must
                // hold at least ten times as many entries as cancelPwdArray, or get() throws.
                for (int i=0;i<cancelPwdArray.size();i++){
                    // The i-th cancel key is paired with the i-th group of labels by position;
                    // labels past the last full group are ignored.
                    BookingReaderItem backItem = new BookingReaderItem();
                    backItem.setCancalPwd(cancelPwdArray.get(i));
                    backItem.setDate(resultArray.get(p));
                    backItem.setWeekday(resultArray.get(p+1));
                    backItem.setDayTime(resultArray.get(p+2));
                    backItem.setRange(resultArray.get(p+3));
                    backItem.setDeptName(resultArray.get(p+4));
                    backItem.setBookingNo(resultArray.get(p+5));
                    backItem.setDocName(resultArray.get(p+6));
                    backItem.setRoomName(resultArray.get(p+7));
                    backItem.setBookingDate(resultArray.get(p+8));
                    backItem.setBookingType(resultArray.get(p+9));
                    p = p + 10;
                    bookingItemArray.add(backItem);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("On Line booking result",bookingItemArray);
                bundle.putInt("Intent.Flag",CommandPool.isGetStartOnlineBookingReader_Finish);
                parentFunction.getMessageFromSubClassByBundle(bundle);
            } else {
                alertMessage = "網路逾時或是驗證碼錯誤，請重新再試";
                parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage);
            }
        }
    }

    /**
     * Writes a debug log line tagged with the class's simple name; null strings are skipped.
     */
    public void nslog(String printString){
        if (printString!=null)
            Log.d(getClass().getSimpleName(),printString);
    }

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

    /**
     * Read this after an _ErrorMessage code; it keeps the last message until another failure or
     * setAlertMessage replaces it.
     */
    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getRegisterNO() {
        return registerNO;
    }

    public void setRegisterNO(String registerNO) {
        this.registerNO = registerNO;
    }

    public BookingReaderItem getBookingItem() {
        return bookingItem;
    }

    public void setBookingItem(BookingReaderItem bookingItem) {
        this.bookingItem = bookingItem;
    }

    public ArrayList<BookingItem> getBackResult() {
        return backResult;
    }

    public void setBackResult(ArrayList<BookingItem> backResult) {
        this.backResult = backResult;
    }
}
