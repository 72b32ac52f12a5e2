/*
 * Starts HospitalServices, prepares the shared Databall helpers, fetches the memo data and then
 * runs member verification before routing the user onward. afterCheckInput opens PrivacyPage while
 * the "privacypage" flag in MyPrefs is still true, and MainMenu after PrivacyPage has cleared it.
 * Verification failure with a message first shows that message, and any outcome ends in
 * afterCheckInput. The int callback handles the check-user replies: on success it saves the
 * reloaded user info and asks whether to show this page again before opening MainMenu.
 */
package com.dradetor.hospital.register.CSHSD;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetMemoList;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

public class MainActivity extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
    private boolean  isFirst;
    private UserInfo newUserInfo;
    private String   password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intentService = new Intent(context, HospitalServices.class);
		context.startService(intentService);


        // Common function
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterMainActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        // This copy is replaced by a fresh reload when StartCheckUser_Finish arrives.
        newUserInfo = cf.reloadUserInfo();
        // Back waits while the memo fetch and verification run: they leave this screen themselves.
        isFirst = true;
        setContentView(R.layout.activity_main);

        // Default Data
        Databall.Share().setActivity(this);
        // The Databall singleton keeps one GetMemoList across activities. A reused instance is
        // pointed at this activity so its work uses the current context.
        if(Databall.Share().getMemoList == null){
            Databall.Share().getMemoList = new GetMemoList(this);
        }else{
            Databall.Share().getMemoList.setContext(this);
        }
        if(Databall.Share().memberHelper == null){
            Databall.Share().memberHelper = new MemberHelper();
        }

        // Stored memo data is read first, then startToGetData fetches new data and verification
        // runs only after its finish callback.
        Databall.Share().getMemoList.readMemoAndTeam();

        Databall.Share().getMemoList.startToGetData(this, new GetMemoList.Callback() {
            @Override
            public void getMemoDidFinish() {
                Databall.Share().memberHelper.verification(new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean success, String desc) {
                        if (success) {
                            afterCheckInput();
                        } else {
                            // A failure that comes with no description is treated like success and
                            // moves on without a dialog.
                            if(desc == null){
                                afterCheckInput();
                            }else{
                                final String message = desc;
                                // runOnUiThread makes the dialog show on the UI thread, whichever
                                // thread delivers the verification result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertDialog("登入錯誤", message, new FMActivate.Callback() {
                                            @Override
                                            public void userSelect(boolean choose) {
                                                afterCheckInput();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

    }


    private void afterCheckInput(){
        SharedPreferences prefs = this.getSharedPreferences("MyPrefs",MODE_PRIVATE);
        // The flag defaults to true, so the privacy page appears until PrivacyPage stores false
        // after 不再顯示 is chosen.
        boolean showPrivacyPage = prefs.getBoolean("privacypage",true);
        SharedPreferences.Editor editor = prefs.edit();
        // openAppFirst is written as true on every pass, whichever page comes next.
        editor.putBoolean("openAppFirst",true).apply();
        if(showPrivacyPage){
            Intent i = new Intent();
            i.setClass(this,PrivacyPage.class);
            startActivity(i);
            this.finish();
        }else{
            Intent i = new Intent();
            i.setClass(this,MainMenu.class);
            startActivity(i);
            this.finish();
        }
    }


    protected void onResume() {
        cf.nslog("on resume");
        
        // 避免Service被殺掉
        cf.checkService();
        super.onResume();
    };

    protected  void onPause(){
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    };






    // 協定區
    @Override
    public void callBackFunction(int CommandID) {
        super.callBackFunction(CommandID);
        // The cover is hidden for every command id, including ones that match no case below.
        this.hideCover();
        switch (CommandID){
            case CommandPool.StartCheckUser_Finish:
                // Step1-2 reload NewUserInfoNSD;
                newUserInfo = cf.reloadUserInfo();
                // A password is copied in and HavePassword set only when the field is non-empty.
                if(password != null && password.length() >0){
                    newUserInfo.setPassword(password);
                    newUserInfo.setHavePassword(true);
                }
                newUserInfo.setLegal(true);
                // The user is marked legal and saved before the dialog, so the stored info is
                // already updated whichever button is pressed.
                cf.writeUserInfo(newUserInfo);
                // --------------------------------------------------------
                // Move to next intent
                askForShowThisPageNextTime();
                break;
            case CommandPool.StartCheckUser_Fail_NetworkError:
                cf.ShowAlertDialog(CommandPool.ShowAlertDialog_UnknownError, 0);
                break;
            case CommandPool.StartCheckUser_Fail_NoData:
                cf.ShowAlertDialog("驗證錯誤",
                        "目前查不到您的病歷資訊，可能原因是輸入錯誤。若您是初診，請親自到櫃台辦理，謝謝",0);
                break;
        }
    }

    private void askForShowThisPageNextTime(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("再次提醒");
        String message = String.format("%s 您好，歡迎使用本系統\n請問下次開啟App時是否還要顯示本頁？",newUserInfo.getUserName());
        builder.setMessage(message);
        DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cf.nslog(String.valueOf(which));
                SharedPreferences prefs = context.getSharedPreferences("common", MODE_PRIVATE);
                // The neutral 不再顯示 button reports BUTTON_NEUTRAL, so it falls
                // to the else branch.
                if (which == DialogInterface.BUTTON_NEGATIVE){
                    // 再次顯示 stores "0" under "privacy" in the "common" prefs, and any other button
                    // stores "1".
                    prefs.edit().putString("privacy","0").apply();
                }else {
                    prefs.edit().putString("privacy","1").apply();
                }
                // 不用管按了幾次按鈕，必定是要移到下一頁
                gotoNextPage();
            }
        };
        builder.setNeutralButton("不再顯示", listener);
        builder.setNegativeButton("再次顯示", listener);
        builder.show();
    }

    private void gotoNextPage(){
        Intent i = new Intent();
        i.setClass(this, MainMenu.class);
        this.startActivity(i);
        this.finish();
    }
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                if (!isFirst){
                    gotoNextPage();
                }
                // The key code is changed to KEYCODE_0 so the superclass does not act on back or
                // home; the screen is left only through the flows above.
                KeyCode =  KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(KeyCode, event);
    }//onKeyDown

}
