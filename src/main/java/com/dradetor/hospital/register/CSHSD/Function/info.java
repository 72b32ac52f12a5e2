/*
 * Shows an about screen with the installed app version, a button that opens a fixed web page in
 * whatever app handles ACTION_VIEW, and a return button. The return button and the back and home
 * keys both start MainMenu and finish this activity. A restart callback does the same and also
 * marks the helper as moving to a next page, which makes onStop send stopService. The other
 * lifecycle hooks start logging and check or stop the background service through a CommonFunction
 * helper.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class info extends CommonFunctionCallBackActivity {
    private CommonFunction cf;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before any content is added, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        setContentView(R.layout.info);

        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInfoActivityID, CommandPool.HospitalID);

        Button infoBtm = (Button) findViewById(R.id.infoBtm);
        infoBtm.setOnClickListener(gotoFacebook);

        ImageButton retBtn = (ImageButton) findViewById(R.id.ret);
        retBtn.setOnClickListener(returnToLastPage);

        showVersion();
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags. If the lookup fails, the TextView
     * keeps its layout text. For a versionName of "2.1" the label reads "Ver:2.1".
     */
    private void showVersion() {
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        PackageManager pm = getPackageManager();
        String pkgName = getPackageName();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo == null) {
            return;
        }
        tvVersion.setText("Ver:" + packInfo.versionName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause sends stopService every time, and onStop adds a second send only when the helper
        // is marked as going to a next page.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the redirect to MainMenu, the key code is swapped for KEYCODE_0 so the default
        // back handling does not act on it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only writes a log line through the helper.
     */
    public void getDataFromcf() {
        cf.nslog("Get it");
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private final View.OnClickListener gotoFacebook = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hands the address to any app that can view it, so this activity stays open
            // underneath.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/examplemobile"));
            startActivity(i);
        }
    };

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * After the base restart handling, this goes to MainMenu and flags the helper so onStop sends
     * stopService. The null check covers a callback that arrives while cf is unset.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        this.finish();
    }

}
