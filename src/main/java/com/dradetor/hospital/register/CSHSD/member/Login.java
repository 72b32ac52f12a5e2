/*
 * Runs the member login screen, where the user enters an ID number, a birthday, a password and a
 * remember-password choice in a ListView backed by InputAdapter. The rows live in
 * inputFieldElements, which the adapter callbacks, the birthday picker, the saved-user prefill and
 * the login button all write, and which the login, forgot-password and create-account actions read
 * by fixed index. Login builds a JSON request for memberHelper.verification and, on success,
 * stores a UserInfo in SharedPreferences before opening MainActivity. When saved users exist, a
 * dialog offers to prefill from one of them, and a biometric prompt can gate the stored password.
 */
package com.dradetor.hospital.register.CSHSD.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dradetor.hospital.register.CSHSD.Library.Common.Constant;
import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputAdapter;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputFieldElement;
import com.dradetor.hospital.register.CSHSD.MainActivity;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends CommonFunctionCallBackActivity {
    /**
     * Key of a boolean Intent extra; onCreate calls changeReturnBtn when it is true.
     */
    public final static String IsDefaultLogin = "IS for DefaultLogin";
    private CommonFunction cf;
    private ArrayList<InputFieldElement> inputFieldElements;
    private InputAdapter myCustomAdapter;
    private ListView base;
    /**
     * Filled only inside the successful verification callback, then serialized into the "UserInfo"
     * preferences.
     */
    private UserInfo newUserInfo;
    /**
     * Saved user picked in askUserName or selectUserInfo. initUserInfo and the biometric success
     * callback both read it, so it must be set before biometricPrompt.authenticate is called.
     */
    private UserItem saveUserItem;
    private BiometricManager manager;
    /**
     * Must be assigned before createData runs, because it becomes the title of the
     * remember-password row; it is also passed on to Account.
     */
    private String rememberPwdMessage;
    /**
     * True only on the branch that also calls initBio, so prompt and biometricPrompt are non-null
     * exactly when this is true; initUserInfo checks it before authenticating.
     */
    private boolean isHaveBio = false;
    private BiometricPrompt.PromptInfo prompt;
    private BiometricPrompt biometricPrompt;
    private ProgressDialog progressDialog = null;
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires. Account's result is handled here.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A Result_Finish result closes the login screen.
                        if(result.getResultCode() == Constant.Result_Finish)
                        {
                            finish();
                        }
                        if(result.getResultCode() == Activity.RESULT_OK)
                        {
                            // After a RESULT_OK return, the default-user dialog is offered again
                            // when saved users now exist.
                            if(Databall.Share().setupItem.getUserItems().size() > 0)
                            {
                                askUserName();
                            }

                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 啟動 CommonFunction
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        setContentView(R.layout.member_login);
        // An already logged-in member is sent to MainMenu. finish() only schedules the close, so
        // the rest of onCreate still runs and the layout is still built.
        if(Databall.Share().memberHelper.isLogin())
        {
            Intent intentForVisitCheck = new Intent();
            intentForVisitCheck.setClass(Login.this, MainMenu.class);
            startActivity(intentForVisitCheck);
            finish();
        }
        Bundle extras = getIntent().getExtras();
        newUserInfo = new UserInfo();
        if(extras != null)
        {
            boolean isDefaultLogin = getIntent().getBooleanExtra(IsDefaultLogin, false);
            if(isDefaultLogin)
            {
                changeReturnBtn();
            }
        }
        manager = BiometricManager.from(context);
        // 判斷是否有指紋功能
        if(Databall.Share().memberHelper.isHaveBio(Login.this)) {
            rememberPwdMessage = "記住我的密碼並開啟生物辨識(指紋/臉部辨識)功能";
            isHaveBio = true;
            initBio();

        } else {
            rememberPwdMessage = "記住我的密碼";
        }
        // Runs after rememberPwdMessage is set, since the fourth row's title is taken from it.
        inputFieldElements = createData();
        base = (ListView) findViewById(R.id.base);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell, inputFieldElements);
        int[] imageArray = {R.mipmap.join_20_01, R.mipmap.join_20_02, R.mipmap.join_20_03, R.drawable.clear};
        InputAdapter.ValueCallback valueCallback = new InputAdapter.ValueCallback() {

            @Override
            public void inputValueDidFinish(int position, String value) {
                // Stores the edited value at the row's position. Positions follow createData: 0
                // ID, 1 birthday, 2 password, 3 remember flag.
                inputFieldElements.get(position).setValue(value);
            }
        };
        InputAdapter.EventCallback eventCallback = new InputAdapter.EventCallback() {
            @Override
            public void buttonClick(int position) {
                // A row button opens the birthday picker for that row.
                afterGetButtonEventBack(position);
            }
        };
        myCustomAdapter.initCustom(imageArray, valueCallback, eventCallback);
        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        ImageButton login = (ImageButton) findViewById(R.id.loginButton);
        login.setOnClickListener(loginListener);
        ImageButton createMember = (ImageButton) findViewById(R.id.createMemberButton);
        createMember.setOnClickListener(createAccountListener);
        ImageButton forgetPwd = (ImageButton) findViewById(R.id.forgetPwdButton);
        forgetPwd.setOnClickListener(forgetPwdListener);
        changeReturnBtn();
        // At startup, saved users trigger the offer to log in as a default user.
        if(Databall.Share().setupItem.getUserItems().size() > 0)
        {
            askUserName();
        }


    }

    /**
     * Builds the rows in a fixed order that other methods address by index: 0 ID, 1 birthday, 2
     * password, 3 remember flag, followed by a default-constructed element and a help row whose
     * text comes from the memo data. Reordering these rows would break startLogin,
     * forgetPwdListener, initUserInfo and createAccountListener. Row 3 starts as "true", so
     * remembering is on by default.
     */
    private ArrayList<InputFieldElement> createData() {
        ArrayList<InputFieldElement> element = new ArrayList<>();
        InputFieldElement IDCard = new InputFieldElement("身分證字號", "", "", 0, 0, 0, 10, 0, 0);
        element.add(IDCard);
        InputFieldElement birthday = new InputFieldElement("出生日期", "", "", 1, 0, 1, 10, 0, 0);
        element.add(birthday);
        InputFieldElement pwd = new InputFieldElement("密碼", "", "", 4, 0, 2, 10, 0, 0);
        element.add(pwd);
        InputFieldElement rememberPwd = new InputFieldElement(rememberPwdMessage, "true", "", 3, 0, 3, 10, 1, 0);
        element.add(rememberPwd);
        InputFieldElement line = new InputFieldElement();
        element.add(line);
        InputFieldElement help = new InputFieldElement(Databall.Share().getMemoList.memoItem.getMember_logingmemo(), "", "", 2, 1, 3, 10, 1, 0);
        element.add(help);

        return element;
    }

    /**
     * Makes the return button open MainMenu and close this screen.
     */
    private void changeReturnBtn() {
        ImageButton btn = (ImageButton) findViewById(R.id.retBtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intentForVisitCheck = new Intent();
                intentForVisitCheck.setClass(Login.this, MainMenu.class);
                startActivity(intentForVisitCheck);
                finish();
            }
        });
    }

    /**
     * Opens the Taiwan birthday picker seeded with the row's current value. The returned
     * chineseDate string is stored and later converted by DateHelper.fromROCShowStringToRocString,
     * and the list is refreshed so the row shows it.
     */
    private void afterGetButtonEventBack(int position) {
        final InputFieldElement item = inputFieldElements.get(position);
        InputHelper.getBirthdayTW(context, item.getValue(), new InputHelper.BirthdayTWCallback() {

            @Override
            public void inputCompletion(String year, String mon, String day, String chineseDate) {
                item.setValue(chineseDate);
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    // 按鈕――登入
    private View.OnClickListener loginListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Rows of type 0 or 4 hold EditTexts. Each row view is found by its "Position-i" tag.
            // A row with no current view (viewI null) keeps the value last stored through
            // valueCallback.
            for (int i = 0; i < inputFieldElements.size(); i++) {
                // 文字輸入欄位：從畫面取回目前輸入值
                if (inputFieldElements.get(i).getType() == 0 || inputFieldElements.get(i).getType() == 4) {
                    View viewI = base.findViewWithTag("Position-" + String.valueOf(i));
                    if (viewI != null) {
                        EditText edit = (EditText) viewI.findViewById(R.id.inputEditText);
                        inputFieldElements.get(i).setValue(edit.getText().toString());
                    }
                }
            }
            // Stops at the first row with getMust() == 0 and an empty value, and shows a message
            // naming only that field.
            for (InputFieldElement i : inputFieldElements) {
                if (i.getMust() == 0 && i.getValue().length() == 0) {
                    String message = i.getTitle() + "是必填項目，請不要空白";
                    ShowAlertDialog("登入會員", message);
                    return;
                }
            }
            startLogin();
        }
    };
    // 按鈕――忘記密碼
    private View.OnClickListener forgetPwdListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Only rows 0 and 1 (ID and birthday) are needed for password recovery, so only those
            // are synced from the screen and checked.
            for (int i = 0; i < 2; i++) {
                // 文字輸入欄位：從畫面取回目前輸入值
                if (inputFieldElements.get(i).getType() == 0 || inputFieldElements.get(i).getType() == 4) {
                    View viewI = base.findViewWithTag("Position-" + String.valueOf(i));
                    if (viewI != null) {
                        EditText edit = (EditText) viewI.findViewById(R.id.inputEditText);
                        inputFieldElements.get(i).setValue(edit.getText().toString());
                    }
                }
            }
            for (int i = 0 ; i < 2 ; i++) {
                InputFieldElement inputFieldElement = inputFieldElements.get(i);
                if(inputFieldElement.getMust() == 0 && inputFieldElement.getValue().length() == 0) {
                    String emptyMessage = inputFieldElement.getTitle() + "是必填項目，請不要空白";
                    ShowAlertDialog("忘記密碼", emptyMessage);
                    return;
                }
            }
            JSONObject data = new JSONObject();
            try {
                // The cover is shown before the request and hidden in the callback on the UI
                // thread.
                showCover("", "");
                // Upper-casing uses the default locale, for example "a1" becomes "A1". The server
                // always receives the same form that startLogin sends.
                data.put("userid", inputFieldElements.get(0).getValue().toUpperCase(Locale.getDefault()));
                data.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(1).getValue()));
                Databall.Share().memberHelper.forgetPassword(data, new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean isSuccessful, String message) {
                        // The callback may arrive off the main thread, so hiding the cover and
                        // showing the dialog are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                ShowAlertDialog("忘記密碼", message);
                            }
                        });
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener createAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intentForVisitCheck = new Intent();

            intentForVisitCheck.setClass(context, Account.class);

            // Passes the last stored row values, not text re-read from the EditTexts.
            intentForVisitCheck.putExtra("PreInputUserID", inputFieldElements.get(0).getValue());
            intentForVisitCheck.putExtra("PreInputUserBirthday", inputFieldElements.get(1).getValue());
            intentForVisitCheck.putExtra("Remember Password Message", rememberPwdMessage);
            intentForVisitCheck.putExtra("is Create Account", true);
            // Launched through startFMActivityForResult so that Result_Finish and RESULT_OK are
            // handled there.
            startFMActivityForResult.launch(intentForVisitCheck);

        }
    };

    private void startLogin() {
        try {
            showCover("", "");
            JSONObject data = new JSONObject();
            data.put("userid", inputFieldElements.get(0).getValue().toUpperCase(Locale.getDefault()));
            data.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(1).getValue()));
            data.put("password", inputFieldElements.get(2).getValue());
            data.put("token", Databall.Share().getTokenString());
            data.put("type", 3);
            // The remember choice is passed as a boolean and is true only when row 3 holds exactly
            // "true".
            Databall.Share().memberHelper.verification(data, inputFieldElements.get(3).getValue().equals("true"), new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean isSuccessful, final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            if(isSuccessful)
                            {
                                newUserInfo.setUserID(inputFieldElements.get(0).getValue().toUpperCase(Locale.getDefault()));
                                String rocBirthdate = DateHelper.fromROCShowStringToRocString(inputFieldElements.get(1).getValue());
                                // The converted birthday is split as three digits of year, two of
                                // month and the rest as day; for example "0850312" gives 85, 3,
                                // 12. A string shorter than six characters makes substring throw.
                                newUserInfo.setBirthday_Year(Integer.parseInt(rocBirthdate.substring(0,3)));
                                newUserInfo.setBirthday_Month(Integer.parseInt(rocBirthdate.substring(3,5)));
                                newUserInfo.setBirthday_Day(Integer.parseInt(rocBirthdate.substring(5)));
                                newUserInfo.setPassword(inputFieldElements.get(2).getValue());
                                // 已設定密碼
                                newUserInfo.setLegal(true);
                                newUserInfo.setHavePassword(true);
                                String fullUserId = inputFieldElements.get(0).getValue().toUpperCase(Locale.getDefault());
                                // Masks the ID to its first and last three characters; for example
                                // "A123456789" becomes "A12****789". An ID shorter than three
                                // characters makes substring throw.
                                String userName = String.format("%s****%s", fullUserId.substring(0,3), fullUserId.substring(fullUserId.length() - 3));
                                newUserInfo.setUserName(userName);
                                SharedPreferences UserInfoOut = context.getSharedPreferences("UserInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = UserInfoOut.edit();
                                // commit() writes synchronously, so the stored user is in place
                                // before MainActivity starts.
                                editor.putString("user", newUserInfo.toWriteString()).commit();
                                Intent intentForVisitCheck = new Intent();
                                intentForVisitCheck.setClass(context, MainActivity.class);
                                startActivity(intentForVisitCheck);
                                finish();

                            }
                            else {
                                // Failure shows a single OK button whose callback does nothing;
                                // the user stays on this screen.
                                popupMessage("登入失敗", message, "確定", null, new FMActivate.Callback() {
                                    @Override
                                    public void userSelect(boolean Yes_OK) {

                                    }
                                });
                            }
                        }
                    });

                }
            });
            // Set right after the request is sent, before its result arrives, so it is written
            // whether or not login succeeds.
            SharedPreferences checkSharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = checkSharedPreferences.edit();
            editor.putBoolean("openAppFirst", true);
            editor.apply();


        } catch (JSONException e) {
        }
    }

    private void askUserName() {
        // Does nothing when the context is not an Activity or is finishing, because showing a
        // dialog on a finishing activity can fail with a window-token error.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.AlertDialogStyle);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設使用者身份登入會員?");
        builder.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single saved user is used directly; with more than one, the user picks
                        // from a list.
                        if (Databall.Share().setupItem.getUserItems().size() == 1) {
                            saveUserItem = Databall.Share().setupItem.getUserItems().get(0);
                            initUserInfo();
                        } else {
                            selectUserInfo();
                        }

                    }
                });
        // Cancel leaves the fields untouched. The dialog cannot be dismissed any other way, so one
        // of the two buttons must be chosen.
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Prefills ID and birthday. A remembered password is filled at once without biometrics, or
     * only in onAuthenticationSucceeded with them; the refresh below then runs before
     * authentication ends. Without a remembered password, row 3 becomes "false", so the next login
     * will not remember it.
     */
    private void initUserInfo() {
        inputFieldElements.get(0).setValue(saveUserItem.getIdNumber());
        inputFieldElements.get(1).setValue(saveUserItem.getBirthdayCH());
        if(saveUserItem.isRememberPwd())
        {
            if(isHaveBio){
                biometricPrompt.authenticate(prompt);
            }else {
                inputFieldElements.get(2).setValue(saveUserItem.getPwd());
                inputFieldElements.get(3).setValue("true");
            }
        } else
        {
            inputFieldElements.get(3).setValue("false");
        }
        myCustomAdapter.notifyDataSetChanged();
    }

    //初始化Bio
    private void initBio(){
        // 設定指紋生物辨識要顯示的文字
        prompt = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("指紋辨識")
                .setSubtitle("請使用掃描器進行認證")
                .setNegativeButtonText("取消認證")
                .build();

        // 驗證的結果
        biometricPrompt = new BiometricPrompt(Login.this,ContextCompat.getMainExecutor(Login.this), new BiometricPrompt.AuthenticationCallback() {
            // Also called when the user presses the negative button or the prompt closes. It only
            // shows a toast, leaving the password row empty.
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // 驗證失敗

                Toast.makeText(getApplicationContext(), "驗證失敗:" + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // 驗證成功

                Toast.makeText(getApplicationContext(), "驗證成功!", Toast.LENGTH_SHORT).show();
                // Reads the saveUserItem chosen before authenticate was called, then refreshes the
                // list so the password row shows the value.
                inputFieldElements.get(2).setValue(saveUserItem.getPwd());
                inputFieldElements.get(3).setValue("true");
                myCustomAdapter.notifyDataSetChanged();

            }

            // Reports one non-matching attempt; the prompt stays open for another try.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "驗證失敗", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectUserInfo() {
        // The array holds one entry per saved user plus a manual-entry choice at the end. With 2
        // users, indices 0 and 1 select a user and index 2 fails the check below, leaving the
        // fields as they are.
        String[] userString = new String[Databall.Share().setupItem.getUserItems().size() + 1];
        for (int i = 0; i < Databall.Share().setupItem.getUserItems().size() ; i++) {
            UserItem item = Databall.Share().setupItem.getUserItems().get(i);
            userString[i] = item.toHideUserIDString() + " " + item.toHideBirthdayString();
        }
        userString[Databall.Share().setupItem.getUserItems().size()] = "我要自行填入";
        showItemsDialog(context, "請選擇預設使用者資訊", userString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which < Databall.Share().setupItem.getUserItems().size()) {
                    saveUserItem = Databall.Share().setupItem.getUserItems().get(which);
                    initUserInfo();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Logging starts in onStart and again in onResume.
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        // The stopService message is sent on every pause, before the superclass call.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // stopService is sent again here only when isGoToNextPage reports true.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back dismisses a showing progress dialog. Otherwise Back or Home returns to MainMenu,
        // and keyCode is replaced with KEYCODE_0 so the superclass does not also run its default
        // back handling.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                // 改傳其他按鍵給父類別，避免再執行預設的返回動作
                keyCode = KeyEvent.KEYCODE_0;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void returnSelectPage() {
        Intent intentForSelect = new Intent();
        intentForSelect.setClass(Login.this, MainMenu.class);
        startActivity(intentForSelect);
        finish();
    }

    /**
     * Uses the same finishing guard as askUserName. Its single button only closes the dialog.
     */
    private void ShowAlertDialog(String title, String message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("好的，我瞭解了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        builder.show();
    }

    /**
     * A button is added only for a non-null label, and it reports true or false to callback.
     * Closing the dialog without a button gives no callback.
     */
    protected void popupMessage(String title, String message, String back, String cancel, final FMActivate.Callback callback) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        if (back != null)
            builder.setPositiveButton(back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(true);
                }
            });
        if (cancel != null)
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(false);
                }
            });
        builder.show();
    }

    /**
     * An item tap passes its index to reselectIDAction. The neutral Cancel button closes the
     * dialog with no callback, and the dialog cannot otherwise be dismissed.
     */
    public static void showItemsDialog(Context context, String title, String[] items,
                                       DialogInterface.OnClickListener reselectIDAction) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setItems(items, reselectIDAction)
                .setNeutralButton("取消", null)
                .setCancelable(false)
                .show();
    }
}
