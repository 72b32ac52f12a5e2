/*
 * Collects a patient ID number and a birth date, checks them, and asks a background service
 * through CommonFunction to look up that patient's existing online bookings. onCreate sends a
 * start request and shows a progress dialog. The service answers through the two callBackFunction
 * overloads, which dismiss the dialog and then offer to prefill a saved user, show an error that
 * leads back to MainMenu, or open OnLineBookingList with the results. Input buttons tagged 1001 to
 * 1006 are filled through inputDataDialog. allFunctionkButtonlistener dispatches on button tags,
 * and nowType, shared with changeFunctionArea, decides which birth-date input is used.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Activity whose callbacks from the service arrive through the overridden callBackFunction methods
 * of CommonFunctionCallBackActivity.
 */
public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

    /**
     * Saved user loaded in onCreate by cf.reloadUserInfo(); used to offer prefilling and to check
     * the stored password.
     */
    private UserInfo newUserInfo;
    // 裝置編號
    private String pushID;
    private RelativeLayout base;
    // 常用功能
    private CommonFunction cf;
    private RemindHelper remindHelper;
    private ApplicationShare share;
    private ArrayList<String> inputParamenter;
    private ArrayList<BookingReaderItem> backResult;
    /**
     * 0 reads the birth date from three buttons tagged 1002 to 1004 and checks it; 1 sends the
     * text of the button tagged 1005 unchecked. Set in onCreate and by tags 6 and 7.
     */
    private int nowType;
    String[] items;
    int deptIndex = 0;

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Called from the cancel listener of each progress dialog; the argument is ignored and only
     * the dialog is dismissed.
     */
    protected void cancel(boolean arg0) {
        statusShower.dismiss();
    }

    /**
     * 回到主選單
     */
    private void backToMenu() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        OnLineBookingReaderDataInput.this.finish();
    }

    /**
     * 常用Override清單.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Starts the logging session with the id from CommandList; onStop and onResume stop and
        // restart it.
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // callBackFunction calls setGoToNextPage(false) just before opening the result list, and
        // this check reads that flag before sending stopService.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sends stopService on every pause, so the service is checked again each time the
        // screen comes back.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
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

    /**
     * Four flags zeroed when the fields are cleared (tag 1012) and when the input type is
     * switched.
     */
    int[] isReady = {0, 0, 0, 0};
    /**
     * The activity itself; the dialog builders use it, and the isFinishing checks run against it.
     */
    final Context context = this;
    /**
     * Progress dialog, replaced each time a request starts. The callbacks, the back key and
     * ShowAlertDialog(String, String) dismiss it.
     */
    public ProgressDialog statusShower = null;
    Bitmap bmImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderdatainput);
        share = (ApplicationShare) this.getApplication();
        base = (RelativeLayout) findViewById(R.id.base);
        // cf must exist before onStart and onResume, which use it right after onCreate returns.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID, CommandPool.HospitalID);
        newUserInfo = cf.reloadUserInfo();
        ((ImageButton) findViewById(R.id.about01)).setSelected(true);
        nowType = 0;
        // Starts the lookup flow. The service replies through callBackFunction(int) with a step1
        // finish or error flag.
        cf.sendMessageToService(CommandPool.AsyncTask_OnlineBookingReader);
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "RemindPlst");

        inputParamenter = new ArrayList<String>();
        // Indeterminate and cancelable by the back key; setCanceledOnTouchOutside(false) below
        // stops a stray tap from dismissing it while the service works.
        statusShower = ProgressDialog.show(OnLineBookingReaderDataInput.this, "查詢掛號", "查詢掛號準備中", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });
        statusShower.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the progress dialog shows only dismisses it. Otherwise back or home
        // returns to MainMenu.
        if (statusShower != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                // Passing KEYCODE_0 to super means super.onKeyDown does not begin tracking this
                // press as a back press, so the framework's own back handling does not run as
                // well.
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 回到主選單, 結束目前頁面
     */
    private void returnSelectPage() {
        // Opens MainMenu with an explicit intent and then finishes. Used by tag 1013, the back key
        // and every dialog that ends the flow.
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    //取得資料後，更新畫面
    private void initUserInfo() {
        ((Button) base.findViewWithTag("1001")).setText(newUserInfo.getUserID());
        ((Button) findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        ((Button) findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        ((Button) findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
    }

    // 總功能按鈕
    public void allFunctionkButtonlistener(View v) {
        // The view's tag is parsed as an int. 1011 submits, 1012 clears, 1013 leaves, and 6 and 7
        // switch the input type. A non-numeric tag throws NumberFormatException.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1011:
                // Each validation branch below assigns this; an empty string means the input
                // passed.
                String errorString;
                // Built as the year without padding, then a two-digit month, then a two-digit day.
                // For example, year 85, month 3 and day 7 give "850307", and year 101, month 12
                // and day 1 give "1011201".
                StringBuilder btrTxn_WephBirthday = new StringBuilder();
                //檢查身分證字號
                Button btnIdNo = (Button) base.findViewWithTag("1001");
                // Only lengths 10, 6 or 7 pass, so an empty field fails. The check runs for both
                // input types.
                if (btnIdNo.getText().length() != 10 && btnIdNo.getText().length() != 6 && btnIdNo.getText().length() != 7) {
                    errorString = "身分證不正確，請再確認一次";
                } else {
                    //取得出生日年份
                    if (nowType == 0) {
                        Button btnBirthYear = (Button) base.findViewWithTag("1002");
                        // The -1 default makes a blank or non-numeric year fail the range check
                        // below.
                        int tEngY = -1;
                        if (btnBirthYear.getText().toString().length() > 0 && cf.isNumeric(btnBirthYear.getText().toString())) {
                            tEngY = Integer.parseInt(btnBirthYear.getText().toString());
                        }
                        // Accepts 0 to 200. A four-digit year such as 1985 is rejected, because
                        // the message asks for the ROC-calendar year rather than the Western one.
                        if (tEngY > 200 || tEngY < 0) {
                            errorString = "請輸入國曆年份，勿使用西元年或是空白";
                        } else {
                            btrTxn_WephBirthday.append(tEngY);
                            Button btnBirthMonth = (Button) base.findViewWithTag("1003");
                            int tng_m;
                            if (btnBirthMonth.getText().toString().length() > 0 && cf.isNumeric(btnBirthMonth.getText().toString())) {
                                tng_m = Integer.parseInt(btnBirthMonth.getText().toString());
                            } else {
                                tng_m = -1;
                            }
                            // A blank or non-numeric month stays -1, so it falls outside 1 to 12
                            // and is rejected.
                            if (tng_m > 12 || tng_m < 1) {
                                errorString = "月份輸入不正確";
                            } else {
                                btrTxn_WephBirthday.append(String.format("%02d", tng_m));
                                Button btnBirthDay = (Button) base.findViewWithTag("1004");
                                int tng_day;
                                if (btnBirthDay.getText().toString().length() > 0 && cf.isNumeric(btnBirthDay.getText().toString())) {
                                    tng_day = Integer.parseInt(btnBirthDay.getText().toString());
                                } else {
                                    tng_day = -1;
                                }
                                // Only 1 to 31 is checked, and the day is not matched against the
                                // month, so month 2 with day 31 passes.
                                if (tng_day > 31 || tng_day < 1) {
                                    errorString = "日期輸入不正確";
                                } else {
                                    btrTxn_WephBirthday.append(String.format("%02d", tng_day));
                                    errorString = "";
                                }
                            }
                        }
                    } else {
                        // Type 1 skips the date checks; the text of the 1005 button is sent as
                        // typed.
                        errorString = "";
                    }
                }

                // On an error, ShowAlertDialog(String, String) shows the message and its OK button
                // only closes it, so the user stays here to correct the input.
                if (errorString.length() > 0) {
                    ShowAlertDialog("驗證錯誤", errorString);
                    return;
                } else {
                    //取出查詢預約掛號必要資訊
                    statusShower = ProgressDialog.show(OnLineBookingReaderDataInput.this, "掛號查詢", "掛號查詢進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            cancel(true);
                        }
                    });
                    statusShower.setCanceledOnTouchOutside(false);
                    // Map of form field names to values, sent to the service as one serializable
                    // extra.
                    HashMap<String, String> inputParameter = new HashMap<String, String>();
                    //手動生日
                    if (nowType == 1) {
                        inputParameter.put("txtBirthDate", ((Button) base.findViewWithTag("1005")).getText().toString());
                    } else {
                        inputParameter.put("txtBirthDate", btrTxn_WephBirthday.toString());
                    }
                    //身分證號
                    inputParameter.put("TxtRegNo", ((Button) base.findViewWithTag("1001")).getText().toString().toUpperCase());
                    Button Txt_Ekey = (Button) base.findViewWithTag("1006");
                    //目的
                    inputParameter.put("IBTRegister", "送出");
                    //網路參數輸入
                    inputParameter.put("Txt_OpdDate", "");
                    inputParameter.put("Txt_WeekDay", "");
                    inputParameter.put("Txt_TimeShift", "");
                    inputParameter.put("Txt_DepNo", "");
                    inputParameter.put("Txt_SeqNo", "");
                    inputParameter.put("Txt_MajorDoc", "");
                    inputParameter.put("Txt_RoomNo", "");
                    inputParameter.put("Txt_EndDate", "");
                    inputParameter.put("Txt_OpNo", "");
                    // The Intent.Flag value tells the service which task to run. The answer
                    // arrives in callBackFunction(Bundle) as isGetStartOnlineBookingReader_Finish
                    // or step1_ErrorMessage.
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineBookingReader_AfterGetDataInput);
                    bundle.putSerializable("Online booking input Para Value", inputParameter);
                    cf.sendMessageToService(bundle);
                }
                break;
            case 1013:
                returnSelectPage();
                break;
            case 1012:
                int t;
                // Clears tags 1001 to 1004: the ID and the three birth-date buttons. Tags 1005 and
                // 1006 keep their text.
                for (t = 0; t < 4; t++)
                    ((Button) base.findViewWithTag(String.valueOf(t + 1001))).setText("");
                Arrays.fill(isReady, 0);
                break;
            case 6:
                // Switches to the three-part birth date and updates the tabs and panels.
                nowType = 0;
                changeFunctionArea();
                break;
            case 7:
                // Switches to the single birth-date field and updates the tabs and panels.
                nowType = 1;
                changeFunctionArea();
                break;
            default:
                // Any other numeric tag is only logged.
                cf.nslog(String.valueOf(Integer.parseInt(v.getTag().toString())));
                break;
        }

    }

    /**
     * Keeps the tab selection and panel visibility in step with nowType. 0 shows inputAreaType1
     * and 1 shows inputAreaType2. Text already entered in either panel is kept.
     */
    private void changeFunctionArea() {
        ImageButton button1 = (ImageButton) findViewById(R.id.about01);
        ImageButton button2 = (ImageButton) findViewById(R.id.about02);
        FrameLayout frame1 = (FrameLayout) findViewById(R.id.inputAreaType1);
        FrameLayout frame2 = (FrameLayout) findViewById(R.id.inputAreaType2);
        if (nowType == 0) {
            button1.setSelected(true);
            button2.setSelected(false);
            frame1.setVisibility(View.VISIBLE);
            frame2.setVisibility(View.GONE);
        } else {
            button1.setSelected(false);
            button2.setSelected(true);
            frame1.setVisibility(View.GONE);
            frame2.setVisibility(View.VISIBLE);
        }
        Arrays.fill(isReady, 0);
    }

    /**
     * Dismisses any showing progress dialog first so the message is not hidden behind it. OK does
     * nothing more, so the screen stays open.
     */
    private void ShowAlertDialog(String title, String errorString) {
        if (statusShower != null) {
            if (statusShower.isShowing()) statusShower.dismiss();
        }
        AlertDialog.Builder building = new AlertDialog.Builder(this);
        building.setTitle(title);
        building.setMessage(errorString);
        building.setNeutralButton("確定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        building.show();
    }

    /**
     * 詢問獲得的使用者名字, 是否以這筆資料登入系統
     */
    private void askUserName(String userName) {
        // context is this activity. The isFinishing check keeps a dialog from being shown while
        // the activity is closing.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("訊息提示");
                builder.setMessage("請問是否以預設 " + userName + " 身份掛號?");
                // Confirming asks for the saved password when one exists, otherwise it fills in
                // the fields at once. Cancel leaves the fields empty for manual entry.
                builder.setNeutralButton("確定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //是否有儲存密碼, 如果有要求輸入密碼
                        if (newUserInfo.isHavePassword()) {
                            askForPassword();
                        } else {
                            //填入資料
                            initUserInfo();
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        }
    }

    /**
     * Tags 0 to 8 choose the title and message, and any other tag gives a dialog with neither. OK
     * always returns to MainMenu, so each of these ends the flow.
     */
    private void ShowAlertDialog(int tag) {
        AlertDialog.Builder building = new AlertDialog.Builder(this);
        switch (tag) {
            case 0:
                building.setTitle("日期錯誤");
                building.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                building.setTitle("順序錯誤");
                building.setMessage("請先選擇看診日期");
                break;
            case 2:
                building.setTitle("請稍候");
                building.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                building.setTitle("門診時間錯誤");
                building.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:
                building.setTitle("日期錯誤");
                building.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 5:
                building.setTitle("傳輸錯誤");
                building.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 6:
                building.setTitle("掛號失敗");
                building.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;
            case 7:
                building.setTitle("日期錯誤");
                building.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 8:
                building.setTitle("掛號失敗");
                building.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-55501234~9服務檯查詢");
                break;
        }
        building.setNeutralButton("確定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                returnSelectPage();
            }
        });
        building.show();
    }

    @Override
    public void callBackFunction(int flag) {
        // Every flag first dismisses the progress dialog, including flags this switch ignores.
        super.callBackFunction(flag);
        if (statusShower != null) {
            if (statusShower.isShowing()) statusShower.dismiss();
        }
        switch (flag) {
            case CommandPool.isGetStartOnlineBookingReader_step1_Finish:
                // Offered only when the saved user info is legal; otherwise the user types the
                // data by hand.
                if (newUserInfo.isLegal()) {
                    askUserName(newUserInfo.getUserName());
                }
                break;
            case CommandPool.isGetStartOnlineBookingReader_step1_Error:
                ShowAlertDialog(5);
                break;
            case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                ShowAlertDialog(7);
                break;
        }
    }

    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        // getRegisterListData returns before the dismissal below, so a showing progress dialog
        // stays up for that flag.
        int flag = bundle.getInt("Intent.Flag");
        if (flag == CommandPool.getRegisterListData)
            return;
        if (statusShower != null) {
            if (statusShower.isShowing()) statusShower.dismiss();
        }
        ArrayList<BookingReaderItem> tResult;
        switch (flag) {
            case CommandPool.isGetStartOnlineBookingReader_Finish:
                // An empty list shows a message and returns to MainMenu. A non-empty list is
                // passed under the same key to OnLineBookingList, and this screen finishes.
                tResult = bundle.getParcelableArrayList("On Line booking result");
                cf.nslog(String.valueOf(tResult.size()));
                if (tResult.size() == 0) {
                    showMessageAndReturn("查無掛號資訊");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, OnLineBookingList.class);
                    intent.putParcelableArrayListExtra("On Line booking result", tResult);
                    // Set before startActivity so the flag is already false when onStop reads it.
                    cf.setGoToNextPage(false);
                    startActivity(intent);
                    finish();
                }
                break;
        }
        // Checked outside the switch. The message is read from the key "OnLine booking result",
        // whose capital L differs from the list key above.
        if (flag == CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage) {
            showMessageAndReturn(bundle.getString("OnLine booking result"));
        }
    }

    /**
     * OK always returns to MainMenu. The builder keeps its default cancelable setting, so the back
     * key closes the dialog and leaves this screen open.
     */
    private void showMessageAndReturn(String message) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("掛號回覆");
                builder.setMessage(message);
                builder.setNeutralButton("確定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnSelectPage();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Click handler for the input buttons. The tag minus 1001 picks the prompt, the length limit
     * and the key listener, and OK copies the typed text onto the clicked button. A tag outside
     * 1001 to 1006 gets the dialog's default title and no limit.
     */
    public void inputDataDialog(View click) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final TextView title = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        final Button btnClick = (Button) click;
        // Accepts digits only, with no sign and no decimal point.
        DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, false);
        final int TAG = Integer.parseInt(click.getTag().toString());
        switch (TAG - 1001) {
            case 0:
                title.setText("   請輸入身分證號   ");
                // Allows at most 10 characters, the longest length the submit check accepts.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                userInput.setKeyListener(cf.TextOnlyListener);
                break;
            case 1:
                // InputType.TYPE_CLASS_PHONE brings up a numeric keypad. The
                // DigitsKeyListener set below still accepts only the digits 0 to 9.
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                title.setText("   請輸入出生年   ");
                // Up to three digits can be typed, so 201 to 999 get past this dialog and are
                // rejected at submit.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                userInput.setKeyListener(digitsKeyListener);
                break;
            case 2:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                title.setText("   請輸入出生月   ");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setKeyListener(digitsKeyListener);
                break;
            case 3:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setMaxLines(3);
                title.setText("   請輸入出生日   ");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setKeyListener(digitsKeyListener);
                break;
            case 4:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                title.setText("   請輸入聯絡電話   ");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                userInput.setKeyListener(digitsKeyListener);
                break;
            case 5:
                title.setText("   請輸入驗證碼   ");
                // No key listener is set here, so the dialog's default keyboard and input rules
                // apply.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
        }

        // With setCancelable(false), only the two buttons close the dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is copied without any check; validation happens only when tag
                        // 1011 is pressed.
                        btnClick.setText(userInput.getText());
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //請求輸入密碼
    public void askForPassword() {
        // Shown only when the saved user has a password. The typed text must equal the stored
        // password exactly.
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView title = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        title.setText("   請輸入預設密碼   ");
        // With setCancelable(false), the user must choose OK or Cancel.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On a mismatch the dialog closes, the fields stay empty and no message is
                        // shown.
                        if (userInput.getText().toString().equals(newUserInfo.getPassword())) {
                            initUserInfo();
                        }
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
