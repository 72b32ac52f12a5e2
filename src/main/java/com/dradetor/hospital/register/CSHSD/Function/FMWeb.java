/*
 * Loads a web page into a WebView, taking the address from a shared memo item and passing it
 * through NetworkHelper.routeUrl first. A loading cover is shown at creation and removed by the
 * WebView client when a page finishes. Back first walks the WebView history; only when none is
 * left does it open the main menu, flag the helper as moving on and close, and the return button
 * takes the same path. The CommonFunction helper checks the service on resume and sends stop
 * messages on pause and stop.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class FMWeb extends CommonFunctionCallBackActivity
{
	public WebView base;
	private CommonFunction cf;
	/**
	 * Returning false from shouldOverrideUrlLoading keeps links inside this WebView;
	 * onPageFinished hides the cover once loading ends.
	 */
	private class MyWebViewClient extends WebViewClient 
	{
		public void onPageStarted (WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        return false;
	    }
		public void onPageFinished(WebView view, String url)
	    {
	        super.onPageFinished(view, url);
	        hideCover();
	    }
	}
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.webview);
    	showCover("", "載入中...");
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2026, CommandPool.HospitalID);
        cf.checkService();
		((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);

    	String oriurl = share.getMemo.getMemoItem().getPrenatalCalss();
		base = (WebView) findViewById(R.id.base);
		// A transparent colour lets the mipmap background show behind the page.
		base.setBackgroundColor(0);
		base.setBackgroundResource(R.mipmap.insidepages00);
		WebSettings settings = base.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes each load fetch from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		base.setWebViewClient(new MyWebViewClient());

		base.loadUrl(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(oriurl));

	}
    protected void onResume() 
    {
        cf.checkService();
        super.onResume();
    }
    
	@Override	
	public void callBackFunctionRestart()
	{
		super.callBackFunctionRestart();
		Intent intent = new Intent();   
        intent.setClass(FMWeb.this, MainMenu.class);   
        startActivity(intent);
        // The flag is read in onStop, which then skips its stop message.
        if(cf != null)
        	cf.setGoToNextPage(true);
        finish();
	}

	private void returnSelectPage()
    {
    	// With history this steps back one page and stays on this screen.
    	if(base.canGoBack())
    		base.goBack();
    	else
    	{
	    	Intent intent = new Intent();   
	        intent.setClass(FMWeb.this, MainMenu.class);   
	        startActivity(intent);
	        cf.setGoToNextPage(true);
	        finish();
    	}
    }
    protected void onPause() 
    {
        cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }

    protected void onStop()
    {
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
    	// Back with history goes one page back and consumes the key; without history it falls
    	// through and leaves through returnSelectPage.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && base.canGoBack()) 
        {  
    		base.goBack();
            return true;  
        } 
    	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
        {
    		returnSelectPage();    
            // The code is replaced by KEYCODE_0 so the superclass call sees neither Back nor Home.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() { public void onClick(View v) { returnSelectPage(); } };	

}
