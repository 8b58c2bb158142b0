/*
 * Runs a web-based login: onCreate enables JavaScript and zoom, attaches QzoneChromeClient and
 * QzoneWebViewClient, and loads the authorization URL produced by QzoneClient. The justLogin and
 * justShare extras, paused and shareDone are stored in package-visible fields. onDestroy clears
 * the WebView cookies so the stored session does not carry over.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.kankan.tools.ToastView;
import com.mt.share.net.QzoneClient;
import com.renvozo.kankan.R;

public class QzoneWebViewActivity extends Activity {

	public WebView webView;
	QzoneClient shareHelper;
	ToastView messageToast;
	boolean justShare;
	final Activity activity = this;
	boolean justLogin = false;
	boolean paused = false;
	boolean shareDone = false;
	/**
	 * Both clients are built during field initialisation, so they already exist and hold this
	 * activity before onCreate runs.
	 */
	WebChromeClient chromeClient = new QzoneChromeClient(this);
	WebViewClient viewClient = new QzoneWebViewClient(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.oauthwebview);

		Intent intent = getIntent();
		justLogin = intent.getBooleanExtra("justLogin", false);
		messageToast = new ToastView(activity);
		justShare = intent.getBooleanExtra("justShare", false);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webView.requestFocus();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(viewClient);
		shareHelper = new QzoneClient(this);
		String url = shareHelper.getAuthorizeUrl();
		DebugLog.trace();
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// CookieSyncManager.createInstance runs before CookieManager.getInstance, as the older
		// cookie API requires. removeAllCookie then clears cookies for every site in the app's
		// WebViews, not only for this login page.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// paused stays true from onPause until the next onResume.
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
}
