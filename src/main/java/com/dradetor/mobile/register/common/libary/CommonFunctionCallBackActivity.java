/*
 * Gives subclasses do-nothing versions of every CommonFunctionCallBack method, so each screen
 * overrides only the callbacks it uses, plus shared dialog and status-bar helpers. onCreate stores
 * the application object as ApplicationShare and then queues setStatusBarTextColor on the decor
 * view. showCover and hideCover share the single parentProgressDialog field. showAlertDialog shows
 * a one-button alert that reports a positive choice to an optional FMActivate.Callback.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.common.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.util.ArrayList;

public class CommonFunctionCallBackActivity extends AppCompatActivity
        implements CommonFunctionCallBack {
    /**
     * Holds at most one progress dialog: showCover replaces it, and hideCover sets it back to
     * null.
     */
    protected ProgressDialog parentProgressDialog;

    protected ApplicationShare share;
    /**
     * Set to the activity itself, so the instanceof test in showAlertDialog always passes and only
     * isFinishing can stop the alert.
     */
    protected final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the app's Application class is
        // ApplicationShare.
        share = ( ApplicationShare )getApplication();

        View decorView = getWindow().getDecorView();
        // Posting runs the status-bar change after onCreate returns, on the UI thread, once the
        // window has been set up.
        decorView.post(this::setStatusBarTextColor);
    }

    /**
     * Every callback below is an empty default that a subclass overrides when it needs that
     * result.
     */
    @Override
    public void callBackFunction(String strSelectItem) {

    }

    @Override
    public void callBackFunction(int messageID) {

    }

    @Override
    public void callBackFunction(Bundle bundle) {

    }

    @Override
    public void callBackFunctionRestart() {
    }

    @Override
    public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> registerClinichList, int iDays, int iYear, int iMonth, int iDay) {

    }
    @Override
    public void callBackFunctionArrayListString(ArrayList<String> strList) {

    }

    @Override
    public void callBackFunctionRegister(ArrayList<RegisterItem> registerList) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    @Override
    public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> listRestHour) {
    }

    @Override
    public void callBackFunctionNewsList(String strJSONNewsList) {
    }
    @Override
    public void callBackFunction(ArrayList<ClinichHourList> clinicList) {

    }

    /**
     * An empty hook that subclasses may override.
     */
    public void getMessageFromSubClass(int messageID) {

    }
    protected void showCover(String strTitle, String strMessage){
        // Closing any visible dialog first stops a second call from leaving an earlier dialog on
        // screen with no reference to it.
        hideCover();
        // Indeterminate and cancelable, so the back key can close it, but the next line stops taps
        // outside it from doing so.
        parentProgressDialog = ProgressDialog.show(context, strTitle, strMessage, true, true);
        parentProgressDialog.setCanceledOnTouchOutside(false);
    }
    protected void hideCover(){
        if (parentProgressDialog != null && parentProgressDialog.isShowing()) {
            parentProgressDialog.dismiss();
            // The field is cleared only when the dialog is showing, so a dialog already closed
            // with back stays referenced until the next showCover replaces it.
            parentProgressDialog = null;
        }
    }
    protected void showAlertDialog(String Title, String Msg, final FMActivate.Callback callback){
        // Nothing is shown for an activity that is already finishing.
        if(!(this.context instanceof Activity) || ((Activity)this.context).isFinishing())
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonFunctionCallBackActivity.this, R.style.AlertDialogStyle);
        builder.setTitle(Title);
        builder.setMessage(Msg);
        builder.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is optional, and it only ever gets true because the dialog has just
                // one button.
                if(callback != null)
                {
                    callback.userSelect(true);
                }
            }
        });
        builder.show();
    }

    /**
     * Both branches turn off the light-status-bar appearance, so status bar icons are drawn light.
     * API 30 and up pass a value of 0 with that mask to the insets controller. Older versions
     * clear the same bit in the decor view's system UI flags.
     */
    protected void setStatusBarTextColor() {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Clears only the light-status-bar bit and leaves the other visibility flags
            // unchanged.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }
}
