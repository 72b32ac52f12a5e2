/*
 * Base activity for the app's screens, giving them shared navigation, a background idle timeout
 * and dialog helpers. Child screens are opened through startFMActivityForResult, and their result
 * codes decide whether the parent goes back to the menu or just closes. onUserLeaveHint stores the
 * time the app was left in the "Timer" preferences under "EnterBackground", and onResume compares
 * it with the current time. The timeout path leaves the timestamp in place, so each screen in the
 * back stack also times out as it resumes, until FunctionsSelecter clears it.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.hospital.register.CSHSD.FunctionsSelecter;
import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.R;

public class FMActivate extends AppCompatActivity {

    public static final String IsDefaultLogin = "IS for DefaultLogin";

    public Context context = this;
    protected ApplicationShare appShare ;
    private AlertDialog alertDialog;

    /**
     * Registered while the field is initialized, before the activity starts, as
     * registerForActivityResult requires; result codes other than the two checked here are
     * ignored.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Constant.Result_Finish) {
                            //判斷是否回到首頁
                            backToMenu();
                            //判斷是否回到最初的Activity
                        } else if(result.getResultCode() == Constant.Result_BackToLastPage) {
                            finish();
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Works only if the application class is ApplicationShare, otherwise the cast throws.
        appShare = (ApplicationShare) this.getApplication();
    }

    //登入狀態的發現是否回到前景，且如果已經超過某個時間，會退回到FunctionsSelecter
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences timerSP = context.getSharedPreferences("Timer", Context.MODE_PRIVATE);

        // The menu screen clears the timestamp, so reaching it ends the chain of timeouts.
        if(this instanceof FunctionsSelecter) {

            timerSP.edit().putLong("EnterBackground", 0).apply();

        } else {
            long startTime = timerSP.getLong("EnterBackground", 0);
            // A value of 0 means no background time is pending.
            if(startTime != 0) {

                long delta = System.currentTimeMillis() - startTime;
                // The limit is 300000 ms: leaving at time t and resuming at t + 301000 closes the
                // screen with Result_Finish.
                if(delta > 5 * 60 * 1000) {
                    setResult(Constant.Result_Finish);
                    finish();
                    // The timestamp is kept on purpose, so the screen resumed next also sees the
                    // expired time and closes too.
                    return;
                } else {
                    timerSP.edit().putLong("EnterBackground", 0).apply();
                }
            }

        }
    }

    public void returnToMenu(View view) {
        backToMenu();
    }

    /**
     * Subclasses may override this; the base version only closes the current screen.
     */
    protected void backToMenu(){
       finish();
    }



    //點選手機返回鍵或Home鍵會回到選單
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both go to backToMenu, and keyCode is swapped before super is called so
        // the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    //離開app時，對timer設定
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SharedPreferences timerSP = context.getSharedPreferences("Timer", Context.MODE_PRIVATE);
        long startTime = System.currentTimeMillis();
        timerSP.edit().putLong("EnterBackground", startTime).apply();
    }

    protected void NSLog(String info) {
        String tag = this.getClass().getSimpleName();
        Log.d(tag, info);
    }


    //-------------- 對話窗 -----------------
    protected void showAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("好的，我瞭解了" , null);
        builder.show();
    }
    protected void showAlertDialogAndReturn(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("好的，我瞭解了", (arg0, arg1) -> backToMenu());
        builder.show();
    }

    public interface Callback {
        void userSelect(boolean isPositive);
    }

    /**
     * Only a positive button is shown; callback may be null, in which case the press just closes
     * the dialog.
     */
    protected void showAlertDialog(String title, String msg, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("好的，我瞭解了" , (dialog, which) -> {
            if(callback != null)
            callback.userSelect(true);
        });
        builder.show();
    }

    /**
     * A null label leaves that button out; callback must not be null if either label is given.
     */
    protected void popupMessage(String title, String msg, String positiveString, String negativeString, final Callback callback) {

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(FMActivate.this, R.style.AlertDialogStyle);

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        if(positiveString != null)
            alertDialog.setPositiveButton(positiveString, (dialog, which) -> {
                callback.userSelect(true);
            });

        if(negativeString != null)
            alertDialog.setNegativeButton(negativeString, (dialog, which) -> {
                callback.userSelect(false);
            });

        alertDialog.show();
    }

    /**
     * Static so any Context can use it; the dialog cannot be cancelled by touching outside or
     * pressing back, only by picking an item or the neutral button.
     */
    public static void showItemsDialog(Context c, String title, String[] items, DialogInterface.OnClickListener clickListener) {

        new androidx.appcompat.app.AlertDialog.Builder(c)
                .setTitle(title)
                .setItems(items, clickListener)
                .setNeutralButton("取消", null)
                .setCancelable(false)
                .show();

    }

    /**
     * Shows a progress overlay and keeps it in alertDialog so hideCover can dismiss it; it is
     * cancelable, so back also closes it.
     */
    protected void showCover() {

        Log.d("Show Covery", this.getClass().getSimpleName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoveryStyle);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_progress, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
    protected void hideCover() {

        // Does nothing when no cover has been shown or it is already dismissed.
        if(alertDialog == null || !alertDialog.isShowing()) {return;}
        alertDialog.dismiss();

    }


    /** 収起「軟鍵盤」*/
    public static void hideSoftKeyboard(AppCompatActivity activity) {

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only acts while the input method is accepting text, and uses the window token of the
        // currently focused view.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
        }
    }

}
