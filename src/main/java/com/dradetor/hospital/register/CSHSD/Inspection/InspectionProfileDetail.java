/*
 * Sets up the inspection-search profile, either enabling the search for a patient or changing
 * phone, e-mail and password. The caller passes the patient JSON and the IsChangeProfile flag.
 * onCreate parses the JSON twice: patientItem receives the edits, while backupPatientItem keeps
 * the values as received. inputDataDialog writes each typed value into both its button and
 * patientItem. allFunctionkButtonlistener dispatches on the view tag to go back, clear the fields,
 * or validate and submit. Submission calls PatientHelper.changeProfile or addPatient, and the
 * result alert returns to InspectionLogin.
 */
package com.dradetor.hospital.register.CSHSD.Inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.InputHelper;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.register.common.libary.subfunction.PatientHelper;
import com.google.gson.Gson;

/**
 * 檢驗查詢 個人資料設定
 * 
 *
 */
public class InspectionProfileDetail extends CommonFunctionCallBackActivity{
	/**
	 * This is the same key InspectionLogin uses for the patient JSON.
	 */
	public static final String PatientItemJsonString = "Patient Item Json String";
	/**
	 * When absent it reads as false, so the screen opens in enable mode with phone, e-mail and
	 * password left blank.
	 */
	public static final String IsChangeProfile = "Is Change Profile"; // 是否為修改個人資料，true:修改個人資料，false:開通查詢功能

	private final Context context = this;
	private CommonFunction cf;
	private ProgressDialog progressDialog =null;
	private RelativeLayout base;
	private PatientItem patientItem;
	private PatientItem backupPatientItem;
	private boolean isChangeProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inspection_profile_detail);
		base = (RelativeLayout) findViewById(R.id.base);
		
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInspectionProfileDetailActivityID, CommandPool.HospitalID);
		cf.sendMessageToService(CommandPool.keepAlive);

	    Gson gson = new Gson();
        String patientItemJsonString = getIntent().getStringExtra(PatientItemJsonString);
        patientItem = gson.fromJson(patientItemJsonString,PatientItem.class);
        // Parsing a second time gives a copy that later edits do not touch. changeProfile receives
        // this unedited copy plus the new password, e-mail and phone.
        backupPatientItem = gson.fromJson(patientItemJsonString, PatientItem.class);

	    isChangeProfile = getIntent().getBooleanExtra(IsChangeProfile, false);


	    if (isChangeProfile == true) {
			Button phoneBtn = (Button) findViewById(R.id.phoneBtn);
			Button emailBtn = (Button) findViewById(R.id.emailBtn);
			Button passwordBtn = (Button) findViewById(R.id.passwordBtn);
			Button confirmPasswordBtn = (Button) findViewById(R.id.confirmPasswordBtn);
			phoneBtn.setText(patientItem.getPhone());
			emailBtn.setText(patientItem.getEmail());
			passwordBtn.setText(patientItem.getPassword());
			confirmPasswordBtn.setText(patientItem.getPassword());
			// Prefilling the confirm password lets an unchanged password pass the equality check
			// on submit without retyping.
			patientItem.setConfirmPassword(patientItem.getPassword());
		}
		
		Button userIDBtn = (Button) findViewById(R.id.userIDBtn);
		Button birthdayBtn = (Button) findViewById(R.id.birthdayBtn);
		userIDBtn.setText(patientItem.getUserID());
	    birthdayBtn.setText(patientItem.getBirthdayROC());
	    // The ID and birthday are shown greyed out and disabled, because this screen only edits
	    // phone, e-mail and password.
	    userIDBtn.setEnabled(false);
	    birthdayBtn.setEnabled(false);
	    userIDBtn.setTextColor(Color.rgb(128, 128, 128));
	    birthdayBtn.setTextColor(Color.rgb(128, 128, 128));
	}
