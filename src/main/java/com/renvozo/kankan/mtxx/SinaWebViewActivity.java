/*
 * Runs the Sina OAuth login in a WebView. onCreate loads the authorize URL from WeiboShare with
 * JavaScript enabled. The constructor builds the WebViewClient, WebChromeClient, result handler
 * and screen-name thread, each given this activity. justLogin comes from the intent extra, and
 * isPaused is true only between onPause and onResume.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.kankan.tools.SearchKeyProgressDialog;
import com.renvozo.kankan.tools.ToastView;
import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.R;

public class SinaWebViewActivity extends Activity
{
	public WebView webView;
	WebChromeClient chromeClient;
	WebViewClient viewClient;
	Thread screenNameThread;
	Handler uiHandler;
	String url;
	WeiboShare account;
	ProgressDialog loadingDialog;
	ToastView msgHelper;
	boolean justLogin = false;
	boolean isPaused = false;
	boolean loadFailed = false;
	String accessToken = null;
	String uid = null;

	public SinaWebViewActivity()
	{
		viewClient = new OAuthWebViewClient(this);
		screenNameThread = new ScreenNameThread(this);
		uiHandler = new LoginResultHandler(this);
		chromeClient = new LoginProgressChromeClient(this);
	}

	/**
	 * Null-checked so it can be called before onCreate has created the dialog.
	 */
	static void dismissLoadingDialog(SinaWebViewActivity activity)
	{
		if (activity.loadingDialog != null)
		{
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.weibo_webview);
		// 表示是否仅仅登陆用
		justLogin = getIntent().getBooleanExtra("justLogin", false);
		msgHelper = new ToastView(this);
		this.loadingDialog = new SearchKeyProgressDialog(this);
		this.webView = ((WebView) findViewById(R.id.webview));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.requestFocus();
		this.webView.setWebChromeClient(chromeClient);
		this.webView.setWebViewClient(viewClient);
		this.account = WeiboShare.getInstance(this);
		this.url = this.account.getAuthorizeUrl();
		String logMessage = "WebViewActivity->url is " + url;
		DebugLog.trace();
		webView.loadUrl(this.url);
	}

	@Override
	protected void onPause()
	{
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isPaused = false;
	}
}
