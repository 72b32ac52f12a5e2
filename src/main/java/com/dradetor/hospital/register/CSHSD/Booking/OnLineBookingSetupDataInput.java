/*
 * Collects a patient's identity details for an online clinic booking, checks them, and sends them
 * to a background service as a form map. The service's reply comes back through the two
 * callBackFunction overloads. The input fields are Buttons found by the numeric tags 1001 to 1006.
 * Tapping one opens inputDataDialog, which writes the typed text onto that button, and the submit
 * case 1011 reads the fields back by tag. nowType chooses which fields are checked and which
 * RegType is sent, and changeFunctionArea keeps the tab buttons and input panels in step with it.
 * A stored default user can prefill the fields after a confirmation and an optional password
 * check.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Service replies reach this screen only through the callBackFunction overrides below. Each
 * override first calls the superclass version.
 */
public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    //確認值傳遞完成
    int[] isReady={0,0,0,0};
    /**
     * The activity itself, kept as a Context for the dialog builders and the inflater, and for the
     * file read in onCreate.
     */
    final Context context = this;
    //轉圈圈
    public ProgressDialog statusShower=null;
    int deptIndex=0;
    /**
     * Sends the user back to MainMenu and closes this screen. It behaves the same as
     * returnSelectPage.
     */
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };
    String items[];
    Bitmap bmImg;
    
    //PUSH ID
    private String pushID;

    /**
     * Holds the item passed in through the launching intent. A successful booking reply replaces
     * it with the item the service returns.
     */
    private BookingItem nowSelectItem;
    //常用物件
    private CommonFunction cf;
    private UserInfo newUserInfo;

    private ApplicationShare share;
    /**
     * Tracks which input mode is active. 0 checks the year, month and day buttons (tags 1002 to
     * 1004) and sends Rad_RegType2. 1 sends the text of tag 1005 as the birth date with
     * Rad_RegType1.
     */
    private int nowType;

    private RelativeLayout base;

    //預約資訊
    private ArrayList<String> inputParameter;
    private ArrayList<String>  backResult;
    private RemindHelper remindHelper;

    /**
     * Used as the cancel listener of the progress dialog. The flag is ignored; it only dismisses
     * statusShower.
     */
    protected void cancel(boolean  b){
        statusShower.dismiss();
    }
    
    private void backToMenu() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // cf is created in onCreate, which always runs before onStart, so it is never null here.
        cf.startLog(CommandList.FlurryID);
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // The stop message is sent only when cf reports a move to another page. onPause sends the
        // same message with no condition.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();//確認服務
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
    	cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    //正式消滅
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	cf.stopIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // request the feature of hiding title bar, this need to be called before setContentView was invoked
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetupdatainput);
        share = (ApplicationShare) getApplication();
        nowSelectItem = getIntent().getParcelableExtra("Online booking Para Value");
        base=(RelativeLayout)findViewById(R.id.base);
        // Must be created before anything else uses cf, because onStart, onResume and the key and
        // button handlers all depend on it.
        cf=new CommonFunction(getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterBookingClinicRegisterDataInputActivityID,CommandPool.HospitalID);
        newUserInfo=cf.reloadUserInfo();
        //預定動作為身分證
        ImageButton btn=(ImageButton)findViewById(R.id.about01);
        btn.setSelected(true);
        nowType=0;
        // The device token is read once at creation and passed to the helper that later stores
        // successful bookings as reminders.
        remindHelper=new RemindHelper(share.fcmHelper.getDeviceToken(),this,"RemindPlst");
        inputParameter=new ArrayList<String>();

        try {
            // Loads the verification image from the app's private file storage. If the file is
            // missing, the exception is logged and the image view stays empty, but the screen
            // still opens.
            Bitmap bitmap = BitmapFactory.decodeStream(context.openFileInput("booking.png"));
            ImageView imageView = (ImageView) findViewById(R.id.videoCodeImage);
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        //確認是否有預設的使用者
        if (newUserInfo.isLegal()) {
            askUserName(newUserInfo.getUserName());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(statusShower!=null){
            // While the progress dialog is showing, Back only closes the dialog and the screen
            // stays open. With no dialog showing, Back or Home leaves for MainMenu.
            if( keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing() ){
                statusShower.dismiss();
                cf.nslog("back");
            }else if(  keyCode == KeyEvent.KEYCODE_HOME ||  keyCode == KeyEvent.KEYCODE_BACK){
                returnSelectPage();
                // Swapping in KeyEvent.KEYCODE_0 stops super.onKeyDown from running its own
                // Back handling after returnSelectPage has already finished this activity.
                keyCode=KeyEvent.KEYCODE_0;
            }
        }else if(  keyCode == KeyEvent.KEYCODE_HOME ||  keyCode == KeyEvent.KEYCODE_BACK){
            returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void returnSelectPage() {
        Intent it = new Intent();
        it.setClass(this, MainMenu.class);
        startActivity(it);
        finish();
    }
    private void initUserInfo() {
        ((Button)base.findViewWithTag("1001")).setText(newUserInfo.getUserID());
        ( (Button)findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        ((Button)findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        ((Button)findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //          All button listener       
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void allFunctionkButtonlistener(View button){
        // The tag of every button wired to this handler must parse as an integer. Otherwise
        // parseInt throws before any case is chosen.
        switch (Integer.parseInt(button.getTag().toString())) {
        case  1011:
            StringBuilder sb = new StringBuilder();
            String warningString="";
            Button userId= (Button) base.findViewWithTag("1001");
            // Accepts ID text of exactly 10, 6 or 7 characters; any other length stops here with a
            // warning. This check runs in both modes, and only mode 0 checks the date buttons
            // after it.
            if ((userId.getText().length() != 10)&& userId.getText().length() != 6 && userId.getText().length()!=7 ) {
                warningString = "身分證不正確，請再確認一次";
            } else if (nowType == 0) {
                Button userBirthYear= (Button) base.findViewWithTag("1002");
                int user_Year = -1;
                // Text that is empty or not numeric leaves the value at -1, so it fails the range
                // check below instead of throwing.
                if (userBirthYear.getText().toString().length() > 0
                        && cf.isNumeric(userBirthYear.getText().toString())) {
                    user_Year = Integer.parseInt(userBirthYear.getText()
                            .toString());
                }
                // A year from 0 to 200 is accepted. A four-digit Gregorian year such as 1986 is
                // rejected, and so is blank input.
                if (user_Year > 200 || user_Year < 0) {
                    warningString = "請輸入國曆年份，勿使用西元年或是空白";
                } else {
                    // The year goes in without padding, and the month and day below are padded to
                    // two digits. For example, year 75, month 3 and day 9 give "750309", while
                    // year 105 gives "1050309".
                    sb.append(user_Year);
                    Button userBirthMonth= (Button) base.findViewWithTag("1003");
                    int user_Month = -1;
                    if (userBirthMonth.getText().toString().length() > 0
                            && cf.isNumeric(userBirthMonth.getText().toString())) {
                        user_Month = Integer.parseInt(userBirthMonth.getText()
                                .toString());
                    }
                    if (user_Month > 12 || user_Month < 1) {
                        warningString = "月份輸入不正確";
                    } else {
                        sb.append(String.format("%02d", user_Month));
                        Button userBirthDay= (Button) base.findViewWithTag("1004");
                        int user_Day = -1;
                        if (userBirthDay.getText().toString().length() > 0
                                && cf.isNumeric(userBirthDay.getText().toString())) {
                            user_Day = Integer.parseInt(userBirthDay.getText()
                                    .toString());
                        }
                        // The day is checked only against 1 to 31, not against the chosen month,
                        // so day 31 in month 2 passes.
                        if (user_Day > 31 || user_Day < 1) {
                            warningString = "日期輸入不正確";
                        } else {
                            sb.append(String.format("%02d", user_Day));
                        }
                    }
                }
            }
            // 判斷通過
            if (warningString.length() > 0) {
                ShowAlertDialog("驗證錯誤", warningString);
            } else {
                // The dialog can be cancelled with Back, which calls cancel(true) and only closes
                // the spinner. The request that has already gone to the service is not withdrawn.
                statusShower = ProgressDialog.show(this, "線上掛號",
                        "掛號進行中，請稍候", true, true,
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                statusShower.setCanceledOnTouchOutside(false);
                HashMap<String, String> map = new HashMap<String, String>();
                
                // In mode 1, sb is never filled, and the birth date comes straight from the tag
                // 1005 button with no checks.
                if (nowType == 1) {
                    map.put("RegType", "Rad_RegType1");
                    Button user_BirthDate= (Button) base.findViewWithTag("1005");
                    map.put("txtBirthDate", user_BirthDate.getText().toString());
                } else {
                    map.put("RegType", "Rad_RegType2");
                    map.put("txtBirthDate", sb.toString());
                }
                // The ID number is upper-cased before sending, so lower-case letters typed into
                // the dialog are accepted.
                map.put("TxtRegNo",((Button) base.findViewWithTag("1001")).getText().toString().toUpperCase());
                map.put("CheckCode",((Button) base.findViewWithTag("1006")).getText().toString());
                map.put("IBTRegister","掛號");
                // These keys are sent as empty strings, so the form map always carries the same
                // key set whatever the mode.
                map.put("Img_Top","");
                map.put("Img_Left","");
                map.put("txtFirstAddress","");
                map.put("Txt_RegNoTel","");
                map.put("txtTelNo","");
                map.put("txtAddress","");
                Bundle bundle=new Bundle();
                // The flag tells the service which step to run. The reply comes back through
                // callBackFunction with a Step2 finish or error flag.
                bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineBooking_Step2);
                bundle.putSerializable("Online booking input Para Value", map);
                cf.sendMessageToService(bundle);
            }
            break;
        case 1012:
            // 清除
            for (int n = 0; n < 4; n++) {
                // Clears only tags 1001 to 1004. The birth-date or phone field (1005) and the
                // verification code (1006) keep their text.
                Button tempiv= (Button) base.findViewWithTag(String.valueOf(1001+n));
                tempiv.setText("");
                Arrays.fill(isReady, 0);
            }
            break;
        case 1013:
            // 回上頁
            returnSelectPage();
            break;
        case 6:
            // 以身分號碼預約
            nowType = 0;
            changeFunctionArea();
            break;
        case 7:
            // 以出生年月日號碼預約
            nowType = 1;
            changeFunctionArea();
            break;
        // Unknown tags are only logged.
        default:cf.nslog(String.valueOf(Integer.parseInt(button.getTag().toString())));
        }
    }
    /**
     * Switches both the selected tab and the visible input panel together. Panel 1 is shown for
     * mode 0 and panel 2 for mode 1.
     */
    private void changeFunctionArea() {
        ImageButton btn1 = (ImageButton) findViewById(R.id.about01);
        ImageButton btn2 = (ImageButton) findViewById(R.id.about02);
        FrameLayout userInputa1=(FrameLayout)findViewById(R.id.inputAreaType1);
        FrameLayout userInputa2=(FrameLayout)findViewById(R.id.inputAreaType2);
        if(nowType==0){
            btn1.setSelected(true);
            btn2.setSelected(false);
            userInputa1.setVisibility(View.VISIBLE);
            userInputa2.setVisibility(View.GONE);
        }else{
            btn1.setSelected(false);
            btn2.setSelected(true);
            userInputa1.setVisibility(View.GONE);
            userInputa2.setVisibility(View.VISIBLE);
        }
        Arrays.fill(isReady,0);
        
    }
    private void ShowAlertDialog(String title , String message){
        // Closes any pending spinner first, so the alert is not left behind it.
        if(statusShower!=null && statusShower.isShowing()){
            statusShower.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The button has no action, so it only closes the alert.
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
            }
        });
        builder.show();
    }
    private void askUserName(String userName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        // Choosing 確定 goes on to the password prompt if the stored user has a password, and
        // otherwise fills the fields directly. Cancel has a null listener, so it only closes the
        // alert and the fields stay empty.
        builder.setMessage("請問是否以預設 "+userName+" 身份掛號?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(newUserInfo.isHavePassword()){
                    askForPassword();

                }else{

                    initUserInfo();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Maps a numeric code to a fixed title and message. Any code outside 0 to 8 shows an alert
     * with only the OK button. In this file, callBackFunction uses codes 5 and 7.
     */
    private void ShowAlertDialog(int number){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (number) {
        case 0:
            builder.setTitle("日期錯誤").setMessage("選擇時間已過，請重新選擇");
            break;
        case 1:
            builder.setTitle("順序錯誤").setMessage("請先選擇看診日期");
            break;
        case 2:
            builder.setTitle("請稍候").setMessage("目前尚未取得門診表，請稍候再試");
            break;
        case 3:
            builder.setTitle("門診時間錯誤").setMessage("該時段無醫生門診資訊，請重新填寫");
            break;
        case 4:
            builder.setTitle("日期錯誤").setMessage("選擇提示時間過久，請重新選擇");
            break;
        case 5:
            builder.setTitle("傳輸錯誤").setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
            break;
        case 6:
            // backResult is read here, so it must hold at least one entry before code 6 is used.
            builder.setTitle("掛號失敗").setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
            break;
        case 7:
            builder.setTitle("日期錯誤").setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
            break;
        case 8:
            builder.setTitle("掛號失敗").setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-23690211~9服務櫃查詢");
            break;
        }
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    @Override
    public void callBackFunction(int message) {
        super.callBackFunction(message);
        // The spinner is closed for every integer message, including ones that show no alert.
        if(statusShower!=null && statusShower.isShowing()){
            statusShower.dismiss();
        }
    switch (message) {
    case CommandPool.isGetStartOnlineBookingStep2_Error:
        ShowAlertDialog(5);
        break;
    case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
        ShowAlertDialog(7);
        break;
        default:
            break;
    }
    }

    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        // Replies flagged getRegisterListData are skipped completely, so they neither close the
        // spinner nor show a result.
        int flag=bundle.getInt("Intent.Flag");
        if(flag!=CommandPool.getRegisterListData){
            if(statusShower!=null && statusShower.isShowing()){
                statusShower.dismiss();
            }
            if (flag==CommandPool.isGetStartOnlineBookingStep2_Finish) {
                // Success reads the booked item from the bundle, shows its register number, and
                // then adds it to the reminder list with the stored pushID as its token.
                nowSelectItem=bundle.getParcelable("OnLine booking result");
                showRegisterNo("預約成功，您所預約的號碼為" + nowSelectItem.getRegisterNo());
                nowSelectItem.setTokenString(pushID);
                remindHelper.remindListAdd(nowSelectItem);
            }
            if (flag==CommandPool.isGetStartOnlineBookingStep2_Error) {
                // On failure, the service's text under the same key is shown as the alert message.
                showRegisterNo(bundle.getString("OnLine booking result"));
            }
        }            
    }
    private void showRegisterNo( String response) {
        // Shows nothing if the activity is already finishing, because an alert cannot attach to a
        // closing window. Pressing OK on the alert always returns to MainMenu.
        if (context instanceof Activity){
            if (!((Activity) context).isFinishing()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號回覆");
        builder.setMessage(response);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                returnSelectPage();
            }
        });
        builder.show();
            }
        }
    }
    public void inputDataDialog(View v) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        
        TextView ViewTitle = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // The two false arguments mean no sign and no decimal point, so only digits can be typed.
        final DigitsKeyListener numListener = new DigitsKeyListener(false, false);
        // The tag minus 1001 picks the field setup. For example, tag "1003" gives 2, which is the
        // birth month limited to two digits. Tags beyond 1006 fall to default, which applies no
        // limit.
        int num=Integer.parseInt(v.getTag().toString())-1001; 
        switch (num) {
        
        case 0:
            ViewTitle.setText("   請輸入身分證號   ");
            
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(10) }); 
            // The ID uses cf's text listener instead of the digit listener, so it can include
            // letters, which the submit step upper-cases.
            userInput.setKeyListener(cf.TextOnlyListener);
            
            break;
        case 1:
            userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
            ViewTitle.setText("   請輸入出生年   ");
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(3) }); 
            userInput.setKeyListener(numListener);
            break;
        case 2:
            userInput.setKeyListener(numListener);
            userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
            
            ViewTitle.setText("   請輸入出生月   ");
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(2) }); 
            
            break;
        case 3:
            userInput.setKeyListener(numListener);
            userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(2) }); 
            ViewTitle.setText("   請輸入出生日   ");
            break;

        case 4:
            userInput.setKeyListener(numListener);
            userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
            
            ViewTitle.setText("   請輸入聯絡電話   ");
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(10) }); 
            
        break;
        case 5:
            
            
            // The verification code has only a length limit and keeps the default key listener.
            ViewTitle.setText("   請輸入驗證碼   ");
            userInput.setFilters(new InputFilter[] {   new InputFilter.LengthFilter(10) }); 
           
            break;

        default:
            break;
        }
        
        
        
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to the pressed button
                                // The typed text goes onto the button that opened the prompt. The
                                // submit step later reads it back by tag.
                                ((Button)v).setText(userInput.getText());
                                
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel leaves the button's earlier text as it was.
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }
    
    /**
     * Reuses the field-input layout with a new title. The typed password is compared to the stored
     * one with an exact match.
     */
    public void askForPassword(){
     
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder
                .setView(promptsView);

        TextView ViewTitle = (TextView) promptsView.findViewById(R.id.textView1);
        ViewTitle.setText("   請輸入預設密碼   ");
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // fill in the default user when the password matches
                                 if(userInput.getText().toString().equals(newUserInfo.getPassword())){
                                    initUserInfo();
                                }

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
       
    }
    
}
