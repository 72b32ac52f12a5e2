/*
 * Collects a national ID number and a birth date on four tappable buttons, each filled through a
 * small input dialog, then checks them and sends a booking-lookup request to the background
 * service through the shared CommonFunction helper. The service answers through the
 * callBackFunction overrides. A successful result is handed either to RemindHelper, when the
 * screen was opened with the boolean "type" extra, or to OnLineBookingList. On start, a stored
 * legal profile can prefill the fields after a confirmation and, when one is set, a password
 * check. The goToNextPage flag on cf decides whether onStop also stops the service.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.hospital.register.CSHSD.Remind.RemindDataList;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class OnLineBookingReaderDataInputBak extends
		CommonFunctionCallBackActivity {
	/**
	 * Activity alias used as the Context for the dialogs built inside anonymous listeners.
	 */
	final Context context = this;
	/**
	 * Cleared before each query and not read elsewhere in this class.
	 */
	private ArrayList<String> inputParameter;

	/** 儲存指令用物件 */
	private CommonFunction cf;

	/**
	 * Progress dialog shown while a query or reminder insert runs; every callback dismisses it
	 * before acting.
	 */
	public ProgressDialog statusShower = null;

	/** 內部變數 */
	Bitmap bmImg;

	/** 是否為測試模式 */
	boolean isTest = false;
	
	/**
	 * One flag per input button, indexed by tag minus 1001: 0 is the ID, then year, month and day.
	 * A slot becomes 1 once a non-blank value is entered and 0 when cleared.
	 */
	int[] allInput = {0,0,0,0};
	
	/** 畫面BASE物件 */
	private RelativeLayout base;

	private UserInfo newUserInfo;
	/**
	 * True when the caller passed the "type" extra, which routes results and the back action to
	 * the reminder screens.
	 */
	private boolean isFromRemind=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.onlinebookingsetupdatainput);
		
		inputParameter = new ArrayList<String>();
		
		cf = new CommonFunction(getClass().getSimpleName(), this, isTest,
				CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID, CommandPool.HospitalID);
		base = (RelativeLayout) this.findViewById(R.id.base);
		isFromRemind=getIntent().getBooleanExtra("type", false);
		newUserInfo=cf.reloadUserInfo();
		// The prefill prompt appears only for a profile the helper reports as legal; otherwise the
		// fields start empty.
		if(newUserInfo.isLegal()){
			askUserName(newUserInfo.getUserName());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 開啟開始紀錄Flurry
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving for another screen of the app keeps the service running; any other stop shuts it
		// down.
		if (!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			returnSelectPage();
			// Passes a digit key to the superclass so its own back handling does not also finish
			// the activity after returnSelectPage has already done so.
			keyCode = KeyEvent.KEYCODE_0;
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void returnSelectPage() {
		Intent intent = new Intent();
		// Setting this first keeps the onStop that follows finish() from sending stopService.
		cf.setGoToNextPage(true);
		if(this.isFromRemind){
			if (statusShower != null && statusShower.isShowing())
				statusShower.dismiss();
			intent.setClass(this, RemindDataList.class);
		}else{
			intent.setClass(this, MainMenu.class);
		}
		this.startActivity(intent);
		this.finish();
	}

	/** 此方法為每個按鈕需要使用的函數 */
	public void allFunctionkButtonlistener(View v) {
		// Button tags choose the action: 1 submits the query, 2 clears the fields, and any other
		// tag returns to the previous screen.
		int i = Integer.parseInt(v.getTag().toString());
		String errorMessage="";

		switch (i) {
		case 1:
			inputParameter.clear();
			StringBuilder sb=new StringBuilder();
			Button btn1001=(Button)base.findViewWithTag("1001");
			// Fixed form fields sent with every query; IDNo is added only after the ID check
			// passes, and birthdate is added once all checks pass.
			HashMap maps = new HashMap<String, String>();
			maps.put("HospArea", "1");
			maps.put("birthyear", "");
			maps.put("birthmonth", "");
			maps.put("birthday", "");
			maps.put("Dir2", "3");
			maps.put("Submit1", "查核身份");
			maps.put("LabelInfo", "");
			// Only the length is checked: the ID must be exactly 10 characters.
			if(btn1001.getText().length()!=10){
				errorMessage="身分證不正確，請再確認一次";
			}else{
				maps.put("IDNo", btn1001.getText().toString());
				Button btn1002=(Button)base.findViewWithTag("1002");
				int year=-1;
				// Empty or non-numeric input leaves year at -1, so the range check below rejects
				// it together with out-of-range values.
				if(btn1002.getText().toString().length()>0&&cf.isNumeric(btn1002.getText().toString()))year=Integer.parseInt(btn1002.getText().toString());
				// Accepts 0 to 200, the calendar year named in the error text, which rejects
				// four-digit Western years such as 1985.
				if(year>200||year<0){
					errorMessage="請輸入國曆年份，勿使用西元年或是空白";
				}else{
					sb.append(year);
					Button btn1003=(Button)base.findViewWithTag("1003");
					int month=-1;
					if(btn1003.getText().toString().length()>0&&cf.isNumeric(btn1003.getText().toString()))month=Integer.parseInt(btn1003.getText().toString());
					if(month>12||month<1){
						errorMessage="月份輸入不正確";
					}else{
						// Month and day are zero-padded to two digits but the year is not: year
						// 85, month 3, day 7 gives "850307", and year 105, month 12, day 1 gives
						// "1051201".
						sb.append(String.format("%02d",month));
						Button btn1004=(Button)base.findViewWithTag("1004");
						int day=-1;
						if(btn1004.getText().toString().length()>0&&cf.isNumeric(btn1004.getText().toString()))day=Integer.parseInt(btn1004.getText().toString());
						if(day>31||day<1){
							errorMessage="日期輸入不正確";
						}else{
							sb.append(String.format("%02d",day));
						}
					}
				}
			}
			// Only the first failing check sets a message, because each later check sits inside
			// the else branch of the previous one.
			if(errorMessage.length()>0){
				ShowAlertDialog("驗證錯誤",errorMessage);
				return;
			}

			// The dialog is cancelable; cancelling it dismisses it and leaves the screen through
			// cancel().
			statusShower = ProgressDialog.show(OnLineBookingReaderDataInputBak.this,
					"查詢掛號", "掛號查詢進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			// The birth date is attached only here, after all checks have passed, so it always
			// holds the complete digit string.
			maps.put("birthdate", sb.toString());
			Bundle data = new Bundle();
			data.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineBookingReader);
			data.putSerializable("On Line query paramemter", maps);
			cf.sendMessageToService(data);
			break;
		case 2:
			// Clears the four buttons with tags 1001 to 1004 and resets their entered flags.
			for (int j = 0; j < 4; j++) {
				Button btn=(Button)base.findViewWithTag(String.valueOf(j+1001));
				btn.setText("");
				allInput[j] = 0;
			}
			break;
		default:
			returnSelectPage();
		}
	}

	public void inputDataDialog(View v) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set the input layout to the alert dialog builder
		alertDialogBuilder.setView(promptsView);

		final TextView viewMessage = (TextView) promptsView
				.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		// Accepts digits and a decimal point but no sign; it is applied only to the year, month
		// and day dialogs, so the ID dialog stays free text.
		DigitsKeyListener kl = new DigitsKeyListener(false, true);
		// The tapped button's tag, minus 1001, picks both the prompt text and the slot in
		// allInput.
		int i = Integer.parseInt(v.getTag().toString()) - 1001;

		switch (i) {
		case 0:
			viewMessage.setText("   請輸入身分證號   ");
			break;
		case 1:
			userInput.setKeyListener(kl);
			viewMessage.setText("   請輸入出生年   ");
			break;
		case 2:
			userInput.setKeyListener(kl);
			viewMessage.setText("   請輸入出生月   ");
			break;
		case 3:
			userInput.setKeyListener(kl);
			viewMessage.setText("   請輸入出生日   ");
			break;
		}

		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								((Button) v).setText(userInput.getText());
								// The raw text is copied to the button even when blank, but only
								// non-blank input marks the field as entered.
								if (!userInput.getText().toString().trim().equals("")) {
									allInput[Integer.parseInt(v.getTag().toString()) - 1001] = 1;
								}
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/** 如果是取消查詢 */
	protected void cancel(boolean mayInterruptIfRunning) {
		// Reached only from the progress dialog's cancel listeners, which run while statusShower
		// is set.
		statusShower.dismiss();
		returnSelectPage();
	}

	/** 由Observer模式，呼叫通知Activity */
	@Override
	public void callBackFunction(final int i) {
		super.callBackFunction(i);
		// The progress dialog is closed before any result is shown, whatever the code.
		if (statusShower != null && statusShower.isShowing())
			statusShower.dismiss();
		switch (i) {
		default:
			break;
		// A first-step failure shows the transmission-error message from code 5.
		case CommandPool.isGetStartOnlineBookingReader_step1_Error:
			ShowAlertDialog(5);
			break;

		}
	}

	/** 由Observer模式，呼叫通知Activity */
	@Override
	public void callBackFunction(Bundle b) {
		super.callBackFunction(b);
		if (statusShower != null && statusShower.isShowing())
			statusShower.dismiss();
		int i = b.getInt("Intent.Flag");
		ArrayList remindList;
		switch (i) {
		default:
			break;
		case CommandPool.isGetStartOnlineBookingReader_Error:
			ShowAlertDialog("查詢掛號回覆",b.getString("On Line booking result"));
			break;
		case CommandPool.isGetStartOnlineBookingReader_Finish:
			// On a finish result, the same "On Line booking result" key holds a list of
			// parcelables; on error results it holds a message string.
			remindList=b.getParcelableArrayList("On Line booking result");
			if(isFromRemind){
				// From the reminder path, a new progress dialog covers the time RemindHelper takes
				// to process the returned list.
				statusShower = ProgressDialog.show(this, "新增提醒", "新增提醒進行中，請稍候",
						true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						});
				RemindHelper rh=new RemindHelper("tempPushID",this,"RemindPlst");
				rh.checkRemindList(this, remindList);
			}else{
				Intent intent=new Intent();
				intent.setClass(this, OnLineBookingList.class);
				intent.putParcelableArrayListExtra("On Line booking result", remindList);
				// Marked before finishing so onStop does not stop the service that the next screen
				// relies on.
				cf.setGoToNextPage(true);
				this.startActivity(intent);
				this.finish();
			}
			break;
		case CommandPool.isGetStartOnLineBookingReader_NoRecorder:
			ShowAlertDialog("查詢掛號回覆",b.getString("On Line booking result"));
			break;
		}
	}



	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// A restart request from the service sends the user back to the screen they came from.
		returnSelectPage();
	}

	/** 回覆dialog視窗 */
	private void ShowAlertDialog(int showCode) {
		android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		switch (showCode) {
		case 0:
			builder1.setTitle("日期錯誤");
			builder1.setMessage("選擇時間已過，請重新選擇");
			break;
		case 1:
			builder1.setTitle("順序錯誤");
			builder1.setMessage("請先選擇看診日期");
		case 2:
			builder1.setTitle("請稍候");
			builder1.setMessage("目前尚未取得門診表，請稍候再試");
			break;
		case 3:
			builder1.setTitle("門診時間錯誤");
			builder1.setMessage("該時段無醫生門診資訊，請重新填寫");
			break;
		case 4:
			builder1.setTitle("日期錯誤");
			builder1.setMessage("選擇提示時間過久，請重新選擇");
		case 5:
			builder1.setTitle("傳輸錯誤");
			builder1.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
			break;
		case 7:
			builder1.setTitle("日期錯誤");
			builder1.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
		case 8:
			builder1.setTitle("掛號失敗");
			builder1.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-12345678~9服務檯查詢");
			break;
			
		}
		// The button only closes the dialog; no other action follows.
		builder1.setNeutralButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder1.show();

	}
	
	private void ShowAlertDialog(String title,String message) {
		// Closes any running progress dialog, so callers can show an error without dismissing it
		// themselves.
		if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
		android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(title);
		builder1.setMessage(message);
		


		builder1.setNeutralButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder1.show();

	}
	private void askUserName(String userName) {	
		android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("訊息提示");
			builder1.setMessage("請問是否以預設 "+userName+" 身份查詢掛號?");

		builder1.setNeutralButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirming with a stored password asks for it first; without one, the
						// fields are filled at once, and cancelling leaves them empty.
						if(newUserInfo.isHavePassword()){
							askForPassword();
						}else{
							initUserInfo();							
						}
					}
				});
		builder1.setNegativeButton("取消", null);

		builder1.show();

	}
	public void askForPassword() {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set the input layout to the alert dialog builder
		alertDialogBuilder.setView(promptsView);

		final TextView viewMessage = (TextView) promptsView
				.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		viewMessage.setText("   請輸入預設密碼   ");

		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// The fields are filled only when the text equals the stored
								// password exactly; any other input closes the dialog with nothing
								// changed.
								if(userInput.getText().toString().equals(newUserInfo.getPassword())){
									initUserInfo();
								}
								
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}	
	/**
	 * Copies the stored ID and the birth year, month and day into the buttons looked up by
	 * resource id, leaving the allInput flags as they were.
	 */
	private void initUserInfo(){
		((Button)findViewById(R.id.idNO)).setText(newUserInfo.getUserID());
		((Button)findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
		((Button)findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
		((Button)findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
	}

}
