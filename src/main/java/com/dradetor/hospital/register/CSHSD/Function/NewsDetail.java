/*
 * Shows one news item in a WebView. The launching Intent carries the item as JSON under NEWS_ITEM,
 * and Gson turns it into a NewsItem. Its description, or its introduction when the description is
 * null or empty, is wrapped in a minimal HTML body and loaded as data, and a loading cover stays
 * up until the client reports the page finished. Back, Home and the return button open NewsList,
 * while the restart callback opens the main menu; both set the helper's next-page flag so onStop
 * skips its stop message.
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
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.google.gson.Gson;

import java.util.Locale;

public class NewsDetail extends CommonFunctionCallBackActivity
{
	private CommonFunction cf;
    /**
     * Intent extra key; the sender must store the item under it as JSON that Gson can map onto
     * NewsItem.
     */
    public static final String NEWS_ITEM = "News Item";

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
	        // The cover shown in onCreate is removed here, once the HTML has loaded.
	        hideCover();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		showCover("", "載入中...");
		cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterNewsServiceDetailActivityID, CommandPool.HospitalID);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        Intent intent = getIntent();
        Gson gson = new Gson();
        NewsItem newsItem = gson.fromJson(intent.getStringExtra(NEWS_ITEM), NewsItem.class);
        WebView webView = findViewById(R.id.base);
        webView.setBackgroundColor(0);
        webView.setBackgroundResource(R.mipmap.insidepages00);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDefaultTextEncodingName("utf-8");
        // Unlike the web page screen, this one uses LOAD_DEFAULT, so cached resources may be
        // reused.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT );
		webView.setWebViewClient(new MyWebViewClient());
        String des = newsItem.getDescription();
        // e.g. a description of "" shows the introduction instead.
        des = (des == null || des.length() == 0)?newsItem.getIntroduction():des;

		// The base URL resolves relative links and images in the HTML; the null history URL leaves
		// no real address in the history.
		webView.loadDataWithBaseURL("https://www.hospital.example/",
                String.format(Locale.TAIWAN, "<html><body>%s</body></html>", des), "text/html", "UTF-8", null);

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
		Intent intent = new android.content.Intent();
        intent.setClass(NewsDetail.this, MainMenu.class);   
        startActivity(intent);
        if(cf != null)
        	cf.setGoToNextPage(true);
        finish();
	}

	/**
	 * Opens a new NewsList instead of returning to an earlier one, and flags the move so onStop
	 * sends no stop message.
	 */
	private void returnSelectPage()
    {
        Intent intent = new Intent();
        intent.setClass(NewsDetail.this, NewsList.class);
        startActivity(intent);
        cf.setGoToNextPage(true);
        finish();
    }
    protected void onPause()
    {
        cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }

    protected void onStop()
    {
    	// onPause has already sent one stop message; this one is repeated only when no move to
    	// another screen was flagged.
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
        // Both keys go back to NewsList; KEYCODE_0 keeps the superclass call from handling Back or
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
