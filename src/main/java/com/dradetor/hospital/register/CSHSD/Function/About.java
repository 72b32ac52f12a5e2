/*
 * Shows a page of images with three tabs. Each tab button carries a numeric tag, and tapping one
 * moves the selected state and rebuilds the list from mipmap resources named after the tab and
 * item numbers. The CommonFunction helper is created in onCreate and used by every lifecycle
 * method, so it must exist before onStart runs. Back, Home, the return button and the restart
 * callback all open the main menu and close this screen.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class About extends CommonFunctionCallBackActivity
{
	
	/**
	 * 1-based number of the tab shown now: its button is allItems[nowShowIndex - 1], and it
	 * indexes the count table in initPage.
	 */
	private int nowShowIndex;
	/**
	 * Button ids in tab order; the code assumes each button's tag equals its position plus one.
	 */
	private int[] allItems;
	/**
	 * Rows for the image list, cleared and refilled on each tab change; each row maps the key pic
	 * to a resource id.
	 */
	private final ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
	private ListView base;
	private CommonFunction cf;
    protected void onStart() 
    {
    	cf.startLog(CommandList.FlurryID);
    	super.onStart();
    }

    protected void onStop()
    {
    	super.onStop();
    	if(cf.isGoToNextPage() == true)
    		cf.sendMessageToService(CommandPool.stopService);
    }
    protected void onResume() 
    {
        super.onResume();
        cf.checkService();
    }
    protected void onPause() 
    {
    	cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    protected void onDestroy() 
    {
        super.onDestroy();
        cf.stopIntent();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Both keys open the main menu; the code is then replaced by KEYCODE_0 so the superclass
        // call sees neither Back nor Home.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
        {
        	returnSelectPage();    
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void callBackFunctionRestart()
    {
    	super.callBackFunctionRestart();
    	returnSelectPage();
    }
    private void returnSelectPage()
	{
    	Intent intent = new Intent();   
        intent.setClass(this, MainMenu.class);   
        startActivity(intent);  
        finish();
	}
	protected void cancel(boolean isCancel)
	{ 
		returnSelectPage();
	}
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() { public void onClick(View v) { returnSelectPage(); } };	
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterAboutActivityID, CommandPool.HospitalID);
		
		((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		base = (ListView) findViewById(R.id.base);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		
		// Tab 1 starts selected: the loop marks its button and wires all three buttons to
		// showPage.
		nowShowIndex = 1;
		allItems = new int[] {R.id.about01, R.id.about02, R.id.about03};
		for(int i = 0; i < allItems.length; i++)
		{
			ImageButton iBtn = ((ImageButton) findViewById(allItems[i]));
			iBtn.setOnClickListener(showPage);
			if(i == nowShowIndex - 1)
				iBtn.setSelected(true);
		}
		
    	initPage(nowShowIndex);
		
	}

    private final View.OnClickListener showPage = new View.OnClickListener() {
        public void onClick(View v) {
        	// The tag is parsed as the tab number, e.g. tag 2 deselects the old button and loads
        	// page 2; tapping the current tab does nothing.
        	int newIndex = Integer.parseInt(v.getTag().toString());
        	if(nowShowIndex != newIndex)
        	{
        		((ImageButton) findViewById(allItems[nowShowIndex-1])).setSelected(false);
        		nowShowIndex = Integer.parseInt(v.getTag().toString());
        		((ImageButton) v).setSelected(true);
        		initPage(nowShowIndex);
        	}
        }
    };
    private void initPage(int pageIndex)
    {
    	Resources resources = getResources();
		String pkgName = getPackageName();
		// number of images shown on each page
		int[] allIndex = new int[]{0, 6, 4, 8, 0};
		mList.clear();
		// Only tabs 1 to 3 produce rows, e.g. tab 2 gives 4 images.
		for(int i = 0; i < allIndex[pageIndex]; i++)
		{
			// Two-digit page and item numbers, e.g. page 3 item 5 gives about0305; getIdentifier
			// returns 0 if no mipmap has that name.
			String aboutID = String.format(Locale.US, "about%02d%02d", pageIndex, i + 1);
			cf.nslog(aboutID);
			int resId = resources.getIdentifier(aboutID, "mipmap", pkgName);
		    final HashMap<String, Object> map = new HashMap<>();
			map.put("pic", resId);
			mList.add(map);
		}
			
		final String[] from = new String[] {"pic"};
	    final int[] to = new int[] {R.id.imageMemo};
	    // A new adapter is built each time, binding each row's pic id into imageMemo.
	    final SimpleAdapter sAdapter = new SimpleAdapter( this, mList, R.layout.commonimageitem, from, to );
 
	    base.setAdapter(sAdapter);
		base.setTextFilterEnabled(true);
    }
}
