/*
 * Runs the online prescription-pickup booking screen as a chain of dialogs driven by replies from
 * a background service. The record number is entered into the button tagged 1001, and the submit
 * button sends it with a flag to the service through cf. Each reply comes back in
 * callBackFunction(Bundle), which shows the next choice: a doctor list, then a date list, then the
 * final answer. doctorDataList/doctorIndex and dateList/dateIndex carry the user's picks from one
 * dialog to the next. statusShower is the progress dialog shown while a request is pending, and
 * each callback dismisses it.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDataItem;
import com.dradetor.mobile.register.common.libary.data.DrughBookingDateItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OnLineDrugsBooking extends CommonFunctionCallBackActivity {

	private RelativeLayout base;
	private CommonFunction cf;
	/**
	 * Four flags that the clear button (tag 1012) resets to zero.
	 */
	int[] isReady={0,0,0,0};
	final Context context=this;
	/**
	 * Null until the first request; each request replaces it with a new progress dialog, so
	 * dismiss calls act on the latest one.
	 */
	public ProgressDialog statusShower=null;
	/**
	 * Position picked in the doctor dialog; it is valid for doctorDataList until the next
	 * doctor-list reply replaces that list.
	 */
	private int doctorIndex;
	private ArrayList<DrughBookingDataItem> doctorDataList;
	/**
	 * Position picked in the date dialog; it indexes the filtered dateList, not the raw reply.
	 */
	private int dateIndex;
	private ArrayList<DrughBookingDateItem> dateList;
	/**
	 * Same effect as returnSelectPage: opens MainMenu and finishes this activity.
	 */
	private final View.OnClickListener returnToLastPage=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			returnSelectPage();
			}
		
	};
	
	
	/**
	 * Cancel listener target for every progress dialog here; it dismisses the current progress
	 * dialog whatever the argument is.
	 */
	protected void cancel(boolean isCancel)
	{
		statusShower.dismiss();
	}
	
	
	
	/**
	 * Opens MainMenu, then finishes so this screen is not left on the back stack.
	 */
	private void backToMenu()
	{
		Intent intent=new Intent();
		intent.setClass(this, MainMenu.class);		
		startActivity(intent);
		finish();
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Logging starts here and again in onResume, using the id from CommandList.
        cf.startLog(CommandList.FlurryID);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        // The service is asked to stop on stop only when cf reports moving to the next page.
        if(cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
        
    }
    
    @Override 
	protected void onResume() 
    {     
      super.onResume();
      cf.checkService();
      cf.startLog(CommandList.FlurryID);
    }
    
    @Override 
	protected void onPause() 
    {
      // Every pause asks the service to stop; onResume then calls cf.checkService before any new
      // request.
      cf.sendMessageToService(CommandPool.stopService);
      super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	cf.stopIntent();
    	
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While a progress dialog is showing, Back only dismisses it and keeps this page;
		// otherwise Back or Home leaves for MainMenu.
		if(statusShower!=null)
		{	
			if (keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing()==true) {
				
				this.statusShower.dismiss();
				cf.nslog("back");
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
				
				returnSelectPage();
				// Back or Home has already opened MainMenu and finished this activity; the key
				// code becomes KEYCODE_0 so super does not also act on it as Back.
				keyCode=KeyEvent.KEYCODE_0;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
			
			returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode,event);
    }
	
	private void returnSelectPage()
	{
		Intent intent=new Intent();
		intent.setClass(this, MainMenu.class);		
		startActivity(intent);
		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, since a window feature cannot be requested after
    	// content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinedrugsbooking);
        base=(RelativeLayout) findViewById(R.id.base);
        // cf is created here, and onStart, onResume and every button path use it, so this must run
        // first.
        cf=new CommonFunction(getClass().getSimpleName(), this, false, 2016, CommandPool.HospitalID);
        
    }
    public void allFunctionkButtonlistener(View v)
    {
    	// Function buttons carry numeric tags; a view whose tag is not an integer string throws
    	// NumberFormatException here.
    	int temp=Integer.parseInt(v.getTag().toString());
    	switch(temp)
    	{
	    	case 1011:
	    	{
	    		HashMap<String, String> dataToSend=new HashMap<String, String>();
	    		StringBuilder sb=new StringBuilder();
	    		// The record number lives in the text of the button tagged 1001, written by
	    		// inputDataDialog; an empty text stops here with an alert, and nothing is sent.
	    		Button button=(Button)base.findViewWithTag(String.valueOf(1001));
    			if(button.getText().length()==0)
				{
    				this.ShowAlertDialog("預約領藥", sb.append("病歷號不可空白\n").toString());
					return;
				}
	    		dataToSend.put("Txt_RegNo",button.getText().toString());
	    		// Indeterminate and cancelable, so Back cancels it and cancel(true) dismisses it;
	    		// touches outside are blocked on the next line.
	    		statusShower=ProgressDialog.show(this, "預約領藥", "預約日期讀取進行中，請稍候",true,true,
	    				new DialogInterface.OnCancelListener(){
	    			@Override
	    			public void onCancel(DialogInterface dialog) {
	    				cancel(true);
	    			}
	    		});
				statusShower.setCanceledOnTouchOutside(false);
	    		Bundle bundle=new Bundle();
				// The service reads the request type from "Intent.Flag" and the payload from the
				// key below, so both strings must match the service side as spelled.
				bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineDrugsBooking_inputData);
				bundle.putSerializable("On line booking drugs input Datar", dataToSend);
				cf.sendMessageToService(bundle);
	    		break;
	    	}
	    	case 1012:
	    	{
	    		// Clears the entered record number, so the next submit shows the blank-number
	    		// alert until a new one is typed.
	    		Button button=(Button)base.findViewWithTag(String.valueOf(1001));
				button.setText("");
	    		Arrays.fill(isReady, 0);
	    		break;
	    	}
	    	case 1013:
	    	{
	    		returnSelectPage();
	    		break;
	    	}
	    	default:
	    		cf.nslog(""+temp);
    	}
    }
    
    // alert dialog method 
	private void ShowAlertDialog(String title,String message)
	{
    	// Closes any pending progress dialog first so the alert is not left under a spinner.
    	if(statusShower!=null&&statusShower.isShowing()==true)
    		this.statusShower.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	 
			builder.setTitle(title);			
			builder.setMessage(message);
			builder.setNeutralButton("確定",						
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							
						}
					});

		builder.show();
	}
    /**
     * Reason 0 is the network failure text and 1 the unknown-error text; any other value shows a
     * dialog with only the OK button.
     */
    private void ShowAlertDialog(int reason)
    {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		
    	 switch(reason)
    	 {
    	 	case 0:
    	 		builder.setTitle("網路問題");
    	 		builder.setMessage("無法完成指定的任務，可能是網路問題或是訊號問題，請重新再試");
    	 		break;
    	 	case 1:
    	 		builder.setTitle("不明的錯誤");
    	 		builder.setMessage("發生不如預期的錯誤，請重新再試！！");
    	 	break;
    	 }
    	 builder.setNeutralButton("確定",						
 				new DialogInterface.OnClickListener() {

 					@Override
 					public void onClick(DialogInterface dialog, int which) {
 						
 						
 					}
 				});
 		 builder.show();
    }
    
    @Override
	public void callBackFunction(int message)
	{
		super.callBackFunction(message);
		// Any int callback closes the progress dialog, including codes the switch does not handle.
		if(statusShower!=null&&statusShower.isShowing()==true)
    		this.statusShower.dismiss();
		switch(message)
		{
			case CommandPool.isDrugsBooking_NetworkError://網路無法存取
				this.ShowAlertDialog(0);
				break;
			case CommandPool.isDrugsBooking_Error://不明錯誤
				this.ShowAlertDialog(1);
				break;
		}
	}
	@Override
	public void callBackFunction(final Bundle resultBundle)
	{
		
		super.callBackFunction(resultBundle);
		// The flag decides which step of the flow this reply completes.
		int flag=resultBundle.getInt("Intent.Flag");
		switch(flag)
		{
			// Register-list replies are ignored and leave any progress dialog showing.
			case CommandPool.getRegisterListData:
				break;
			default:
				if(statusShower!=null&&statusShower.isShowing()==true)
		    		this.statusShower.dismiss();
				if(flag==CommandPool.isDrugsBooking_GetDoctorList)
				{
					cf.nslog("Get date");
					// Each doctor-list reply replaces the list, so a stale doctorIndex must not be
					// used after this.
					doctorDataList = resultBundle.getParcelableArrayList("new drugs list");
					this.showSelectDoctorList();
					
				}
				if(flag==CommandPool.isDrugsBooking_GetDateList)
				{
					cf.nslog("Get date");
					// The list object is reused and cleared, so dateIndex always refers to the latest
					// reply.
					if(dateList==null)
						dateList = new ArrayList<DrughBookingDateItem>();
					else
						dateList.clear();
					for(DrughBookingDateItem item:resultBundle.<DrughBookingDateItem>getParcelableArrayList("new drugs list") )
					{
						// Keeps only entries whose date text is longer than 3 characters: a
						// 3-character entry is dropped, a 4-character one kept.
						if(item.getDate().length()>3)
							dateList.add(item);
					}
					this.showSelectDateList();
				}
				if(flag==CommandPool.isDrugsBooking_finish)
				{
					cf.nslog("Get date");
					// The final service text is shown, and its OK button returns to MainMenu,
					// ending the flow.
					this.showDrugsAnswer(resultBundle.getString("new drugs list"));
				}
				if(flag==CommandPool.isDrugsBooking_ErrorMessage)
					this.showRegisterNo(resultBundle.getString("new drugs list"));
				break;
		}
		
	}
	private void showDrugsAnswer(String message)
	{
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle("預約領藥回覆");
		builder.setMessage(message);
		builder.setNeutralButton("確定",						
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						returnSelectPage();
					}
				});
		builder.show();
	}
	private void showRegisterNo(String message)
	{
		// context is this activity, so the check skips the dialog when the activity is finishing,
		// since a dialog cannot be shown on a finishing window.
		if(context instanceof Activity )
		{
			Activity activity=(Activity) context;
			if(activity.isFinishing())
				return;
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle("預約領藥回覆");
		builder.setMessage(message);
		builder.setNeutralButton("確定",						
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
				});
		builder.show();
	}
	public void inputDataDialog(final View view)
	{
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set the input layout to the alert dialog builder
		alertDialogBuilder.setView(promptsView);

		TextView textView =(TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		// Neither sign nor decimal point allowed, so only the digits 0–9 can be typed.
		DigitsKeyListener myDigitsKeyListener = new DigitsKeyListener(false,
				false);
		// Field buttons are tagged from 1001, so the tag minus 1001 selects the prompt: tag 1001
		// gives 0 (record number), tag 1006 gives 5 (phone). Other tags fall to default with no
		// digit listener.
		int temp=Integer.parseInt(view.getTag().toString())-1001;
		switch (temp) {
		case 0:

			// Every field takes unsigned whole digits only; the record number also at most 7
			// characters.
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("   請輸入病歷號   ");
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
			break;
		case 1:
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("請輸入處方醫師代碼");
			break;
		case 2:
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("   請輸入處方日期-年   ");
			break;
		case 3:
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("   請輸入處方日期-月   ");
			break;
		case 4:
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("   請輸入處方日期-日   ");
			break;
		case 5:
			userInput.setKeyListener(myDigitsKeyListener);
			textView.setText("   請輸入聯絡電話   ");
			break;
		default:
			break;
		}

		// Not cancelable, so only the two buttons close it; OK copies the typed text into the
		// button that opened the dialog, where case 1011 reads it, and Cancel leaves the old text.
		alertDialogBuilder.setCancelable(false).setPositiveButton(
				"確定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						((Button) view).setText(userInput.getText());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
			
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	protected void showSelectDoctorList()
	{
		if(context instanceof Activity )
		{
			Activity activity=(Activity) context;
			if(activity.isFinishing())
				return;
		}		
		// Each row reads as visit date, a space, then doctor name; an empty list gives a dialog
		// with a title and no rows.
		int size=doctorDataList.size();
		String [] doctorList=new String[size];
		for(int i=0;i<size;i++)
		{
			DrughBookingDataItem item=doctorDataList.get(i);
			doctorList[i]=item.getTxtOpdDate()+" "+item.getTxtMajorDocName();
		}
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("請選擇醫師與看診日期");
			
		builder.setItems(doctorList,new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog,int index){
				// A list item tap also closes this dialog, and the chosen position is kept for the
				// confirm step.
				doctorIndex = index;
				OnLineDrugsBooking.this.askForMakeSureSelectDoctor();
			}
			
		});
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
	}
	private void askForMakeSureSelectDoctor() {
		// Reads the same doctorDataList the dialog was built from, so index and item match.
		DrughBookingDataItem item=doctorDataList.get(doctorIndex);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("看診醫師");
		builder.setMessage("看診日期為"+item.getTxtOpdDate()+",看診醫師為"+item.getTxtMajorDocName());
		DialogInterface.OnClickListener getItem=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				makeSureDoctor();
				
			}
			
		};
		// Cancel only closes the confirm dialog; the list is already closed, so choosing again
		// means submitting the record number again.
		DialogInterface.OnClickListener cancelItem=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				

			}
			
		};
		builder.setNeutralButton("確定",getItem);
		builder.setNegativeButton("取消", cancelItem);
		builder.show();
	}
	private void makeSureDoctor() {
		statusShower=ProgressDialog.show(this, "預約領藥", "確認預約日期讀取進行中，請稍候",true,true,
				new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		statusShower.setCanceledOnTouchOutside(false);
		Bundle bundle=new Bundle();
		
		bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineDrugsBooking_GetDate);
		// The whole selected doctor item is sent as a Parcelable under the same payload key used
		// by the first request.
		bundle.putParcelable("On line booking drugs input Datar", doctorDataList.get(doctorIndex));
		cf.sendMessageToService(bundle);
	}
	protected void showSelectDateList()
	{
		// The row order equals dateList order, so the tapped position maps straight to dateList.
		int size=dateList.size();
		String [] dates=new String[size];
		for(int i=0;i<size;i++)
		{
			dates[i]=dateList.get(i).getDate();
		}
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("請選擇預約日期");
			
		builder.setItems(dates,new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog,int id){
				dateIndex = id;
				OnLineDrugsBooking.this.askForMakeSureSelectDate();
			}
			
		});
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
	}
	
	private void askForMakeSureSelectDate() {
		// dateList is cleared and refilled only on a new date-list reply, so dateIndex still
		// points into the list that was shown.
		DrughBookingDateItem item=dateList.get(dateIndex);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("預約領藥日期");
		builder.setMessage("所選擇的日期是"+item.getDate());
		DialogInterface.OnClickListener getItem=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				makeSureDate();
				
			}
			
		};
		// Cancel only closes this confirm dialog; picking another date needs the doctor step again
		// to bring back a date list.
		DialogInterface.OnClickListener cancelItem=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				

			}
			
		};
		builder.setNeutralButton("確定",getItem);
		builder.setNegativeButton("取消", cancelItem);
		builder.show();
	}
	private void makeSureDate() {
		statusShower=ProgressDialog.show(this, "預約領藥", "確認預約日期讀取進行中，請稍候",true,true,
				new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		statusShower.setCanceledOnTouchOutside(false);
		Bundle bundle=new Bundle();
		
		// The chosen date item goes to the service, and callBackFunction(Bundle) handles the
		// answer by its flag.
		bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineDrugsBooking_ConfirmDate);
		bundle.putParcelable("On line booking drugs input Datar", dateList.get(dateIndex));
		cf.sendMessageToService(bundle);
	}
}
