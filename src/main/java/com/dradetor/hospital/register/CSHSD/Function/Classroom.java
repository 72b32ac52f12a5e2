/*
 * Shows weekly class entries that arrive as a string list in the launching Intent. Each entry
 * except the last two is split on semicolons into week, subject and speaker, and the second field
 * of the next-to-last entry becomes a memo line. Week buttons carry numeric tags starting at 1001,
 * and changeWeek maps the tapped tag to a list position to show that entry's subject and speaker.
 * The CommonFunction helper sends keep-alive and stop messages to a service across the lifecycle,
 * and its error callback turns failures into alert dialogs.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.ClassroomItem;

import java.util.ArrayList;

public class Classroom extends CommonFunctionCallBackActivity
{
	final Context context = this;
	private CommonFunction cf;
	private ProgressDialog progressDialog;
	/**
	 * Tag of the selected week button; it starts at 0, so the first changeWeek call with tag 1001
	 * counts as a change.
	 */
	private int nowShowIndex;
	private ArrayList<String> classroomList;
	private ArrayList<ClassroomItem> classroomItems;
	private LinearLayout functionArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		progressDialog = new ProgressDialog(this);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterClassRoomServiceActivityID, CommandPool.HospitalID);
		cf.sendMessageToService(CommandPool.keepAlive);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.classroom);
		functionArea = findViewById(R.id.functionArea);
		classroomList = intent.getStringArrayListExtra("Target News String");
		
		// The list needs at least two entries, and the next-to-last must hold a semicolon, e.g.
		// "x;Bring notebook" gives the memo "Bring notebook".
		String memoStr = classroomList.get(classroomList.size() - 2).split(";")[1];
		TextView tvMemo = findViewById(R.id.tv_memo);
		tvMemo.setText(memoStr);
		
		ImageButton ret = (ImageButton) findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);
		showData();
	}

	private void showData() {

		prepareData(classroomList);
		// Selects the button tagged 1001, so item 0 shows when the screen opens.
		View initBtn = functionArea.findViewWithTag(String.valueOf(1001));
		changeWeek(initBtn);
	}

	private void prepareData(ArrayList<String> classroomList)
	{
		// the last two entries are not weekly items
		int dataLength = classroomList.size() - 2;
		// The list is reused and cleared, so a second call does not append duplicates.
		if (classroomItems == null)
			classroomItems = new ArrayList<>();
		else
		{
			classroomItems.clear();
		}
		for (int i = 0; i < dataLength; i++) {
			String[] data = classroomList.get(i).split(";");
			ClassroomItem item = new ClassroomItem();
			// The first entry's week field starts with a header line; only the text after the
			// first newline is kept, e.g. "Title\nWeek 1" becomes "Week 1".
			if (i == 0) {
				String[] a = data[0].split("\n");
				data[0] = a[1];
			}
			item.setWeek(data[0]);
			item.setSubject(data[1]);
			item.setSpeaker(data[2]);

			classroomItems.add(item);
		}
	}
	
	public void changeWeek(View v)
	{
		int newIndex = Integer.parseInt(v.getTag().toString());
		if(nowShowIndex != newIndex)
		{
			// On the first call no button has tag 0, hence the null check.
			ImageButton iBtn = functionArea.findViewWithTag(String.valueOf(nowShowIndex));
			if(iBtn != null)
				iBtn.setSelected(false);
        	nowShowIndex = Integer.parseInt(v.getTag().toString());
	   		((ImageButton) v).setSelected(true);
	   		// Tags count from 1001, so tag 1003 reads item 2, the third entry; each button's tag
	   		// must be 1001 plus a valid position.
	   		int data_index = nowShowIndex - 1001;
	   		ClassroomItem classroomItem = classroomItems.get(data_index);
	   		TextView tvContent = findViewById(R.id.tv_content);
	   		tvContent.setText(classroomItem.getSubject());
			TextView tvSpeaker = findViewById(R.id.tv_speaker);
			tvSpeaker.setText(classroomItem.getSpeaker());

		}
	}
	protected void cancel(boolean isCancel)
	{
		// The dialog is dismissed before the screen finishes.
		progressDialog.dismiss();
		returnSelectPage();
	}
	@Override
	protected void onResume() 
	{
        cf.checkService();
		super.onResume();
	}
	
	@Override	
	public void callBackFunctionRestart()
	{
		super.callBackFunctionRestart();
        finish();
	}
	@Override
	public void callBackFunctionNewsList(String s)
	{
		if(progressDialog.isShowing())
			progressDialog.dismiss();


	}
	@Override
	public void callBackFunction(int errorCode)
	{
		super.callBackFunction(errorCode);
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		if(cf != null)
		{
			// Code 100821 shows the network-error alert and any other code shows the unknown-error
			// alert, both passing 999.
			if(errorCode == 100821)
				cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 999);
			else
				cf.ShowAlertDialog(CommandPool.ShowAlertDialog_UnknownError, 999);				
		}
	}
	private void returnSelectPage()
	{
		finish();
	}
    protected void onPause() 
    {
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }

    protected void onStop()
    {
    	// onPause has already sent one stop message; this one is sent again unless the helper
    	// reports a move to another screen.
    	if(cf.isGoToNextPage() == false)
    		cf.sendMessageToService(CommandPool.stopService);
    	super.onStop();
    }
    
    protected void onDestroy() 
    {
    	cf.stopIntent();
        super.onDestroy();
    }
    	
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Both keys close this screen; KEYCODE_0 keeps the superclass call from handling Back or
        // Home again.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
        {
        	returnSelectPage();    
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() { public void onClick(View v) { returnSelectPage(); } };

}
