/*
 * Shows a member form as a list of input rows and either registers a new member or edits the
 * logged-in member's details. onCreate picks the mode from the intent extras, builds the rows with
 * createData or updateData, and binds them to an InputAdapter. The adapter's callbacks write typed
 * values back and open a birthday picker. The submit listener gathers and checks the values, then
 * createNewAccount or updateAccount sends a JSON body through MemberHelper and handles the reply
 * on the UI thread. Rows are addressed by fixed index (0 name, 1 ID, 2 birthday, 3 phone, 4 email,
 * 6 password, 7 confirmation), so row order and those indexes must stay in step.
 */
package com.dradetor.hospital.register.CSHSD.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.biometric.BiometricManager;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputAdapter;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputFieldElement;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys read in onCreate; callers must use these constants so the lookups match.
     */
    public static final String IsCreate = "is Create Account";
    public static final String RememberPWD = "Remember Password Message";
    public static final String InputUserID = "PreInputUserID";
    public static final String InputUserBirthday = "PreInputUserBirthday";
    /**
     * Label of the remember-password row; it must be set before createData runs, because
     * createData copies it into the row.
     */
    private String rememberPwdMessage;
    /**
     * True for registration, false for editing; it decides both which rows exist and which request
     * the submit button sends.
     */
    private boolean isCreate;
    private ListView base;
    private ProgressDialog progressDialog = null;
    private CommonFunction cf;
    private ArrayList<InputFieldElement> inputFieldElements;
    private InputAdapter myCustomAdapter;
    private UserItem saveUserItem;
    /**
     * Changes the list in place rather than replacing it, so the list object given to the adapter
     * in onCreate is the one refilled, and then the adapter is told to redraw. It always rebuilds
     * the blank registration layout, so the password row ends up empty because the ID is empty.
     */
    private View.OnClickListener clearData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputFieldElements.clear();
            inputFieldElements.addAll(createData("", ""));
            myCustomAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener createAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean complete = true;
            // Rows of type 0 or 4 are edit fields. Their current text is read from the cell tagged
            // "Position-i", because typing may not have reached the element yet. A row scrolled
            // out of view has no such view, so it keeps its stored value.
            for (int i = 0; i < inputFieldElements.size(); i++) {
                if (inputFieldElements.get(i).getType() == 0 ||
                        inputFieldElements.get(i).getType() == 4) {
                    NSLog(inputFieldElements.get(i).getTitle());
                    View cView = base.findViewWithTag("Position-" + String.valueOf(i));
                    if (cView != null) {
                        EditText registerField = (EditText) cView.findViewById(R.id.inputEditText);
                        inputFieldElements.get(i).setValue(registerField.getText().toString());
                    }
                }
            }
            // Stops at the first required row (must == 0) that is empty, so only one alert
            // appears. For example, an empty name gives "*姓名是必填項目，請不要空白".
            for (InputFieldElement ife : inputFieldElements) {
                if (ife.getMust() == 0 && ife.getValue().length() == 0) {
                    String des = ife.getTitle() + "是必填項目，請不要空白";
                    ShowAlertDialog("會員資訊", des);
                    complete = false;
                    break;
                }
            }
            if (isCreate) {
                if (complete) {
                    // Only the registration list has the password (6) and confirmation (7) rows,
                    // which is why this check sits inside the create branch.
                    InputFieldElement ife = inputFieldElements.get(6);
                    InputFieldElement ifeCheck = inputFieldElements.get(7);
                    if (!ife.getValue().equals(ifeCheck.getValue())) {
                        ShowAlertDialog("", "密碼與驗證密碼不相同");
                        return;
                    } else {
                        createNewAccount();
                    }
                }
            }else {//update
                if(complete){
                    updateAccount();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        // The keep-alive message is sent right after the helper is built, before the layout is
        // set.
        cf.sendMessageToService(CommandPool.keepAlive);
        setContentView(R.layout.member_create);
        Bundle extras = this.getIntent().getExtras();

        ImageButton retBtn = (ImageButton) findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This computes the default checkbox label before the fields are built, since createData
        // puts rememberPwdMessage into row 9.
        BiometricManager biometricManager = BiometricManager.from(context);
        // Strong biometrics or a device credential both count. Any other result, including a
        // missing sensor or no enrolment, falls back to the plain label.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                rememberPwdMessage = "記住我的密碼並開啟生物辨識(指紋/臉部辨識)功能";
                break;
            default:
                rememberPwdMessage = "記住我的密碼";
                break;
        }
        if (extras != null) {
            // When any extras are present, the caller's label replaces the biometric-based default
            // chosen above.
            rememberPwdMessage = getIntent().getStringExtra(RememberPWD);
            // If the flag is missing from the extras, create mode is assumed, as it is without any
            // extras.
            isCreate = getIntent().getBooleanExtra(IsCreate, true);
            if (isCreate) {
                // Registration can start with an ID and birthday passed in by the caller, and the
                // password row then takes its default from that ID.
                String preUserID = getIntent().getStringExtra(InputUserID);
                String preUserBirthday = getIntent().getStringExtra(InputUserBirthday);
                inputFieldElements = createData(preUserID, preUserBirthday);
            } else {
                inputFieldElements = updateData();
            }
        } else {
            isCreate = true;
            inputFieldElements = createData("", "");
        }

        base = (ListView) findViewById(R.id.base);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell, inputFieldElements);
        InputAdapter.ValueCallback valueCallback = new InputAdapter.ValueCallback() {
            @Override
            public void inputValueDidFinish(int position, String result) {
                inputFieldElements.get(position).setValue(result);
                if (position == 1) {
                    InputFieldElement ife = inputFieldElements.get(6);
                    if (result.length() <= 4) {
                        ife.setValue(result);
                    } else {
                        ife.setValue(result.substring(result.length() - 4, result.length()));
                    }
                    View cView = base.findViewWithTag("Position-" + String.valueOf(6));
                    if (cView != null) {
                        EditText inputText = (EditText) cView.findViewById(R.id.inputEditText);
                        inputText.setText(ife.getValue());
                    }
                }
            }
        };
        InputAdapter.EventCallback eventCallback = new InputAdapter.EventCallback() {
            @Override
            public void buttonClick(int position) {
                // A cell button reports its row position, and that row's value is replaced by the
                // picker's result.
                afterGetButtonEventBack(position);
            }
        };
        myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01, R.mipmap.join_20_02, R.mipmap.join_20_03, R.drawable.clear}, valueCallback, eventCallback);
        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        ImageButton createAccountButton = (ImageButton) findViewById(R.id.createAccountButton);
        createAccountButton.setOnClickListener(createAccount);

        ImageButton clearButton = (ImageButton) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(clearData);

    }

    /**
     * Builds the registration rows in the fixed order the index-based code relies on, with filler
     * rows from the no-argument constructor at 5, 8 and 10. The ID and birthday arguments become
     * the prefilled values of rows 1 and 2.
     */
    private ArrayList<InputFieldElement> createData(String id, String birthString) {
        ArrayList<InputFieldElement> inputArrays = new ArrayList<>();
        inputArrays.add(new InputFieldElement("*姓名", "", "", 0, 0,
                0, 10, 0, 0));
        inputArrays.add(new InputFieldElement("*身分證字號", id, "", 0, 0,
                1, 10, 0, 0));
        inputArrays.add(new InputFieldElement("*出生日期", birthString, "", 1, 0,
                1, 10, 1, 0));
        inputArrays.add(new InputFieldElement("*行動電話", "", "當您忘記密碼時，我們將透過簡訊將密碼傳送給您", 0,
                0, 1, 10, 1, 0));
        inputArrays.add(new InputFieldElement("E-MAIL", "", "", 0, 1,
                2, 30, 0, 0));
        inputArrays.add(new InputFieldElement());
        // Default password is the last four characters of the ID number
        if (id.length() <= 4) {
            inputArrays.add(new InputFieldElement("密碼", id, "系統預設密碼為您的身分證字號後四碼", 0, 0,
                    0, 10, 0, 0));
        } else {
            inputArrays.add(new InputFieldElement("密碼", id.substring(id.length() - 4, id.length()), "系統預設密碼為您的身分證字號後四碼", 0, 0,
                    0, 10, 0, 0));
        }
        inputArrays.add(new InputFieldElement("確認密碼", "", "", 0, 0,
                2, 10, 0, 0));
        inputArrays.add(new InputFieldElement());
        // The remember-password row starts with the string "true" and uses the label computed in
        // onCreate.
        inputArrays.add(new InputFieldElement(rememberPwdMessage, "true", "", 3, 0,
                3, 10, 0, 0));
        inputArrays.add(new InputFieldElement());

        return inputArrays;
    }
    /**
     * Fills only the first six rows (five fields and a filler) from the logged-in user kept by
     * Databall. There are no password rows, so updateAccount sends the stored password instead.
     */
    private ArrayList<InputFieldElement> updateData(){
        ArrayList<InputFieldElement> inputArrays = new ArrayList<>();
        inputArrays.add(new InputFieldElement("*姓名", Databall.Share().memberHelper.getLoginUserItem().getName(),
                "", 0, 0,
                0, 10, 0, 0));
        inputArrays.add(new InputFieldElement("*身分證字號", Databall.Share().memberHelper.getLoginUserItem().getIdNumber(),
                "", 0, 0,
                1, 10, 0, 1));
        inputArrays.add(new InputFieldElement("*出生日期", Databall.Share().memberHelper.getLoginUserItem().getBirthday(2),
                "", 1, 0,
                1, 10, 1, 1));
        inputArrays.add(new InputFieldElement("*行動電話", Databall.Share().memberHelper.getLoginUserItem().getPhone(),
                "當您忘記密碼時，我們將透過簡訊將密碼傳送給您", 0,
                0, 1, 10, 1, 0));
        inputArrays.add(new InputFieldElement("E-MAIL", Databall.Share().memberHelper.getLoginUserItem().getEmail(), "", 0, 1,
                2, 30, 0, 0));
        inputArrays.add(new InputFieldElement());
        return inputArrays;
    }
    private void afterGetButtonEventBack(int position) {
        // The row is captured before the picker opens, so the picker's callback writes into that
        // same element and then redraws the list.
        InputFieldElement updateInput = inputFieldElements.get(position);
        // The picker starts from the row's current value and returns the chosen date as a display
        // string.
        InputHelper.getBirthdayTW(context, updateInput.getValue(), new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String year, String month, String day, String birthdayString) {
                updateInput.setValue(birthdayString);
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the cover before the request and hides it inside the reply on the UI thread, whether
     * the request succeeds or fails.
     */
    public void createNewAccount() {
        showCover("", "");
        JSONObject createAccountData;
        try {
            createAccountData = new JSONObject();
            createAccountData.put("name", inputFieldElements.get(0).getValue());
            // Upper-cases with the default locale, so "a123456789" is sent as "A123456789".
            createAccountData.put("userid", (inputFieldElements.get(1).getValue()).toUpperCase(Locale.getDefault()));
            // The birthday row holds a display string, which is converted by DateHelper before it
            // is sent.
            createAccountData.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(2).getValue()));
            createAccountData.put("mobile", inputFieldElements.get(3).getValue());
            createAccountData.put("email", inputFieldElements.get(4).getValue());
            // The password comes from row 6, which the submit check has already matched against
            // the confirmation row.
            createAccountData.put("password", inputFieldElements.get(6).getValue());
            createAccountData.put("token", Databall.Share().getTokenString());
            createAccountData.put("type", 3);
            Databall.Share().memberHelper.create(createAccountData, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean success, final String data) {
                    Account.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            if (success) {
                                // On success the server text gets "，請重新登入" appended. Pressing OK
                                // sets RESULT_OK and closes this screen.
                                popupMessage("會員資訊", data + "，請重新登入", "好的", null, new FMActivate.Callback() {
                                    @Override
                                    public void userSelect(boolean isPositive) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                // On failure the screen stays open with the server's message, so
                                // the user can correct the form and submit again.
                                ShowAlertDialog("會員資訊失敗", data);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the same field layout as registration but reuses the logged-in user's stored password,
     * because the edit form has no password rows.
     */
    public void updateAccount() {
        showCover("", "");
        JSONObject accountData;
        try {
            accountData = new JSONObject();
            accountData.put("name", inputFieldElements.get(0).getValue());
            accountData.put("userid", (inputFieldElements.get(1).getValue()).toUpperCase(Locale.getDefault()));
            accountData.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(2).getValue()));
            accountData.put("mobile", inputFieldElements.get(3).getValue());
            accountData.put("email", inputFieldElements.get(4).getValue());
            accountData.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
            accountData.put("token", Databall.Share().getTokenString());
            accountData.put("type", 3);
            Databall.Share().memberHelper.edit(accountData, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean success, final String data) {
                    Account.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success and failure both show the server text in the same dialog,
                            // and the screen stays open either way.
                            hideCover();
                            ShowAlertDialog("會員資訊", data);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Logging starts here and again in onResume, so it runs after both a fresh start and a
        // return to the screen.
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
        // The stop message is sent before the superclass pause runs.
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

        // The stop message is sent again on stop only when the helper reports that the app is
        // moving to another page. Logging always stops here.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    @Override
    // 按下Android系統的返回鍵返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A copy of the key code is used so that back or home can be swapped for a harmless key
        // before it reaches super. This is done after returnSelectPage has already started Login
        // and finished this screen.
        int key = keyCode;
        // While the progress dialog is showing, back only dismisses it, and the original key still
        // goes to super.
        if (progressDialog != null) {
            if ((key == KeyEvent.KEYCODE_BACK)
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if ((key == KeyEvent.KEYCODE_BACK)
                    || (key == KeyEvent.KEYCODE_HOME)) {
                // 將頁面跳回登入畫面
                returnSelectPage();
                key = KeyEvent.KEYCODE_0;
            }
        } else {
            if ((key == KeyEvent.KEYCODE_BACK)
                    || (key == KeyEvent.KEYCODE_HOME)) {
                // 將頁面跳回登入畫面
                returnSelectPage();
                key = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Opens Login and closes this screen, so it is not left on the back stack behind Login.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(Account.this, Login.class);
        startActivity(intent);
        Account.this.finish();
    }

    private void ShowAlertDialog(String title, String message) {
        // Returns without showing anything when the context is not an Activity or is finishing,
        // which avoids opening a window for a screen that is going away.
        if (!(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("好的，我瞭解了", null);
        dialog.show();
    }
    /**
     * A null label leaves that button out. The callback receives true for the positive button and
     * false for the negative one, so callers that pass only doneString, as createNewAccount does,
     * get only true.
     */
    protected void popupMessage(String title, String des, String doneString, String skipString, final FMActivate.Callback callback){
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialog.setTitle(title);
        dialog.setMessage(des);
        if (doneString != null) {
            dialog.setPositiveButton(doneString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callback.userSelect(true);
                }
            });
        }
        if (skipString != null) {
            dialog.setNegativeButton(skipString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callback.userSelect(false);
                }
            });
        }
        dialog.show();
    }
    /**
     * Debug log entries are tagged with the simple class name, which matches the name given to
     * CommonFunction.
     */
    protected void NSLog(String message) {
        Log.d(this.getClass().getSimpleName(), message);
    }
}
