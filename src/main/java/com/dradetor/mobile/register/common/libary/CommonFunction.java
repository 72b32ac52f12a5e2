/*
 * Lets an Android screen talk to the background hospital service, and also does common dialog,
 * network and text chores. The five- and six-argument constructors start the service if needed,
 * send it a keep-alive broadcast, and register a GetMessageFromService receiver on the
 * getCallActivity action. Replies arrive in onReceive and are routed by message ID and parentID to
 * the screen's CommonFunctionCallBack. Commands go out through sendMessageToService as broadcasts
 * on the getCallService action, limited to this package, and stopIntent unregisters the receiver.
 * The remaining methods are standalone helpers for dialogs, phone calls, image download, HTML
 * character references, number checks, stored user info and Base64 gzip text.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.zip.GZIPInputStream;

public class CommonFunction {

    /**
     * Log tag that nslog uses for every message.
     */
    private final String tagName;
    /**
     * Context from the caller, used for broadcasts, system services, preferences and dialogs. The
     * dialog helpers that check it only show a dialog when it is an Activity that is not
     * finishing.
     */
    private final Context context;
    /**
     * Screen callback. Only the five-argument constructor sets it, by casting the Context. The
     * other constructors leave it null, so onReceive returns early and checkService skips the
     * restart callback.
     */
    CommonFunctionCallBack parentFunction;
    /**
     * Action of the broadcasts that sendMessageToService sends to the service.
     */
    private String callService;
    /**
     * Action the receiver listens on for messages coming from the service.
     */
    private String callActivity;
    /**
     * Snapshot of the Wi-Fi network state, refreshed by the constructors and by isNetworkON.
     */
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    private GetMessageFromService getMessageFromService;
    /**
     * Identifies the owning screen; onReceive compares it with CommandPool activity IDs to decide
     * which replies to forward.
     */
    private int parentID;
    private int projectType;
    private boolean goToNextPage;
    private int screenType;
    /**
     * Captured from AboutTimeClass.isSingleWeek in the five- and six-argument constructors and
     * read by the one-argument getDocNameByWeekIndex. Nothing here reassigns it after
     * construction.
     */
    private boolean isSingleWeek;
    /**
     * Gates checkService. It is true in the five- and six-argument constructors and keeps its
     * default false in the two-argument one, where checkService does nothing and returns false.
     */
    boolean doSomething;
    /**
     * Key listener that accepts only ASCII letters and digits while reporting a text input type.
     * The accepted set comes from the getAcceptedChars override below, not from the constructor
     * flags.
     */
    public DigitsKeyListener TextOnlyListener = new DigitsKeyListener(false, true) {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {

            return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        }

    };
    /**
     * Light constructor that sets only the tag and Context. No receiver is registered, no service
     * check runs, and parentFunction stays null.
     */
    public CommonFunction(final String tag,
                          final Context viewController)
    {
        context = viewController;
        tagName = tag;
    }
    public CommonFunction(final String tag,
                          final Context viewController,
                          final boolean _goTONext,
                          final int _parentID,
                          final int _projectType)
    {
        context = viewController;
        tagName = tag;
        setGoToNextPage(_goTONext);
        setParentID(_parentID);
        projectType = _projectType;

        // Throws ClassCastException unless the Context implements CommonFunctionCallBack. It is
        // assigned before checkService, so a service that has to be started triggers
        // callBackFunctionRestart.
        parentFunction = (CommonFunctionCallBack) viewController;

        isSingleWeek = AboutTimeClass.isSingleWeek();

        setCallService("com.firhed.Hospital.Register.CSH.sned.to.service");
        setCallActivity("com.firhed.Hospital.Register.CSH.send.to.userinterface");
        doSomething = true;

        // Starts the service if it is not running and sends the keep-alive command; this happens
        // before the receiver below is registered.
        checkService();
        nslog( getCallActivity() );

        final IntentFilter mgIntentFilter = new IntentFilter( getCallActivity() );
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is kept
        // in getMessageFromService so that stopIntent can unregister it.
        context.registerReceiver( getMessageFromService = new CommonFunction.GetMessageFromService(), mgIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Initial network snapshots; isNetworkON refreshes them on each call.
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

    }

    /**
     * Same setup as the five-argument constructor, except that the receiver is registered with
     * LocalBroadcastManager and parentFunction is not set. The _nouse flag only selects this
     * overload.
     */
    public CommonFunction(final String tag,
                          final Context viewController,
                          final boolean _goTONext,
                          final int _parentID,
                          final int _projectType,
                          final boolean _nouse)
    {
        context = viewController;
        tagName = tag;
        setGoToNextPage(_goTONext);
        setParentID(_parentID);
        projectType = _projectType;

        setCallService("com.firhed.Hospital.Register.CSH.sned.to.service");
        setCallActivity("com.firhed.Hospital.Register.CSH.send.to.userinterface");
        doSomething = true;

        checkService();
        nslog( getCallActivity() );

        isSingleWeek = AboutTimeClass.isSingleWeek();
        final IntentFilter mgIntentFilter = new IntentFilter( getCallActivity() );
        getMessageFromService = new GetMessageFromService();
        // A LocalBroadcastManager registration receives only broadcasts sent through that same
        // local manager, not ones sent with Context.sendBroadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver( getMessageFromService, mgIntentFilter);

        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

    }

    /**
     * 顯示LOG訊息
     * @param message
     */
    public void nslog(final String message) {
        // Null messages are skipped, so callers may pass values that can be null, such as
        // getCallActivity before it is set.
        if (message != null ) {
            Log.d(tagName, message);
        }
    }


    /**
     * 顯示錯誤訊息
     * @param errorCode
     * @param sender
     */
    public void ShowAlertDialog(final int errorCode, final int sender) {

        // Returns without showing anything when the Context is not an Activity or is finishing,
        // since a dialog needs a live Activity window.
        final Context context2 = context;
        if ( (!(context2 instanceof Activity)) || ((Activity)context2).isFinishing() ) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Maps CommandPool error codes to a title and message. An unknown code falls to default
        // and still shows a dialog that has only the button.
        switch (errorCode) {
            case CommandPool.ShowAlertDialog_ServerError:
                builder.setTitle("網路延誤");
                builder.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
                break;
            case CommandPool.ShowAlertDialog_NetworkError:
            case CommandPool.GetQA_AddNew_Fail_NetworkError:
                builder.setTitle("網路問題");
                builder.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
                break;
            case CommandPool.showAlertDialog_notGetClinicHourTable:
                builder.setTitle("網路問題");
                builder.setMessage("尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case CommandPool.showAlertDialog_notGetRegisterListTable:
                builder.setTitle("網路延誤");
                builder.setMessage("尚未取得就診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case CommandPool.ShowAlertDialog_UnknownError:
            case CommandPool.GetQA_AddNew_Fail_Unknown:
                builder.setTitle("錯誤");
                builder.setMessage("發生異常，請稍候再試!!");
                break;
            case CommandPool.showNoNextPage:
                builder.setTitle("讀取完成");
                builder.setMessage("沒有下一頁了!!");
                break;
            default:
                break;
        }

        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Sender 999 makes the button report back through callBackFunctionReturn; any
                // other sender just closes the dialog.
                if( sender == 999 ) {
                    parentFunction.callBackFunctionReturn();
                }
            }
        });

        builder.show();
    }

    /**
     * Same guard and button behavior as the code-based overload, but the caller supplies the title
     * and message.
     */
    public void ShowAlertDialog(final String title, final String message, final int sender) {
        if ( !(context instanceof Activity) || ((Activity)context).isFinishing() ) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if( sender == 999 ) {
                    parentFunction.callBackFunctionReturn();
                }
            }
        });

        builder.show();
    }


    /**
     * Starts a named logging session on this Context; stopLog ends it.
     */
    public void startLog(final String name){

        FlurryHelper.startLoging(context, name);
    }

    public void stopLog(){

        FlurryHelper.stopLoging(context);
    }


    public void setParentID(final int _parentID)
    {
        parentID = _parentID;
    }

    public int getParentID()
    {
        return parentID;
    }

    public void setProjectType(final int _projectType)
    {
        projectType = _projectType;
    }

    public int getProjectType()
    {
        return projectType;
    }


    public void setGoToNextPage(final boolean _goToNextPage)
    {
        goToNextPage = _goToNextPage;
    }

    public void setCallService(final String _callService)
    {
        callService = _callService;
    }

    public String getCallService()
    {
        return callService;
    }

    public void setCallActivity(final String _callActivity)
    {
        callActivity = _callActivity;
    }

    public String getCallActivity()
    {
        return callActivity;
    }

    public void setWifiInfo(final NetworkInfo _wifiInfo)
    {
        wifiInfo = _wifiInfo;
    }

    public NetworkInfo getWifiInfo()
    {
        return wifiInfo;
    }

    public void setMobileInfo(final NetworkInfo _MobileInfo)
    {
        mobileInfo = _MobileInfo;
    }

    public NetworkInfo getMobileInfo()
    {
        return mobileInfo;
    }

    public boolean isGoToNextPage()
    {
        return goToNextPage;
    }

    /***********************************自訂功能函數*************************************/
    public static String htmlUnicodeToJavaUnicode(final String str ){

        // Decodes the first decimal character reference "&#n;" and recurses on the rest, so every
        // reference is replaced. Text without "&#" followed by ";" comes back unchanged. For
        // example, "a&#65;b" gives sPre "a", sCode "65" and sLast "b", and the result is "aAb". A
        // non-decimal code such as "&#x41;" makes Integer.parseInt throw NumberFormatException;
        // that call is outside the try, so the exception reaches the caller.
        final StringBuffer sbReturn = new StringBuffer();
        final int iStart = str.indexOf("&#"); //標記起始位置
        // The search for ";" starts after "&#", so a ";" earlier in the text is not taken as the
        // end.
        final int iEnd = str.indexOf(";", iStart + 2); //標記結束位置
        if( ( iStart < 0 ) || ( iEnd < 0 ) )
        {
            return sbReturn.append( str ).toString();
        }

        final String sPre = str.substring( 0, iStart ); //結果：前面的字串
        final String sLast = str.substring( iEnd + 1 ); //結果：後面的字串
        final String sCode = str.substring( iStart + 2, iEnd );
        //substring的陷阱：含頭不含尾

        String sTemp = Integer.toHexString( Integer.parseInt( sCode ) );

        // Pads to an even number of hex digits so the string splits into whole bytes. For example,
        // 256 gives "100", which is padded to "0100", the bytes 01 and 00.
        if( sTemp.length() % 2 != 0 ){
            sTemp = "0".concat( sTemp );
        }

        final int s = sTemp.length() / 2;
        // The code point's bytes go right-aligned into four bytes, which UTF-32 decodes
        // big-endian. For example, "&#20013;" gives 20013 = 0x4E2D, the bytes become 00 00 4E 2D,
        // and the result is "中"; "&#65;" gives 00 00 00 41, "A".
        final byte[] bytA = { 0x00, 0x00, 0x00, 0x00 };
        // j starts at 5 - s, so the s bytes land at indexes 4 - s through 3. For two bytes, j is 3
        // and the writes go to indexes 2 and 3.
        int i, j = 5 - s;

        for( i = 0; i < sTemp.length(); i += 2 ){
            bytA[ j - 1 ] =
                    (byte) Integer.parseInt( sTemp.substring( i, ( i + 2 ) ), 16 );
            j++;
        }

        // An exception here is caught and ignored; the method then returns whatever had been
        // appended before it.
        try {
            sbReturn.append(sPre).append( new String(bytA, java.nio.charset.Charset.forName("UTF-32")) ) //用遞迴解後面可能的編碼
                    .append( htmlUnicodeToJavaUnicode( sLast ) );
        }catch (Exception ex){}

        return sbReturn.toString();
    }
    /**
     * Runs System.gc, then, when doSomething is set, starts HospitalServices if isMyServiceRunning
     * finds no instance. It then tells the screen through callBackFunctionRestart and sends
     * CommandPool.keepAlive whether or not a start was needed. Returns true when that work ran and
     * false for the light constructor.
     */
    public boolean checkService(){
        System.gc();

        if( doSomething ) {
            final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!isMyServiceRunning(manager)) {

                final Intent startIntent = new Intent( context, HospitalServices.class);
                context.startService(startIntent);
                if (parentFunction != null) {
                    parentFunction.callBackFunctionRestart();
                }
            }
            sendMessageToService(CommandPool.keepAlive);
            return true;
        }

        return false;
    }

    public boolean isMyServiceRunning(final ActivityManager manager) {
        Boolean returnValue = false;
        // Scans every running service for the fully qualified HospitalServices class name. The
        // loop does not stop at the first match, but the result is the same.
        for (final ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices".equals(runningServiceInfo.service.getClassName())) {
                returnValue = true;
            }
        }
        return returnValue;
    }


    /**
     * Refreshes both cached network snapshots and returns true when either Wi-Fi or mobile data is
     * available; a null snapshot counts as unavailable.
     */
    public Boolean isNetworkON(){

        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

        return (wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable());
    }
    /**
     * Called when the owning screen is done, so the receiver stops delivering to it; the local
     * unregister runs first.
     */
    public void stopIntent(){
        LocalBroadcastManager.getInstance(context).unregisterReceiver( getMessageFromService );
        // The five-argument constructor registered the receiver on the Context, not locally.
        if (parentFunction != null) {
            context.unregisterReceiver( getMessageFromService );
        }
    }

    /**
     * send Message To Service
     * @param messageID
     */
    public void sendMessageToService(final int messageID)
    {
        // Sends the command as an int extra under "Intent.Flag", the same key that onReceive
        // reads. setPackage limits delivery to receivers in this app.
        nslog( String.valueOf( messageID ) );
        final Intent mgIntent = new Intent( getCallService() );
        mgIntent.setPackage(context.getPackageName());
        mgIntent.putExtra("Intent.Flag", messageID);
        context.sendBroadcast(mgIntent);
    }

    /**
     * Unlike the int overload, this logs nothing and adds no "Intent.Flag" extra; the Bundle's own
     * extras are sent as they are.
     */
    public void sendMessageToService(final Bundle bundle)
    {
        final Intent mgIntent = new Intent( getCallService() );
        mgIntent.setPackage(context.getPackageName());
        mgIntent.putExtras(bundle);
        context.sendBroadcast(mgIntent);
    }

    public void setScreenType(final int _screenType){
        screenType = _screenType;
    }

    public int getScreenType(){
        return screenType;
    }

    /**
     * Receives the service's broadcasts for the enclosing CommonFunction and forwards them to its
     * parentFunction, reading parentID from the enclosing instance.
     */
    public  class GetMessageFromService extends BroadcastReceiver {

        /**
         * Do when get message
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // The ID is read from "Intent.Flag", and getInt returns 0 when the key is absent.
            // Nothing is forwarded when parentFunction is null, which is the case after the
            // six-argument constructor.
            final Bundle bundle = intent.getExtras();
            final int messageID = bundle.getInt( "Intent.Flag" );

            nslog("Active get "+messageID );

            if (parentFunction == null) {
                return ;
            }

            // IDs in the first group reach any screen with the full Bundle. Most later cases
            // forward only when parentID matches one of the listed screens and otherwise drop the
            // message. IDs not listed fall to default and are passed as the bare int.
            switch (messageID) {
                case CommandPool.isDrugsBooking_finish:
                case CommandPool.GetPageIndex:
                case CommandPool.InspectionReport_GetPatientReportList_detail:
                case CommandPool.isGetStartOnlineBookingReader_Error:
                case CommandPool.isGetStartOnlineBookingReader_Finish:
                case CommandPool.isGetStartOnLineBookingReader_NoRecorder:
                case CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage:
                case CommandPool.isGetStartOnlineBookingCancel_Error:
                case CommandPool.isGetStartOnlineBookingCancel_Finish:
                case CommandPool.isGetStartOnlineBookingCancel_InternalError:
                case CommandPool.isDrugsBooking_ErrorMessage:
                case CommandPool.isDrugsBooking_GetDateList:
                case CommandPool.isDrugsBooking_GetDoctorList:
                case CommandPool.DrugsQuery_StartQuery_Finish:
                case CommandPool.DrugsQuery_StartQuery_False:
                case CommandPool.DrugsQuery_StartGetDetail_Finish:
                case CommandPool.GetQA_Finish:
                case CommandPool.GetQA_AddNew_Finish:
                case CommandPool.GetQA_AddNew_Get_VideoCode:
                case CommandPool.GetQADetail_Finish:
                case CommandPool.GetQA_Reply_Finish:
                case CommandPool.InspectionReport_login_Step2_Fail_WithErrorMessage:
                case CommandPool.InspectionReport_login_Step2_Fail_WithErrorMessageList:
                case CommandPool.InspectionReport_GetPatientReportList_Finish:
                case CommandPool.InspectionReport_GetPatientReportList_detail_Finish:
                case CommandPool.GetQA_AddNew_Fail:
                case CommandPool.GetQA_Reply_Fail:
                    if( parentFunction != null ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;

                case CommandPool.ServiceStopAndRestart:
                    if( parentFunction != null ){
                        parentFunction.callBackFunctionRestart();
                    }
                    break;

                // Clinic hour data goes only to the clinic hour list, main and remind setup
                // screens. For example, a screen whose parentID is
                // HospitalRegisterNewsServiceActivityID never sees it.
                case CommandPool.getClinicHourListData:
                    if( parentID == CommandPool.HospitalRegisterBookingClinicHourListActivityID || parentID == CommandPool.HospitalRegisterMainActivityID || parentID == CommandPool.HospitalRegisterRemindSetupActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                // Register list data is forwarded whatever the parentID.
                case CommandPool.getRegisterListData:
                    parentFunction.callBackFunction(bundle);
                    break;
                case CommandPool.getRemindListData:
                    if( parentID == CommandPool.HospitalRegisterRemindSetupActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                case CommandPool.getRegisterClinicList:
                    if( parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID || parentID == CommandPool.HospitalRegisterRemindSetupActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;

                case CommandPool.isGetNewsList_Finish:
                case CommandPool.GetNewsDetailBack:
                    if( parentID == CommandPool.HospitalRegisterNewsServiceActivityID || parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                // Next-page results pass only the page text stored under "Target News String",
                // through callBackFunctionNewsList.
                case CommandPool.GetNewsNextPage:
                    if( parentID == CommandPool.HospitalRegisterNewsServiceActivityID || parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID ){
                        parentFunction.callBackFunctionNewsList( bundle.getString( "Target News String" ) );
                    }
                    break;
                // The no-more-pages case passes just the ID, not the Bundle.
                case CommandPool.GetNewsNextPage_NoNewPage:
                    if( parentID == CommandPool.HospitalRegisterNewsServiceActivityID || parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID ){
                        parentFunction.callBackFunction(CommandPool.GetNewsNextPage_NoNewPage);
                    }
                    break;

                case CommandPool.isGetClassroomList_Finish:
                    if( parentID == CommandPool.HospitalRegisterClassRoomServiceActivityID || parentID == CommandPool.HospitalRegisterMainActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                case CommandPool.isGetBabyPictureList_Finish:
                case CommandPool.GetBabypageNextPage_finish:
                    if( parentID == CommandPool.HospitalRegisterBabyPictureServiceActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                case CommandPool.isGetStartOnlineBookingStep1_Error:
                case CommandPool.isGetStartOnlineBookingStep2_Error:
                case CommandPool.isGetStartOnlineBookingStep2_Finish:
                    if( parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID || parentID == CommandPool.HospitalRegisterBookingClinicRegisterDataInputActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                case CommandPool.isGetStartOnlineBookingStep1_Finish:
                    if( parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;

                case CommandPool.isGetInfoList_Finish:
                case CommandPool.GetInfoDetailBack:
                    if( parentID == CommandPool.HospitalRegisterInfoServiceActivityID || parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID ){
                        parentFunction.callBackFunction(bundle);
                    }
                    break;
                // Info pages reuse callBackFunctionNewsList, with the text stored under "Target
                // Info String".
                case CommandPool.GetInfoNextPage:
                    if( parentID == CommandPool.HospitalRegisterInfoServiceActivityID || parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID ){
                        parentFunction.callBackFunctionNewsList( bundle.getString( "Target Info String" ) );
                    }
                    break;
                case CommandPool.GetInfoNextPage_NoNewPage:
                    if( parentID == CommandPool.HospitalRegisterInfoServiceActivityID || parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID ){
                        parentFunction.callBackFunction(CommandPool.GetInfoNextPage_NoNewPage);
                    }
                    break;

                // Any other ID reaches the screen as an int, without the Bundle.
                default:
                    if( parentFunction != null ) {
                        parentFunction.callBackFunction(messageID);
                    }
                    nslog("Get from server " + messageID);
                    break;
            }
        }

    }

    public void LoadImageFromWeb(final String _url, final ImageView imageView, final int toWidth)
    {
        try
        {
            final String[] segments = _url.split("/");
            final StringBuilder newURL = new StringBuilder();
            for (int i = 0; i < segments.length; i++) {
                if( segments[i].getBytes().length == segments[i].length() ){
                    newURL.append( segments[i] );
                }else{
                    newURL.append(URLEncoder.encode(segments[i], "UTF-8"));
                }
                if( i < (segments.length - 1) ){
                    newURL.append("/");
                }
            }
            final URL url = new URL( com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(newURL.toString()) );
            final URLConnection connection = url.openConnection();
            // Only the connect timeout is set, to 3000 ms; reading uses the default timeout.
            connection.setConnectTimeout(3000);
            final HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            if( httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                nslog( newURL.toString() );
                final InputStream inputStream = httpURLConnection.getInputStream();
                // The whole body is buffered for decodeByteArray, which returns null for data it
                // cannot decode; the null check below handles that case.
                final byte[] bArray = getBytes(  inputStream );

                Bitmap bitmap = null;
                bitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
                inputStream.close();
                if( bitmap != null )
                {
                    imageView.setImageBitmap( getResizedBitmap( bitmap, toWidth ) );
                }
                else
                {
                    nslog("Decode error");
                }
            }

        } catch (final MalformedURLException e) {
            System.out.println(e);
            e.printStackTrace();
        }catch(final IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks into memory, stopping when read returns -1.
     * The caller closes the stream.
     */
    private byte[] getBytes(final InputStream inputStream) throws IOException {

        final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        while (true) {

            final int len = inputStream.read(buffer, 0, bufferSize);
            if( len == -1 ) {
                break;
            }
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Scales both axes by newWidth / width, which keeps the aspect ratio. For example, a 400x300
     * bitmap with newWidth 200 gives scale 0.5 and a 200x150 result. The float cast avoids integer
     * division, which would give 0 for any downscale.
     */
    public Bitmap getResizedBitmap(final Bitmap bm, final int newWidth) {
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        final float scaleWidth = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        final Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleWidth);

        // "RECREATE" THE NEW BITMAP
        System.gc();
        // The last argument, false, turns off bilinear filtering while scaling.
        return Bitmap.createBitmap( bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Downloads from the routed URL and shows the decoded stream without checking the response
     * code. If decodeStream returns null, the ImageView is cleared. A malformed URL returns before
     * any connection is made.
     */
    public void downloadFile(final String url, final ImageView imageView) {

        final URL newU;
        try {
            newU = new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(url));
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return ;
        }

        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) newU.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            final InputStream inputStream = urlConnection.getInputStream();
            imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));

        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same download and display as the two-argument overload, but also scans the response headers
     * and returns a Set-Cookie value.
     */
    public String downloadFile(final String url, final ImageView imageView, final String keyOfCookie) {

        String returnCookie = "";
        final URL newU;
        try {
            newU = new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(url));
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return "";
        }

        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) newU.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            final InputStream inputStream = urlConnection.getInputStream();
            for (int i = 0; i < urlConnection.getHeaderFields().size(); i++) {
                final String key = urlConnection.getHeaderFieldKey( i );
                final String info = urlConnection.getHeaderField( i );

                // The key is compared with "set-cookie" ignoring case, and the last match wins.
                // Index 0 is the status line with a null key, hence the null check. The method
                // returns "" on a bad URL and whatever was found so far on an I/O error.
                if( key != null && key.equalsIgnoreCase( "set-cookie" ) ) {
                    returnCookie = info;
                }
            }

            imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));

        } catch (final IOException e) {
            e.printStackTrace();
        }
        return returnCookie;
    }


    /**
     * Picks one of two names packed as "first#second", using the isSingleWeek captured at
     * construction. For example, "A#B" gives "A" in a single week and "B" otherwise; names without
     * "#" come back unchanged.
     */
    public String getDocNameByWeekIndex(final String docName){

        if( docName.indexOf("#") > -1 )
        {
            final String [] s = docName.split("#");
            if( isSingleWeek )
            {
                return s[0];
            }
            else
            {
                return s[1];
            }
        }

        return docName;
    }


    /**
     * Same split as the one-argument overload, but the week flag comes from this parameter, which
     * shadows the field.
     */
    public String getDocNameByWeekIndex(final String docName, final Boolean isSingleWeek){

        if( docName.indexOf("#") > -1 )
        {
            final String [] s = docName.split("#");
            if( isSingleWeek )
            {
                return s[0];
            }
            else
            {
                return s[1];
            }
        }

        return docName;
    }


    public String getTelePhoneNO(){
        return "(00)123-4567";
    }


    /**
     * Checks CALL_PHONE first and, without it, offers the app settings page instead of dialing.
     * With the permission, it asks for confirmation in a non-cancelable dialog and starts
     * ACTION_CALL with a fixed number only when the positive button is pressed.
     */
    public void callThePhone(){

        if ( ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
            showAlertDialogForSetting("權限不足", "很抱歉，您尚未賦予本App撥打電話的權限。\n在設定頁面開啟電話權限即可使用本功能，是否前往設定頁面?");
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否要撥打電話到範例診療中心?");
        builder.setCancelable(false);
        builder.setPositiveButton("是的",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:001234567"));
                        context.startActivity(callIntent);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });

        builder.create().show();

    }

    /**
     * Same flow as the no-argument version, except that the caller gives both the number and the
     * name shown in the prompt; "tel:" is prefixed to telephone as given.
     */
    public void callThePhone(final String telephone , final String title){ //電話號碼, 要撥打的人


        if ( ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("是否要撥打電話到" + title + "?");
            builder.setCancelable(false);
            builder.setPositiveButton("是的",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            final Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + telephone));

                            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE);
                            context.startActivity(callIntent);
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });

            builder.create().show();

        }else{
            showAlertDialogForSetting("權限不足", "很抱歉，您尚未賦予本App撥打電話的權限。\n在設定頁面開啟電話權限即可使用本功能，是否前往設定頁面?");
        }

    }



    /**
     * Shows a non-cancelable dialog whose positive button opens this app's details page in system
     * settings, built from the package name, where permissions can be granted. The negative button
     * only closes the dialog.
     */
    public void showAlertDialogForSetting(final String title , final String message){

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("我要前往",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);

                    }
                }
        );

        builder.setNegativeButton("下次在說",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                }
        );

        builder.setCancelable(false);
        builder.show();

    }


    /**
     * Parses with the default locale's NumberFormat and reports whether parsing consumed the whole
     * string. For example, "12.5" stops at index 4 of 4 (true), "12a" stops at 2 of 3 (false), and
     * an empty string stops at 0 of 0 (true). Grouping and decimal symbols follow the device
     * locale.
     */
    public boolean isNumeric(final String str) {
        final NumberFormat formatter = NumberFormat.getInstance();
        final ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    /**
     * Reads the serialized user from the private "UserInfo" preferences, where " " is the default
     * that marks a missing entry. A missing entry yields an empty UserInfo; otherwise the stored
     * text goes to the UserInfo(String) constructor. Pairs with writeUserInfo.
     */
    public UserInfo reloadUserInfo(){

        final SharedPreferences preferences = context.getSharedPreferences( "UserInfo", 0);
        final String info = preferences.getString( "user",  " " );
        if( !info.equals( " " ) ) {
            return new UserInfo( info );
        }
        return new UserInfo();
    }

    /**
     * Stores userInfo.toWriteString under the key that reloadUserInfo reads; commit writes
     * synchronously before returning.
     */
    public void writeUserInfo( final UserInfo userInfo ){

        final SharedPreferences preferences = context.getSharedPreferences( "UserInfo", 0);
        preferences.edit().putString( "user", userInfo.toWriteString() ).commit();
    }

    /**
     * @param compressedStr
     *            Base64 編碼的 gzip 壓縮字串
     * @return 解壓縮後的字串
     * @throws IOException
     */
    //解gizp 壓縮function
    public static String decompress(String compressedStr) throws IOException {
        // Decodes Base64, gunzips, and reads the text as UTF-8 line by line, appending "\n" after
        // each line. Line endings therefore become "\n", and any non-empty result ends with one:
        // "a\r\nb" comes back as "a\nb\n". Input that is not gzip throws IOException, and invalid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] compressed = Base64.decode(compressedStr, Base64.DEFAULT);
        final ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        final GZIPInputStream gis = new GZIPInputStream(bis);
        final BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
        final StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        br.close();
        gis.close();
        bis.close();
        return sb.toString();
    }
}