/**
 * 回到InspectionLogin
 */
	private void returnSelectPage() {
		Intent intentSP = new Intent();
		intentSP.setClass(InspectionProfileDetail.this, InspectionLogin.class);// 跳轉設定後要前往那一頁
		startActivity(intentSP);
		finish();
	}

	
	/**
	 * Cancelling the spinner returns to InspectionLogin while a PatientHelper request may still
	 * finish later.
	 */
	protected void showCover(String title,String message){
		progressDialog = ProgressDialog.show(this, title, message,//提示進度條語法
                true, true, new DialogInterface.OnCancelListener()
                {
					
					public void onCancel(DialogInterface dialog) {
						hideCover();
						returnSelectPage();
					}
                });
		progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
	}
	
	protected void hideCover(){
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	// 生命週期紀錄開始
	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(cf.isGoToNextPage()){
			cf.sendMessageToService(CommandPool.stopService);
		}
		cf.stopLog();
	}
	@Override
	protected void onResume() {
		super.onResume();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(progressDialog!=null){
			if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {// 讓使用者點 ＂back＂可以停止轉圈圈
				progressDialog.dismiss();
				cf.nslog("back");
			}
			else if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
				returnSelectPage();
				keyCode=KeyEvent.KEYCODE_0;// 禁止 back、home功能
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;// 禁止 back、home功能
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 生命週期紀錄結束
	
	public void inputDataDialog(View view){
		// The clicked view must be a Button; its text is replaced with the typed value.
		Button buttonClick = (Button) view;
		String title = "";
		// An id not handled below keeps an empty title and no length limit.
		int maxLength = Integer.MAX_VALUE;// 輸入長度上限
		switch(view.getId()){
			case R.id.phoneBtn:{
				title = "請輸入行動電話號碼";
				maxLength = 10;
			}
			break;
			case R.id.emailBtn:{
				title = "請輸入E-Mail";
				maxLength = 50;
			}
			break;

			case R.id.passwordBtn:
			case R.id.confirmPasswordBtn:{
				title = "請輸入密碼";
				maxLength = 20;
			}
			break;
		}
		
		InputHelper.getInstance().inputText(context, buttonClick, title, maxLength, new InputHelper.Callback() {
			
			@Override
			public void inputCompletion(View view, String string) {
				// Every value except e-mail is stored uppercased. For example, a password typed as
				// "abc1" becomes "ABC1" both on the button and in patientItem.
				String text = string.toUpperCase();
				// E-Mail 保留原本大小寫
				if(view.getId()==R.id.emailBtn){
					text = string;
				}
				Button buttonText = (Button)view;
				buttonText.setText(text);
				switch(view.getId()){
					case R.id.phoneBtn:{
						patientItem.setPhone(text);
					}
					break;
					case R.id.emailBtn:{
						patientItem.setEmail(text);
					}
					break;
					
					case R.id.passwordBtn:{
						patientItem.setPassword(text);
					}
					break;
					
					case R.id.confirmPasswordBtn:{
						patientItem.setConfirmPassword(text);
					}
					break;
				}
			}
		});
	}
	public void allFunctionkButtonlistener(View view){
		// The view's tag must parse as an integer, or parseInt throws.
		int buttonTag = Integer.parseInt(view.getTag().toString());
		switch(buttonTag){
			case 1013:{
				returnSelectPage();
			}
			break;
			case 1021:{
				// The loop clears the buttons tagged "1003" through "1006", i = 0..3 plus 1003,
				// and expects all four to exist under base.
				for(int i=0;i<4;i++){
					String tag = String.valueOf(i+1003);
					Button buttonText = (Button) base.findViewWithTag(tag);
					buttonText.setText("");
				}
				// Only the user ID and birthday carry over; every other field the constructor
				// takes is reset to an empty string.
				patientItem = new PatientItem(patientItem.getUserID(), patientItem.getBirthday(), "", "","", "");
			}
			break;
			case 1020:{
				// message stays null when every check passes, so the alert at the end is skipped
				// and the request path runs instead.
				String message = null;
				if(TextUtils.isEmpty(patientItem.getPhone())){// 沒資料
					message = "請輸入行動電話";
				}
				else if(patientItem.getPhone().length()!=10 || !patientItem.getPhone().startsWith("09")){
					message = "請輸入正確的行動電話號碼";
				}
				else if(TextUtils.isEmpty(patientItem.getEmail())){// 沒資料
					message = "請輸入E-Mail";
				}
				else if(TextUtils.isEmpty(patientItem.getPassword())){// 沒資料
					message = "請輸入密碼";
				}
				else if(TextUtils.isEmpty(patientItem.getConfirmPassword())){// 沒資料
					message = "請輸入確認密碼";
				}
				else if(!patientItem.getPassword().equals(patientItem.getConfirmPassword())){
					message = "密碼和確認密碼不相同";
				}
				else{
					showCover("", "資料處理中，請稍候");
					// The mode flag from the intent decides between updating an existing profile
					// and enabling the search function.
					if (isChangeProfile)
					PatientHelper.changeProfile(backupPatientItem,patientItem.getPassword(), patientItem.getEmail(), patientItem.getPhone(), new PatientHelper.PatientHelperCallback() {
						@Override
						public void changeProfileDidFinish(boolean isFinish,int iStatus) {
							super.changeProfileDidFinish(isFinish, iStatus);
							if (isFinish) {
								String message = "";
								// A status of 0 is treated as success. Any other status, with
								// isFinish true, reports that the update failed.
								if (iStatus == 0) {
									message = "資料已更新";
								} else {
									message = "更新資料失敗";
								}
								ShowAlertDialogAndReturn("", message);
							} else {
								ShowAlertDialogAndReturn("", "網路請求發生錯誤，請稍後再試");
							}
							// The spinner is hidden only after the result alert is built, so the
							// user cannot act on the form between the two.
							hideCover();
						}
					});
					else
					PatientHelper.addPatient(patientItem, new PatientHelper.PatientHelperCallback() {
						@Override
						public void addPatientDidFinish(boolean isFinish, int iStatus) {
							super.addPatientDidFinish(isFinish, iStatus);
							if (isFinish) {
								String message = "";
								// As with changeProfile, only status 0 counts as the function
								// being enabled.
								if (iStatus == 0) {
									message = "已開通檢驗查詢功能";
								} else {
									message = "開通檢驗查詢功能失敗";
								}
								ShowAlertDialogAndReturn("", message);
							} else {
								ShowAlertDialogAndReturn("", "網路請求發生錯誤，請稍後再試");
							}
							hideCover();
						}
					});
				}
				if(!TextUtils.isEmpty(message)){
					ShowAlertDialog("",message);
				}
			}
			break;
			default:{
				// Tags that are not handled are only logged and cause no navigation.
				cf.nslog(String.valueOf(buttonTag));
			}
			break;
		}
	}
	/**
	 * 彈跳視窗
	 * @param title 狀態
	 * @param message 回傳訊息
	 */
	private void ShowAlertDialog(String title,String message){

		// Validation messages use this dialog, which leaves the user on the form to correct the
		// input.
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		 dlgAlert.setTitle(title);
		 dlgAlert.setMessage(message);
		 dlgAlert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		 dlgAlert.show();	        
	}
	/**
	 * 彈跳函式:點選"確定"後返回到InspectionLogin
	 * @param title 狀態
	 * @param message 回傳訊息
	 */
	private void ShowAlertDialogAndReturn(String title,String message){// 與上差別在於，按下確定會返回登入畫面重新登入
		// A request that ends after the spinner was cancelled finds this screen already left for InspectionLogin.
		if(isFinishing()) return;
		 AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		 dlgAlert.setTitle(title);
		 dlgAlert.setMessage(message);
		 dlgAlert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 returnSelectPage();
			 }
		 });
		dlgAlert.show();
	}
}
