/*
 * Runs as a started Android service that fetches hospital register, clinic hour, booking, drug
 * booking, inspection report, classroom and ad data through helper objects, and relays the results
 * to the user interface by broadcasts. Requests arrive at the inner receiver as broadcasts
 * carrying an "Intent.Flag" code, and the receiver either creates a helper, starts its fetch or
 * sends its data back. Helpers report back through the two callback methods, which pack results
 * into bundles and broadcast them to this app's package. A one-second handler tick keeps the
 * service alive while keep-alive requests arrive, refreshes data periodically, and stops the
 * service once both countdowns run out. Handler posts and receiver callbacks both run on the main
 * thread, so the shared helper fields, counters and page index are touched from one thread.
 */
package com.dradetor.mobile.register.common.libary.CSHServices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.adhelper.ADHelper;
import com.dradetor.mobile.register.common.libary.adhelper.GetADDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDataItem;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDateItem;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.register.common.libary.subfunction.DrugsBookingHelper;
import com.dradetor.mobile.register.common.libary.subfunction.DrugsHelper;
import com.dradetor.mobile.register.common.libary.subfunction.GetBookingList;
import com.dradetor.mobile.register.common.libary.subfunction.GetClassroomList;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;
import com.dradetor.mobile.register.common.libary.subfunction.InspectionReport;
import com.dradetor.mobile.register.common.libary.subfunction.OnLineBookingHelper;
import com.dradetor.mobile.register.common.libary.subfunction.OnLineBookingReaderHelper;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Implements both helper callback interfaces so each helper can report either a completion code or
 * a ready-made bundle to this service.
 */
