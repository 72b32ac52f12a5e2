/*
 * Application subclass that prepares shared state when the process starts and offers app-wide
 * helpers. onCreate gives Databall the application context, registers two lifecycle listeners,
 * creates FCMHelper and starts a GetMemo load. The top-level listener logs events and tracks the
 * current activity. The nested listener detects a return from the background and reloads memos
 * once MainMenu starts. Static getters expose the application context and a stored token, and
 * callThePhone confirms and places a call only when the CALL_PHONE permission is granted.
 */
package com.dradetor.hospital.register.CSHSD.Library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradetor.hospital.register.CSHSD.Library.Common.FCMHelper;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.subfunction.DrugsHelperV2;
import com.dradetor.mobile.register.common.libary.subfunction.GetMemo;
import com.dradetor.mobile.register.common.libary.subfunction.GetNewsList;

import java.util.Locale;

public class ApplicationShare extends android.app.Application implements GetInternetDataCallBack{

    public FCMHelper fcmHelper;
    private static final String TAG="ApplicationShare";
    private static Context context;
    /**
     * Set in onCreate; getAppContext dereferences it, so calling that before onCreate throws
     * NullPointerException.
     */
    private static Application sApplication;
    public DrugsHelperV2 drugsHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so Databall loads its settings and reminders, through reset, before any
        // activity callback reaches Databall.
        Databall.Share().setContext(getApplicationContext());
        // The fully qualified name picks the top-level logging listener, not the nested class of
        // the same simple name registered below.
        registerActivityLifecycleCallbacks(new com.dradetor.hospital.register.CSHSD.Library.AppLifecycleCallback());
        context = getApplicationContext();
        sApplication = this;
        fcmHelper = new FCMHelper(this);
        getMemo = new GetMemo();
        // First memo load at process start; the nested listener repeats it on each return to
        // MainMenu from the background.
        getMemo.getData(null);
        // Receives this instance so it can replace getMemo and clear getNewsList.
        registerActivityLifecycleCallbacks(new AppLifecycleCallback(this));

    }



    public static Context getAppContext() {
        return sApplication.getApplicationContext();
    }


    /**
     * Reads "token" from the "RemindPlst" preferences and returns the string "null", not Java
     * null, when it is absent, so callers must compare against that string to detect a missing
     * token.
     */
    public static String getToken() {
        SharedPreferences pref = getAppContext().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        return pref.getString("token", "null");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NSLog(this.getClass().getSimpleName()+" onTerminate");
    }



    /**
     * Debug-level log under the fixed tag "aa".
     */
    public void NSLog(String str) {
        Log.d("aa",str);
    }


    /**
     * Shows a confirmation dialog only if CALL_PHONE is already granted; confirming dials
     * telephone with ACTION_CALL. Otherwise it shows instructions for enabling the permission and
     * never requests it. The context builds the dialog, so it should be an Activity.
     */
    public void callThePhone(final Context context,final String telephone, String name) {
        //如果已經有“CALL_PHONE”的權限 ( PERMISSION_GRANTED )

        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ) {

            //建置含有[是的、取消]按鈕的警告選項視窗
            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(context,R.style.AlertDialogStyle);
            alertDialog.setMessage( "是否要撥打電話到" + name + "?");
            // Back and outside taps cannot dismiss the dialog, so only the two buttons close it.
            alertDialog.setCancelable(false);
            //當點下 [是的] 按鈕所觸發的事件
            alertDialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    //組成撥號用的 "tel:" Uri
                    Uri uri = Uri.parse("tel:"+telephone);
                    //設定intent的動作為CALL
                    Intent myIntent = new Intent(Intent.ACTION_CALL, uri);
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    //執行intent的動作

                    context.startActivity(myIntent);
                }
            });
            //當點下 [取消] 按鈕所觸發的事件
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                // An empty handler still closes the dialog, because AlertDialog dismisses after
                // any button click.
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    //取消...什麼都不做，將alertDialog關閉...
                }
            });
            //建立並呼叫出警告選項視窗
            alertDialog.create().show();

        } else {
            // %s is filled with the app_name string so the user can find this app in system
            // settings.
            String message= String.format(Locale.TAIWAN,"很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"%s\"->權限，開啟電話權限即可使用本功能",getString(R.string.app_name));

            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(context,R.style.AlertDialogStyle);

            alertDialog.setMessage( message);
            alertDialog.setPositiveButton("好的，我瞭解了",null);
            alertDialog.show();
        }
    }



    /**
     * Shared with the nested listener, which sets this field to null on each return to MainMenu
     * from the background.
     */
    public GetNewsList getNewsList;
    /**
     * Created in onCreate and recreated by the nested listener if it is null.
     */
    public GetMemo getMemo;



    @Override
    public void getMessageFromSubClass(int newsID) {
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle message) {

    }

    public interface Callback{
        void loadPictureFinish(boolean isFinish);
    }

    /**
     * Tracks foreground state with its own start/stop count. When the count falls to 0 the app
     * counts as backgrounded. The next start sets toMainView, and the memo reload waits until a
     * MainMenu starts, even if other activities start first.
     */
    private static class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        /**
         * Starts true so the first launch does not trigger a reload; onCreate already loaded
         * memos.
         */
        private boolean isForeground = true;
        private boolean toMainView = false;

        private final ApplicationShare applicationShare;

        public AppLifecycleCallback(ApplicationShare applicationShare) {
            this.applicationShare = applicationShare;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The count rises before the check; on return from the background it goes 0 to 1 while
            // isForeground is still false.
            appCount++;
            if (!isForeground) {
                isForeground = true;
                toMainView = true;
            }
            if(toMainView){
                if(activity instanceof MainMenu){
                    toMainView = false;
                    if(this.applicationShare.getMemo == null){
                        this.applicationShare.getMemo = new GetMemo();
                    }
                    this.applicationShare.getMemo.getData(null);
                    this.applicationShare.getNewsList = null;
                }
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        /**
         * Independent of the top-level listener's counter, since both listeners receive the same
         * events separately.
         */
        private int appCount = 0;
        @Override
        public void onActivityStopped(Activity activity) {
            appCount--;
            // Only a stop that leaves no started activity marks the background; in an A-to-B
            // switch B has already started, so the count goes 2 to 1.
            if (appCount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
