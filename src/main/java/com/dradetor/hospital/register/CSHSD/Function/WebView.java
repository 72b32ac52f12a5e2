/*
 * Shows either a remote web page or HTML passed in by the caller inside an embedded browser view,
 * with a cover displayed until a page finishes loading. onCreate reads the URL from the launching
 * intent. If the intent also carries HTML content, that content is rendered against the URL;
 * otherwise the URL goes through NetworkHelper.routeUrl and is loaded. The private client hides
 * the cover when a page finishes and answers certificate errors with a dialog whose only button
 * cancels the load. Lifecycle methods keep a CommonFunction helper in step with a background
 * service, and the back and home keys leave for Education_List.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.hospital.register.CSHSD.health.Education_List;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class WebView extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys: SHOW_URL is required in both load paths, and SHOW_Content switches to
     * rendering the supplied HTML instead of fetching the URL.
     */
    public final static String SHOW_Content = "Content of Url String";
    public final static String FUN_Name = "FunctionName String";
    public final static String SHOW_URL = "Detail Url String";
    private CommonFunction cf;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The helper is built before anything else touches cf, and keepAlive is sent at once so
        // the service is kept running while this page is set up.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);

        this.setContentView(R.layout.web_content);

        // The launching intent must carry extras that include SHOW_URL, because the URL is used
        // whichever load path is taken.
        Bundle extras = getIntent().getExtras();
        String url = extras.getString(SHOW_URL);
        extras.getString(FUN_Name);

        // The cover stays up until MyWebViewClient.onPageFinished calls hideCover.
        showCover("","");

        final android.webkit.WebView webBase = (android.webkit.WebView) findViewById(R.id.base);

        // Wide viewport plus overview mode fit pages laid out for desktop widths to the screen,
        // and pinch zoom works without the on-screen zoom buttons.
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);

        webBase.setWebViewClient(new MyWebViewClient());
        // In the content path the URL serves as both the base URL, so relative links in the HTML
        // resolve against it, and the history URL.
        if (extras.containsKey(SHOW_Content))
            webBase.loadDataWithBaseURL(url, extras.getString(SHOW_Content), "text/html", "UTF-8", url);
        else
            webBase.loadUrl(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(url));

        ImageButton retBtn = (ImageButton) findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return button first steps back through the browser history, and only when
                // none is left does it finish with RESULT_OK.
                if (webBase.canGoBack())
                    webBase.goBack();
                else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Drives the cover and certificate handling for the embedded browser; page loads are otherwise
     * left to WebViewClient.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished fires for each completed load, including later in-page navigations,
            // so the cover is removed after the first page appears.
            hideCover();
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view,
                                       final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = "取得的網頁憑證發生問題";
            // SSL_UNTRUSTED, SSL_EXPIRED and SSL_IDMISMATCH get their own text, and any other
            // primary error keeps the generic message set above.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "取得的網頁憑證是不被信任(SSL_UNTRUSTED)";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "取得的網頁憑證已經失效(SSL_EXPIRED)";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "取得的網頁憑證與主機名稱不符(SSL_IDMISMATCH).";
                    break;
            }
            message += " 無法載入此網頁。";
            builder.setTitle("SSL憑證問題");
            builder.setMessage(message);
            // The dialog offers only a cancel button, and handler.proceed is never called in this
            // class, so a page with a certificate error is not shown.
            builder.setNegativeButton("取消載入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        // startLog runs in both onStart and onResume, so logging also restarts after a pause
        // without a stop.
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        // stopService goes out on every pause, while onStop sends it again only when the helper
        // reports a move to a next page.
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
        // When a progress dialog is showing, back only closes it and the key then goes to the
        // default handling unchanged.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                // Back or home opens Education_List, and the key code becomes KEYCODE_0 so the
                // default handling does not also run its own back action.
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);

        cf.stopLog();
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, Education_List.class);
        this.startActivity(intent);
        this.finish();
    }
}