public class HospitalServices extends Service implements GetInternetDataCallBack,GetADDataCallBack{
    private Context context;
    private final Handler handler = new Handler();
    /**
     * Started once, one second after creation, to begin the ad download; it never re-posts itself,
     * so this service starts only one ad download.
     */
    private final Runnable adTask = new Runnable() {

        @Override
        public void run() {
            nslog(String.format("adTask %d", countdown));
            adHelper.startToGetAD();
        }
    };
    // Ticks once per second: stops the service once the idle countdown runs out,
    // and periodically refreshes the register and clinic hour data.
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            nslog(countdown + "," + secondCountdown);
            // Keep-alive requests hold isContinue true, and secondCountdown drains only after
            // countdown drops below zero or a stopService request arrives. With countDown 5 and
            // keepAliveSecondCountdown 3: ticks 1 to 5 keep isContinue true, tick 6 drives
            // countdown to -1 and clears it, and ticks 7, 8 and 9 bring secondCountdown to 2, 1
            // and 0, so tick 9 stops the service.
            if (!isContinue) {
                secondCountdown--;
            }
            // Stopping skips the re-post below, so this is the last tick of this instance.
            if (secondCountdown <= 0) {
                HospitalServices.this.stopSelf();
                sendMessageToActivity(CommandPool.ServiceStopAndRestart);
            } else {
                // Refreshes fire when counter is a positive multiple of 30, that is 30, 60, 90 and
                // so on; the counter > 10 test only rules out counter 0 on the first tick.
                if (counter % 30 == 0 && counter > 10) {
                    // Clinic hours are refreshed only from counter 90 on, and only while they have
                    // not loaded; a null table is just constructed on this pass.
                    if (counter > 60) {
                        if (getClinicHourTable == null) {
                            getClinicHourTable = new GetClinicHourTable(context);
                        } else if (!getClinicHourTable.isGetInternetData()) {
                            getClinicHourTable.startToGetClinicHourTable();
                        }
                    }
                    if (getRegisterData != null) {
                        getRegisterData.startToGetRegisterData();
                    }
                }
                // Re-posting from inside the run keeps the one-second cadence; without it all
                // periodic work would end after one tick.
                handler.postDelayed(mTask, 1000);
            }
            // counter and countdown advance on every tick, the stopping one included.
            counter++;
            countdown--;
            if (countdown < 0) {
                isContinue = false;
            }

        }
    };
    private GetMessageFromUserInterface getMessageFromUserInterface;
    private GetClinicHourTable getClinicHourTable;
    private GetRegisterTable getRegisterData;
    /**
     * Boxed flag read by every tick; onCreate must set it before the first tick, or unboxing null
     * would throw.
     */
    private Boolean isContinue;
    /**
     * Ticks since creation; drives the 30-tick refresh schedule.
     */
    private int counter;
    /**
     * Ticks left before idling begins; each keep-alive request resets it to CommandPool.countDown.
     */
    private int countdown;
    /**
     * Idle ticks left once isContinue is false; reaching zero or less stops the service.
     */
    private int secondCountdown;
    private InspectionReport inspectionReport;
    private GetClassroomList getClassroomList;
    private ADHelper adHelper;
    /**
     * Page position held for the interface through the SetPageIndex and GetPageIndex requests,
     * starting at 0.
     */
    private int pageIndex;

    /**
     * The booking, reader, drug and booking-list helpers are created only when a matching request
     * first arrives, so senders that read them assume such a request came first.
     */
    private OnLineBookingHelper bookingHelper;
    private OnLineBookingReaderHelper bookingReaderHelper;
    private DrugsHelper drugsHelper;
    private DrugsBookingHelper drugsBookingHelper;
    private GetBookingList getBookingListTable;
    /**
     * Sets up state, registers the request receiver, builds the register, clinic hour, inspection,
     * classroom and ad helpers, and schedules the ad and tick tasks. Both tasks are posted with a
     * one-second delay on the main looper, so counter, countdown and pageIndex, assigned after the
     * posts, are already set when the first tick runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Sam","OnClick");
        this.isContinue = true;
        this.context = this;
        this.secondCountdown = CommandPool.keepAliveSecondCountdown;
        IntentFilter filter = new IntentFilter("com.firhed.Hospital.Register.CSH.sned.to.service");
        this.getMessageFromUserInterface = new GetMessageFromUserInterface();
        // Registered as not exported, so the receiver gets broadcasts from this app but not from
        // other apps.
        this.registerReceiver(this.getMessageFromUserInterface, filter, Context.RECEIVER_NOT_EXPORTED);
        this.getRegisterData = new GetRegisterTable(this);
        getClinicHourTable = new GetClinicHourTable(this);
        sendMessageToActivity(100);
        inspectionReport = new InspectionReport(this);
        getClassroomList = new GetClassroomList(this);
        adHelper = new ADHelper(context, "csh");
        handler.postDelayed(adTask, 1000);
        handler.postDelayed(mTask, 1000);
        counter = 0;
        countdown = CommandPool.countDown;
        pageIndex = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The per-second tick and the ad task go with this instance; a restarted service posts its own.
        handler.removeCallbacks(mTask);
        handler.removeCallbacks(adTask);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it lets destruction finish.
        try {
            unregisterReceiver(getMessageFromUserInterface);
        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Returning null means the service cannot be bound and works only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Logs under this class's simple name and swaps in a fixed message for null input.
     */
    public void nslog(String val) {
        if (val == null) {
            Log.d(getClass().getSimpleName(), "Get null string");
        } else {
            Log.d(getClass().getSimpleName(), val);
        }
    }

    /**
     * Broadcasts a bare status code under "Intent.Flag"; setPackage limits delivery to receivers
     * in this app's package.
     */
    private void sendMessageToActivity(int intentFlag) {
        nslog(String.valueOf(intentFlag));
        Intent intent = new Intent("com.firhed.Hospital.Register.CSH.send.to.userinterface");
        intent.putExtra("Intent.Flag", intentFlag);
        intent.setPackage(getPackageName());
        HospitalServices.this.sendBroadcast(intent);
    }

    /**
     * Like the code variant, but sends a prepared bundle whose own "Intent.Flag" entry tells the
     * interface how to read its other keys.
     */
    private void sendMessageToActivity(Bundle bundle) {
        Intent intent = new Intent("com.firhed.Hospital.Register.CSH.send.to.userinterface");
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        HospitalServices.this.sendBroadcast(intent);
    }

    /**
     * Codes whose results the interface needs are turned into bundles by the matching sender;
     * every other code, including those with a plain relay, goes out unchanged as a bare flag.
     */
    @Override
    public void getMessageFromSubClass(int val) {
        switch (val){
            case CommandPool.isGetRegisterListData_Finish:
                sendNewRegisterListBack();
                nslog("Get register list finish");
                break;
            // Sends nothing if the clinic hour table still reports no data, because
            // sendNewClinicHourListBack returns early.
            case CommandPool.isGetClinicHourListDataReturn_Finish:
                sendNewClinicHourListBack();
                break;
            case CommandPool.isGetRegisterClinicList_Finish:
                sendRegisterClinicListBack();
                break;
            case CommandPool.isGetStartOnlineBookingStep1_Finish:
                sendMessageToActivity(val);
                break;
            case CommandPool.isGetStartOnlineBookingStep2_Finish:
                sendStep2Back();
                break;
            // Both error codes share one sender, which passes the code through so the interface
            // can tell them apart.
            case CommandPool.isGetStartOnlineBookingStep2_Error:
            case CommandPool.isGetStartOnlineBookingStep2_Error_false:
                sendStep2ErrorMessage(val);
                break;
            case CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage:
                sendBookingReadStep1ErrorMessage(val);
                break;
            case CommandPool.ADisReady:
                sendMessageToActivity(val);
                break;
            case CommandPool.isDrugsBooking_ErrorMessage:
                sendDrugsBookingErrorMessage();
                break;
            case CommandPool.isDrugsBooking_GetDateList:
                sendDrugsBookingDateList();
                break;
            case CommandPool.isDrugsBooking_GetDoctorList:
                sendDrugsBookingDoctorList();
                break;
            default:
                sendMessageToActivity(val);
        }
    }

    /**
     * The three drug booking senders reuse the key "new drugs list" for a string or for a list, so
     * the interface must check Intent.Flag before reading it; all three need drugsBookingHelper to
     * exist, which holds when the code came from that helper.
     */
    private void sendDrugsBookingErrorMessage(){
        Bundle bundle = new Bundle();
        bundle.putString("new drugs list", drugsBookingHelper.getAlertMessage());
        bundle.putInt("Intent.Flag",CommandPool.isDrugsBooking_ErrorMessage);
        sendMessageToActivity(bundle);
    }
    private void sendDrugsBookingDateList(){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("new drugs list", drugsBookingHelper.getDrugsDateList());
        bundle.putInt("Intent.Flag",CommandPool.isDrugsBooking_GetDateList);
        sendMessageToActivity(bundle);
    }
    private void sendDrugsBookingDoctorList(){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("new drugs list", drugsBookingHelper.getDrugsList());
        bundle.putInt("Intent.Flag",CommandPool.isDrugsBooking_GetDoctorList);
        sendMessageToActivity(bundle);
    }
    /**
     * Sends only the flag; no list data is packed here.
     */
    private void sendRegisterClinicListBack(){
        Bundle bundle = new Bundle();
        bundle.putInt("Intent.Flag",CommandPool.getRegisterClinicList);
        sendMessageToActivity(bundle);
    }
    /**
     * Packs the clinic hour table's booking list, latest date and doctor names under the remind
     * flag; called only from the receiver once the table reports loaded data.
     */
    private void sendRemindClinicListBack() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("new Register Clinic Hour List", getClinicHourTable.getBookingList());
        bundle.putString("new Register Clinic Hour Max Date", getClinicHourTable.getMaxDateString());
        bundle.putStringArrayList("new Register Clinic Hour DoctorList", getClinicHourTable.getDoctorList());
        bundle.putInt("Intent.Flag", CommandPool.getRemindListData);
        sendMessageToActivity(bundle);
    }
    /**
     * The key "OnLine booking result" holds a parcelable here but a string in the error senders
     * below, so readers must branch on the flag.
     */
    private void sendStep2Back() {
        Bundle bundle = new Bundle();
        bundle.putString("OnLine booking step1 result", bookingHelper.getRegisterNO());
        bundle.putParcelable("OnLine booking result", bookingHelper.getBookingItem());
        bundle.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingStep2_Finish);
        sendMessageToActivity(bundle);
    }
    private void sendStep2ErrorMessage(int intentFlag) {
        Bundle bundle = new Bundle();
        bundle.putString("OnLine booking result", bookingHelper.getAlertMessage());
        bundle.putInt("Intent.Flag", intentFlag);
        sendMessageToActivity(bundle);
    }
    /**
     * Reads the alert from the reader helper, not the booking helper.
     */
    private void sendBookingReadStep1ErrorMessage(int intentFlag) {
        Bundle bundle = new Bundle();
        bundle.putString("OnLine booking result", bookingReaderHelper.getAlertMessage());
        bundle.putInt("Intent.Flag", intentFlag);
        sendMessageToActivity(bundle);
    }
    /**
     * Returns without sending anything while the table has no data, so a caller that needs an
     * answer must reply on its own first, as the isGetClinicHourListData request does.
     */
    public void sendNewClinicHourListBack() {
        if (!getClinicHourTable.isGetInternetData()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("new Clinic Hour list", getClinicHourTable.getClinicHourLst());
        bundle.putStringArrayList("new Clinic Hour Dept list", getClinicHourTable.getDeptList());
        bundle.putInt("Intent.Flag", CommandPool.getClinicHourListData);
        sendMessageToActivity(bundle);
    }

    /**
     * Uses CommandPool key constants rather than literal strings, so the interface must read with
     * the same constants.
     */
    private void sendNewRegisterListBack() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommandPool.newRegisterList, getRegisterData.getRegisterByDept());
        bundle.putStringArrayList(CommandPool.newRegisterDeptList, getRegisterData.getDeptList());
        bundle.putInt("Intent.Flag", CommandPool.getRegisterListData);
        sendMessageToActivity(bundle);
    }

    /**
     * Bundles built by helpers go straight out, so each must already hold its own Intent.Flag.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {
        sendMessageToActivity(bundle);
    }
    /**
     * Sends every ad item with the first index to show, the normal show time and the per-ad
     * percent list; called only after adHelper reports ready.
     */
    public void sendDataToADClient(){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("all ad item",adHelper.getAllADItems());
        bundle.putInt("Intent.Flag",CommandPool.ADisReady);
        bundle.putInt("First show ad index",adHelper.getFirstShowIndex());
        bundle.putInt("Normal AD show Time",adHelper.getNormalShowTime());
        bundle.putIntegerArrayList("show ad percent array list",adHelper.getPercentArray());
        sendMessageToActivity(bundle);
    }

    public class GetMessageFromUserInterface extends BroadcastReceiver {
        /**
         * The intent must carry extras, since getExtras would return null and the flag read would
         * throw; a missing flag reads as 0, and unmatched codes are ignored. Most branches follow
         * one pattern: a null helper is only created, a helper without data starts a fetch,
         * otherwise the data is sent.
         */
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            Bundle bundle = intent.getExtras();
            System.gc();
            int flag = bundle.getInt("Intent.Flag");
            nslog("Service Get Intent Flag is " + flag);
            switch (flag) {
                // The interface always gets a Yes or a No; on No it must ask again later, while on
                // Yes the list follows at once.
                case CommandPool.isGetClinicHourListData:
                    if (getClinicHourTable == null) {
                        getClinicHourTable = new GetClinicHourTable(context);
                        sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_No);
                    } else if (!getClinicHourTable.isGetInternetData()) {
                        sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_No);
                        getClinicHourTable.startToGetClinicHourTable();
                    } else {
                        sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_Yes);
                        sendNewClinicHourListBack();
                    }
                    break;
                // Only reports whether register data has loaded; the list itself goes out on a
                // separate getRegisterListData request.
                case CommandPool.isGetRegisterListData:
                    if (getRegisterData == null) {
                        sendMessageToActivity(CommandPool.isGetRegisterListData_No);
                    } else if (getRegisterData.isGetInternetData()) {
                        sendMessageToActivity(CommandPool.isGetRegisterListData_Yes);
                    } else {
                        sendMessageToActivity(CommandPool.isGetRegisterListData_No);
                    }
                    break;
                // Restarts both countdowns and clears idling, so a steady stream of these requests
                // keeps the service running.
                case CommandPool.keepAlive:
                    isContinue = true;
                    countdown = CommandPool.countDown;
                    secondCountdown = CommandPool.keepAliveSecondCountdown;
                    break;
                case CommandPool.stopService:
                    nslog("touch down");
                    // This starts the stop countdown from whatever secondCountdown holds; it is not
                    // reset here.
                    isContinue = false;
                    break;
                case CommandPool.getClinicHourListData:
                    // Not loaded yet: fetch now; the list goes out on 10043 once it arrives.
                    if (!getClinicHourTable.isGetInternetData()) getClinicHourTable.startToGetClinicHourTable();
                    sendNewClinicHourListBack();
                    break;
                // Sends whatever getRegisterData holds; onCreate builds it, so it is not null
                // here.
                case CommandPool.getRegisterListData:
                    sendNewRegisterListBack();
                    break;
                case CommandPool.InspectionReport_GetPatientReportList:
                    // The patient arrives as a JSON string inside a HashMap and is parsed with
                    // Gson into a PatientItem before the report request.
                    String patientJsonString = (String) ((HashMap) bundle.getSerializable("Inspection Back Message")).get("Patient Item Json String");
                    PatientItem patientItem = new Gson().fromJson(patientJsonString, PatientItem.class);
                    inspectionReport.getPatientReportList(patientItem);
                    break;
                case CommandPool.InspectionReport_GetPatientReportList_detail:
                    HashMap inspectionData = (HashMap) bundle.getSerializable("Inspection Back Message");
                    String patientItemString = (String) inspectionData.get("Patient Item Json String");
                    PatientItem detailPatient = new Gson().fromJson(patientItemString, PatientItem.class);
                    // detailIndex is sent as a string and parsed here, so a non-numeric value
                    // throws NumberFormatException.
                    int detailIndex = Integer.parseInt((String) inspectionData.get("detailIndex"));
                    inspectionReport.getPatientReportListDetail(detailPatient, detailIndex);
                    break;
                case CommandPool.getRegisterClinicList:
                    // A first request only creates the booking list helper; once loaded, the reply
                    // carries just the flag.
                    if (getBookingListTable == null) {
                        getBookingListTable = new GetBookingList(context);
                    } else if (!getBookingListTable.isGetInternetData()) {
                        getBookingListTable.startToGetBookingList();
                    } else {
                        sendRegisterClinicListBack();
                    }
                    break;
                case CommandPool.getRemindListData:
                    if (getClinicHourTable == null) {
                        getClinicHourTable = new GetClinicHourTable(context);
                    } else if (!getClinicHourTable.isGetInternetData()) {
                        getClinicHourTable.startToGetClinicHourTable();
                    } else {
                        sendRemindClinicListBack();
                    }
                    break;
                case CommandPool.GetClassroomList:
                    // The classroom helper is built in onCreate, so this normally asks it to send
                    // its list back.
                    if (getClassroomList == null) {
                        getClassroomList = new GetClassroomList(context);
                    } else {
                        getClassroomList.getClassroomListBack();
                    }
                    break;
                case CommandPool.GetPageIndex:
                    Bundle pageBundle = new Bundle();
                    // pageIndex lasts as long as the service, letting the interface restore its
                    // page; SetPageIndex with no value stores 0.
                    pageBundle.putInt("Page Index", pageIndex);
                    pageBundle.putInt("Intent.Flag", CommandPool.GetPageIndex);
                    sendMessageToActivity(pageBundle);
                    break;
                case CommandPool.SetPageIndex:
                    pageIndex = bundle.getInt("Page Index");
                    break;
                case CommandPool.isADReady:
                    // adHelper is built in onCreate; the interface gets either the full ad bundle
                    // or a No.
                    if (adHelper == null) {
                        sendMessageToActivity(CommandPool.isADReady_No);
                    }
                    else if (adHelper.isReady()){
                        sendDataToADClient();
                    }
                    else
                        sendMessageToActivity(CommandPool.isADReady_No);
                    break;
                case CommandPool.ChangeNextAD:
                    sendMessageToActivity(CommandPool.ChangeNextAD);
                    break;
                case CommandPool.AsyncTask_OnlineBooking_Step1:
                    // Step 1 hands the booking parameters to the helper; step 2 and the finish and
                    // error senders use the same helper instance.
                    if (bookingHelper == null) {
                        bookingHelper = new OnLineBookingHelper(context);
                    }
                    BookingItem bookingItem = bundle.getParcelable("Online booking Para Value");
                    bookingHelper.prepareVideoCode(bookingItem);
                    break;
                case CommandPool.isGetStartOnlineBookingCancel_Again:
                    if (bookingHelper == null) {
                        bookingHelper = new OnLineBookingHelper(context);
                    }
                    bookingHelper.startGetBookingList(context);
                    break;
                case CommandPool.AsyncTask_OnlineBooking_Step2:
                    if (bookingHelper == null) {
                        bookingHelper = new OnLineBookingHelper(context);
                    }
                    HashMap data = (HashMap) bundle.getSerializable("Online booking input Para Value");
                    bookingHelper.startToOnLineBookingDataInput(data);
                    break;
                case CommandPool.AsyncTask_OnlineBookingReader_AfterGetDataInput:
                    // The reader data-input and cancel requests answer with an error code until an
                    // AsyncTask_OnlineBookingReader request has created the reader helper.
                    if (bookingReaderHelper == null) {
                        sendMessageToActivity(CommandPool.isGetStartOnlineBookingReader_step1_Error);
                    } else {
                        HashMap readerData = (HashMap) bundle.getSerializable("Online booking input Para Value");
                        bookingReaderHelper.startToOnLineBookingReaderDataInput(readerData);
                    }
                    break;
                case CommandPool.AsyncTask_OnlineBookingReader:
                    // The first reader request only creates the helper; later ones start a booking
                    // list fetch.
                    if (bookingReaderHelper == null) {
                        bookingReaderHelper = new OnLineBookingReaderHelper(context);
                    } else {
                        bookingReaderHelper.startGetBookingList(context);
                    }
                    break;
                case CommandPool.AsyncTask_OnlineBookingReaderCancel:
                    if (bookingReaderHelper == null) {
                        sendMessageToActivity(CommandPool.isGetStartOnlineBookingReader_step1_Error);
                    } else {
                        int cancelID = bundle.getInt("On line booking cancal id");
                        BookingReaderItem inputItem = bundle.getParcelable("Online booking input Para Value");
                        bookingReaderHelper.startCancelBooking(context, inputItem, cancelID);
                    }
                    break;
                case CommandPool.AsyncTask_OnlineDrugsBooking_inputData:
                    if (drugsBookingHelper == null){
                        drugsBookingHelper = new DrugsBookingHelper(context);
                    }
                    HashMap drugsInput = (HashMap) bundle.getSerializable("On line booking drugs input Datar");
                    drugsBookingHelper.startDrugsBookingList(context,drugsInput);
                    break;
                case CommandPool.AsyncTask_OnlineDrugsBooking_GetDate:
                    if (drugsBookingHelper == null){
                        drugsBookingHelper = new DrugsBookingHelper(context);
                    }
                    DrughBookingDataItem drughBookingDataItem = bundle.getParcelable("On line booking drugs input Datar");
                    drugsBookingHelper.startDrugsBookingDateList(context,drughBookingDataItem);

                    break;
                case CommandPool.AsyncTask_OnlineDrugsBooking_ConfirmDate:
                    // Confirming a date needs a helper created by an earlier input or date
                    // request; without one an error code goes back.
                    if (drugsBookingHelper == null){
                        sendMessageToActivity(CommandPool.isDrugsBooking_Error);
                    }
                    else {
                        DrughBookingDateItem dateItem = bundle.getParcelable("On line booking drugs input Datar");
                        drugsBookingHelper.startConfirmDate(context,dateItem);
                    }
                    break;
            }
        }
    }
}
