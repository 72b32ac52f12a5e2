/*
 * Acts as the app-wide Application object: on start it hands the application context to Databall,
 * registers two activity lifecycle callbacks, builds the FCMHelper and GetMemo helpers and starts
 * a memo fetch. The nested callback tracks whether any activity is visible, and after a return
 * from the background it fetches memos again and clears getNewsList the first time MainMenu
 * starts. Static getters expose the application context and the saved token to other code, and
 * callThePhone wraps placing a call behind a confirmation dialog.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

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

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;

import java.util.Locale;

public class ApplicationShare extends Application implements GetInternetDataCallBack {
    private static Context context;
    public DrugsHelperV2 drugsHelper;
    public GetMemo getMemo;
    public FCMHelper fcmHelper;
    private static final String TAG = "ApplicationShare";
    public GetNewsList getNewsList;

    @Override
    public void onCreate() {
        super.onCreate();

        // Databall receives the context before any helper below is built.
        Databall.Share().setContext(getApplicationContext());
        registerActivityLifecycleCallbacks(new com.dradetor.hospital.register.CSHSD.Library.AppLifecycleCallback());
        context = getApplicationContext();
        // getAppContext and getToken read sApplication, so calling them before onCreate throws
        // NullPointerException.
        sApplication = this;
        fcmHelper = new  FCMHelper(this);
        getMemo = new GetMemo();
        getMemo.getData(null);
        // Registered last. Its counter starts at zero and isForeground starts true, so the first
        // launch does not trigger the memo refresh.
        registerActivityLifecycleCallbacks(new AppLifecycleCallback(this));
    }

    /**
     * Counts started minus stopped activities to detect leaving and returning to the foreground.
     */
    private static class AppLifecycleCallback implements ActivityLifecycleCallbacks {
        private int appCount = 0;
        private boolean isForeground = true;
        private boolean toMainView = false;

        private final ApplicationShare applicationShare;

        public AppLifecycleCallback(ApplicationShare applicationShare) {
            this.applicationShare = applicationShare;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override public void onActivityStarted(Activity activity) {
            appCount++;
            // Example: pressing home stops the last activity, so appCount drops from 1 to 0 and
            // isForeground becomes false. On the next start appCount is 1 again and toMainView is
            // set. If the activity that starts is not MainMenu, the flag stays set until a
            // MainMenu starts.
            if (!isForeground) {
                isForeground = true;
                toMainView = true;
            }
            if ((toMainView == true) && (activity instanceof MainMenu)) {
                toMainView = false;
                // getMemo may be null here if other code cleared it, so it is rebuilt before the
                // fetch.
                if (applicationShare.getMemo == null) {
                    applicationShare.getMemo = new GetMemo();
                }
                applicationShare.getMemo.getData(null);
                applicationShare.getNewsList = null;
            }
        }

        @Override public void onActivityResumed(Activity activity) {}

        @Override public void onActivityPaused(Activity activity) {}

        @Override public void onActivityStopped(Activity activity) {
            appCount--;
            // Zero means every started activity has stopped.
            if (appCount == 0) {
                isForeground = false;
            }
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override public void onActivityDestroyed(Activity activity) {}
    }

    private static Application sApplication;
    public static Context getAppContext(){
        return sApplication.getApplicationContext();
    }

    /**
     * Mode 0 is MODE_PRIVATE. When no token is stored, this returns the four-letter string "null",
     * not a Java null.
     */
    public static String getToken(){
        SharedPreferences filePlst = getAppContext().getSharedPreferences("RemindPlst", 0);
        return filePlst.getString("token", "null");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NSLog(this.getClass().getSimpleName() + " onTerminate");
    }

    public void NSLog(String message) {
        Log.d("aa", message);
    }
    /**
     * The context builds both dialogs and starts the call intent, so it must be able to show a
     * window, such as an Activity.
     */
    public void callThePhone(final Context context, final String telephone , String title){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            //已經有權限
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            builder.setMessage("是否要撥打電話到" + title + "?");
            builder.setCancelable(false);
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL places the call directly, without opening the dialer, so it
                    // relies on the permission checked above.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telephone));
                    ActivityCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            // Without the permission nothing is requested. The user is only told where in the
            // system settings to enable it, with the app's name filled into the message.
            String appName = getString(R.string.app_name);
            String mess = String.format(Locale.TAIWAN,"很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"%s\"->權限，開啟電話權限即可使用本功能",appName);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            builder.setMessage(mess);
            builder.setPositiveButton("好的，我瞭解了", null);
            builder.show();

        }

    }

    public void getMessageFromSubClass(int n) {
    }
    public void getMessageFromSubClassByBundle(Bundle bundle) {
    }

}
