/*
 * Shows the logged-in member's news list and offers logout, account update and password change,
 * all through the shared `Databall` member helper. The password change starts with biometric
 * authentication when `isHaveBio` is true, otherwise with a local check of the old password; both
 * lead to a two-field new-password dialog and then `startChangePwd`, which sends the request
 * behind a cover and shows the server message. The lifecycle hooks pair `CommonFunction`
 * keep-alive, stop-service and logging calls. Back and home keys leave for `MainMenu` instead of
 * returning to the caller.
 */
package com.dradetor.hospital.register.CSHSD.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dradetor.hospital.register.CSHSD.Library.Common.Constant;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItemNews;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsList extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    private ListView base;
    private ImageButton  changePwdButton;
    private ArrayList<UserItemNews> showDataList;
    private MyCustomAdapter myCustomAdapter;
    /**
     * `prompt` and `biometricPrompt` stay null until `initBioCheck` runs. The change-password
     * click calls it right before `authenticate`, so both are rebuilt on every tap.
     */
    BiometricPrompt.PromptInfo prompt;
    BiometricPrompt biometricPrompt;
    BiometricManager manager;
    /**
     * Read once in `onCreate`. A biometric enrolment change while this page is open is not seen
     * until the page is recreated.
     */
    private boolean isHaveBio = false;
    /**
     * Only read by `onKeyDown`. While it is null, back and home always go through
     * `returnSelectPage`.
     */
    private ProgressDialog progressDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because the keep-alive message and every lifecycle hook below use `cf`.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);

        setContentView(R.layout.member_list);

        ImageButton retBtn = findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        base = findViewById(R.id.base);
        base.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NSLog(String.valueOf(position));
            }
        });

        TextView memberNameTextView = findViewById(R.id.memberNameTextView);
        // Assumes a user is logged in: `getLoginUserItem()` is dereferenced without a null check.
        memberNameTextView.setText(Databall.Share().memberHelper.getLoginUserItem().getName());
        isHaveBio = Databall.Share().memberHelper.isHaveBio(this);
        ImageButton logoutButton = findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Databall.Share().memberHelper.logout();
                // When `getMemberLoginLock()` is 1, the `Login` screen is also started. In every
                // case the page then returns `RESULT_OK` with `result_text` true and finishes.
                if (Databall.Share().getMemoList.memoItem.getMemberLoginLock() == 1){
                    Intent intent = new Intent();
                    intent.setClass(context, Login.class);
                    startActivity(intent);
                }
                Intent intent = new Intent();
                intent.putExtra("result_text", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        ImageButton updateAccountButton = findViewById(R.id.updateAccountButton);
        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, Account.class);
                // The extra key contains spaces and is passed exactly as written, so the receiving
                // activity must read the identical string.
                intent.putExtra("is Create Account", false);
                startFMActivityForResult.launch(intent);
            }
        });
        changePwdButton = findViewById(R.id.changePwdButton);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHaveBio){
                    initBioCheck();
                    biometricPrompt.authenticate(prompt);
                }
                else {
                    inputOldPassword();
                }
            }
        });
        // The adapter's `getView` reads this field directly rather than calling `getItem`. This
        // field and the list handed to the adapter must therefore stay the same object.
        showDataList = Databall.Share().memberHelper.getNews();
        reloadData();
    }
    /**
     * Builds a fresh adapter over whatever `showDataList` currently holds. Call it again after
     * replacing the list so the view and the field agree.
     */
    public void reloadData(){
        myCustomAdapter = new MyCustomAdapter(
                this,
                R.layout.member_news_cell,
                showDataList
        );

        base.setAdapter(myCustomAdapter);
    }

    /**
     * Registered as a field initializer so it exists before the activity is started, which the
     * Activity Result API requires. Both `Result_Finish` and `Result_BackToLastPage` close this
     * page too; any other result code leaves it open.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Constant.Result_Finish) {
            PushNewsList.this.finish();
        } else if (result.getResultCode() == Constant.Result_BackToLastPage) {
            PushNewsList.this.finish();
        }
    });


    private void inputOldPassword(){
        // The entered value is compared locally with the password stored on the logged-in user
        // item; no server call happens at this step. The 10 passed here matches the new-password
        // length limit below.
        InputHelper.inputText(context, changePwdButton, "請輸入原登入密碼", 10, new InputHelper.ImageButtonCallback() {
            @Override
            public void inputCompletion(ImageButton sender, String value) {
                if (value.equals(Databall.Share().memberHelper.getLoginUserItem().getPwd())){
                    inputNewPassword();
                }else{
                    // On a mismatch only an OK button is shown and its callback does nothing, so
                    // the user must tap the change-password button again to retry.
                    popupMessage(
                            "輸入錯誤",
                            "原密碼輸入錯誤。",
                            "確定",
                            null,
                            new FMActivate.Callback() {
                                @Override
                                public void userSelect(boolean select) {

                                }
                            });
                }
            }
        });
    }
    private void inputNewPassword(){
        // New passwords are capped at 10 characters, the same limit applied when entering the old
        // password.
        InputFilter[] filter = new InputFilter[] { new  InputFilter.LengthFilter( 10 )};
        InputHelper.inputTwoDataDialog(context, changePwdButton, 1, filter, "新密碼", "再次輸入新密碼", new InputHelper.ImageButtonTwoInputCallback() {
            @Override
            public void inputCompletion(ImageButton sender, String value1, String value2) {
                // When the two entries differ, an alert is shown and no request is sent. For
                // example, "abc1" and "abc2" stop here.
                if (!value1.equals(value2)) {
                    ShowAlertDialog("輸入錯誤", "兩次輸入密碼不相同。");
                    return;
                }
                //開始進行變更密碼註冊動作
                startChangePwd(value1);
            }
        });
    }
    /**
     * Inflates a new cell on every call and ignores `convertView`, so rows are never recycled.
     */
    public class MyCustomAdapter extends ArrayAdapter<UserItemNews> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<UserItemNews> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();
            UserItemNews userItemNews = showDataList.get(position);
            View view = layoutInflater.inflate(R.layout.member_news_cell, parent, false);
            TextView memoTextView = (TextView)view.findViewById(R.id.memoTextView);
            memoTextView.setText(userItemNews.getMessage());

            TextView dateTextView = (TextView)view.findViewById(R.id.dateTextView);
            dateTextView.setText(userItemNews.getDate());
            return view;
        }
    }

    /**
     * The negative button text is required by `PromptInfo.Builder` when device credentials are not
     * allowed. Tapping it arrives as `ERROR_NEGATIVE_BUTTON` in `onAuthenticationError`.
     */
    public void initBioCheck(){
        prompt = new  BiometricPrompt.PromptInfo.Builder()
                .setTitle( "指紋辨識")
                .setSubtitle( "請使用掃描器進行認證")
                .setNegativeButtonText( "取消認證")
                .build();

        biometricPrompt = new BiometricPrompt(PushNewsList.this,
                ContextCompat.getMainExecutor( context),  new  BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull  CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                NSLog(errorCode + " " + errString);
                // No hardware, a cancel or negative-button tap, or no enrolled biometrics all fall
                // back to typing the old password. Any other error code only shows a toast and
                // ends the flow.
                if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS){
                    inputOldPassword();
                }
                else{
                    Toast.makeText(getApplicationContext(),
                            "驗證失敗: Code=" +errorCode + ", " + errString,  Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull  BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // A successful scan skips the old-password check and goes straight to the
                // new-password dialog.
                inputNewPassword();


            }

            // Called for a single unrecognised attempt. The system prompt stays open so the user
            // can try again.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "驗證失敗",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void startChangePwd(String newPassword){
        // Shown before the request. Only the `DidFinish` callback hides it again.
        showCover("", "");
        try {
            JSONObject parameter = new JSONObject();
            parameter.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
            // The argument 1 is passed to `getBirthday` unchanged; the format it selects is
            // decided by the user item.
            parameter.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
            // The current password is sent from the stored user item, not from what the user
            // typed, which also covers the biometric path where no old password was entered.
            parameter.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
            parameter.put("newpassword", newPassword);

            Databall.Share().memberHelper.changePassword(parameter, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean status, String msg) {
                    // The helper callback may arrive off the main thread, so dialog and cover
                    // changes are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            // `status` is not checked; the server message is shown in the same way
                            // for success and failure.
                            ShowAlertDialog("", msg);
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //Activity刚开始显示在前台，执行
    @Override
    protected void onStart() {
        super.onStart();
        // Logging is started here and again in `onResume`. `onStop` is the matching point that
        // stops it.
        cf.startLog(com.dradetor.mobile.register.common.libary.CommandList.FlurryID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(com.dradetor.mobile.register.common.libary.CommandList.FlurryID);
    }

    //当下一个Activity显示在前台，执行
    @Override
    protected void onPause() {
        // A stop request is sent on every pause. `onCreate` sends keep-alive only once, and
        // `onResume` only calls `checkService`.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    //当另一个Activity显示在前台，而此Activity隐藏，执行
    @Override
    protected void onStop() {
        super.onStop();
        // A second stop message is sent only when `isGoToNextPage` reports true.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    // Back dismisses a showing progress dialog; otherwise back/home return to the main menu
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After navigating away, `key` becomes `KEYCODE_0` so the superclass does not also treat
        // the press as back. A back press that only dismisses the dialog is passed on unchanged.
        int key = keyCode;
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if ((keyCode == KeyEvent.KEYCODE_BACK)
                    || (keyCode == KeyEvent.KEYCODE_HOME)) {
                returnSelectPage();
                key = KeyEvent.KEYCODE_0;
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    || (keyCode == KeyEvent.KEYCODE_HOME)) {
                returnSelectPage();
                key = KeyEvent.KEYCODE_0;
            }

        }
        return super.onKeyDown(key, event);
    }

    /**
     * Opens `MainMenu` as a new activity and closes this one, rather than returning a result to
     * whichever page opened it.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        this.finish();
    }
    private void ShowAlertDialog(String title, String message) {
        // Skips the dialog when the activity is finishing; showing a window on a finishing
        // activity can throw or leak that window. `context` comes from the superclass.
        if (context instanceof Activity && !((Activity) context).isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("好的，我瞭解了", null);
            builder.show();
        }
    }
    /**
     * A null button title leaves that button out. `cal` receives true for the positive button and
     * false for the negative, so it must be non-null whenever either title is given.
     */
    protected void popupMessage(String title, String message, String pTitle, String nTitle, FMActivate.Callback cal) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(PushNewsList.this, R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        if (pTitle != null) {
            alertDialogBuilder.setPositiveButton(pTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cal.userSelect(true);
                }
            });
        }
        if (nTitle != null) {
            alertDialogBuilder.setNegativeButton(nTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cal.userSelect(false);
                }
            });
        }
        alertDialogBuilder.show();
    }
    /**
     * Writes a debug log line tagged with the runtime class's simple name, so subclasses log under
     * their own names.
     */
    protected void NSLog(String msg) {
        Log.d(this.getClass().getSimpleName(), msg);
    }
}
