/*
 * Looks up the saved member for the inspection report search, then asks the background service for
 * that patient's report list. onCreate reloads the stored user info. If it is not valid, an alert
 * sends the user back to MainMenu. Otherwise initUserInfo fills patientItem with the ID and
 * birthday, and gotoLogin adds the password, shows a spinner and sends the request through cf. The
 * service answers through the two callBackFunction overloads. A failure code shows an alert that
 * returns to the menu. A finish bundle forwards the report table, patient name and patient JSON to
 * InspectionList.
 */
package com.dradetor.hospital.register.CSHSD.Inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 檢驗報告查詢 登入
 * 
 *
 */
public class InspectionLogin extends CommonFunctionCallBackActivity{
	private UserInfo newUserInfo;
	private CommonFunction cf;
	private final Context context = this;
	private ProgressDialog progressDialog =null;
	private PatientItem patientItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// cf must exist before any lifecycle callback runs, because onStart, onResume, onPause,
		// onStop and onDestroy all call it.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInspectionLoginActivityID, CommandPool.HospitalID);
		cf.sendMessageToService(CommandPool.keepAlive);
		
		patientItem = new PatientItem();
		newUserInfo = cf.reloadUserInfo();
		// The early return skips initUserInfo and gotoLogin, so no request is sent and patientItem
		// stays empty.
		if (!newUserInfo.isLegal()) {// 沒有預設的使用者
			ShowAlertDialogAndReturn("注意!!", "請先登入會員。");
			return;
		}
		this.initUserInfo();
		this.gotoLogin();
	}
	/**
	 * 回到選單主畫面
	 */
	private void returnSelectPage() {
		Intent intentSP = new Intent();
		intentSP.setClass(InspectionLogin.this, MainMenu.class);// 跳轉設定後要前往那一頁
		startActivity(intentSP);
		finish();
	}

	/**
	 * 顯示轉圈圈
	 * @param title  title
	 * @param message Message
	 */

	protected void showCover(String title,String message){
		// The dialog is cancelable. Cancelling it hides the spinner and leaves for MainMenu even
		// if a reply is still pending.
		progressDialog = ProgressDialog.show(this, title, message,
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
	/**
	 * 隱藏轉圈圈
	 */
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
			// Back while the spinner shows only dismisses it and stays on this screen, so a later
			// reply is still handled by callBackFunction.
			if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {// 讓使用者點 ＂back＂可以停止轉圈圈
				progressDialog.dismiss();
				cf.nslog("back");
			}
			else if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
				returnSelectPage();
				// Replacing the key code keeps the superclass from acting on back/home, since this
				// method has already navigated away.
				keyCode=KeyEvent.KEYCODE_0;// 禁止 back、home功能
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;// 禁止 back、home功能
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// stopService is sent here only while goToNextPage is set. The success path clears it
		// before opening InspectionList.
		if(cf.isGoToNextPage()){
			cf.sendMessageToService(CommandPool.stopService);
		}
		cf.stopLog();
	}
	// 生命週期紀錄結束
	
	private void initUserInfo(){
		String userID = newUserInfo.getUserID().toUpperCase();
		int year = newUserInfo.getBirthday_Year();
		// A year below 1000 is taken as a Minguo year. For example, 75 becomes 1986, giving
		// birthday "1986/03/07" and birthdayROC "0750307" for March 7.
		if(year<1000)// 民國年轉西元年
			year+=1911;
		String birthday = String.format(Locale.TAIWAN,"%04d/%02d/%02d", year,newUserInfo.getBirthday_Month(),newUserInfo.getBirthday_Day());
		String birthdayROC = String.format(Locale.TAIWAN,"%03d%02d%02d", year-1911,newUserInfo.getBirthday_Month(),newUserInfo.getBirthday_Day());

		patientItem.setUserID(userID);
		patientItem.setBirthday(birthday);
		patientItem.setBirthdayROC(birthdayROC);
	}
	
	private void gotoLogin(){
		showCover("", "檢驗報告查詢中，請稍候");
		
		// The password is added here rather than in initUserInfo, so it is part of the JSON sent
		// below.
		patientItem.setPassword(newUserInfo.getPassword());
		
		HashMap<String, String> functionData = new HashMap<String, String>();
        // This key matches InspectionProfileDetail.PatientItemJsonString and the extra put on the
        // InspectionList intent.
        functionData.put("Patient Item Json String", (new Gson()).toJson(patientItem));
        
        Bundle bData = new Bundle();
		// "Intent.Flag" selects the service command. The reply bundle carries its own
		// "Intent.Flag", which is read in callBackFunction(Bundle).
		bData.putInt("Intent.Flag", CommandPool.InspectionReport_GetPatientReportList);
		bData.putSerializable("Inspection Back Message",functionData);
		cf.sendMessageToService(bData);
	}

	@Override
	public void callBackFunction(int iAction) {
		super.callBackFunction(iAction);
		// The spinner is hidden for every action code, but only the two failure codes below raise
		// an alert. Other codes leave the user on a blank screen.
		hideCover();
		switch(iAction){
			case CommandPool.InspectionReport_GetPatientReportList_Fail_NetworkError:
			case CommandPool.InspectionReport_GetPatientReportList_Fail_Unknown:
				ShowAlertDialogAndReturn("查詢錯誤", "目前無法查詢，可能是網路問題，請檢查網路設定或是稍候再試。");
			break;
		}
	}

	@Override
	public void callBackFunction(Bundle bData) {
		super.callBackFunction(bData);
		int iAction = bData.getInt("Intent.Flag");
		// getRegisterListData replies are ignored and the spinner is kept, since they are not
		// answers to this request.
		if (iAction != CommandPool.getRegisterListData) {
			hideCover();
			if (iAction == CommandPool.InspectionReport_GetPatientReportList_Finish) {// 成功收到資料
				ArrayList<?> reportTable = bData.getParcelableArrayList("Inspection Back Message");
				String patientName = bData.getString("Inspection Back PatientName");
				cf.nslog("go to next page");
				Gson gson=new Gson();
				String patientItemJsonString = gson.toJson(patientItem);
				Intent intentSP = new Intent();
	    		intentSP.setClass(InspectionLogin.this,InspectionList.class);
	        	intentSP.putExtra("Inspection Back Message", reportTable);
	        	intentSP.putExtra("Inspection Back PatientName", patientName);
	        	intentSP.putExtra("Patient Item Json String",patientItemJsonString);
	    		// Clearing the flag keeps onStop from sending stopService while the flow moves on
	    		// to InspectionList.
	    		cf.setGoToNextPage(false);// 不關螢幕
	    		startActivity(intentSP);
	    		this.finish();
			}
		}
	}
	
	/**
	 * 彈跳函式，點選"確定"後返回到選單主畫面
	 * @param title  狀態
	 * @param message 訊息
	 */
	private void ShowAlertDialogAndReturn(String title,String message){
		// The isFinishing check skips the dialog when the activity is already closing, for example
		// after a cancel has already navigated away.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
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
	}
}
