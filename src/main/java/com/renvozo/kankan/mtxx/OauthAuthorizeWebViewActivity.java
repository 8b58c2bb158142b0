/*
 * Shows an authorization web page whose address comes from the url extra, with JavaScript and zoom
 * enabled. The page can call into the app through the JavaScript object named Methods, backed by
 * OauthActivityHolder, while a custom chrome client and view client handle page events. active is
 * true from onCreate until onDestroy, and progressDialog is dismissed on destroy if it was set and
 * is showing.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvozo.kankan.R;

public class OauthAuthorizeWebViewActivity extends Activity {

	public WebView webView;
	ProgressDialog progressDialog;
	final Activity activity = this;

	boolean active;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		active = true;

		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.oauthwebview);

		webView = (WebView) findViewById(R.id.webview);

		final Intent intent = getIntent();
		if (!intent.equals(null)) {
			final Bundle bundle = intent.getExtras();
			// With no extras or no url key, nothing is configured or loaded and the WebView stays
			// blank.
			if (null != bundle) {
				if (bundle.containsKey("url")) {
					final String url = bundle.getString("url");
					final WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setSupportZoom(true);
					webView.requestFocus();
					webView.setWebChromeClient(new OauthChromeClient(this));

					webView.loadUrl(url);
					webView.addJavascriptInterface(new OauthActivityHolder(this),
							"Methods");

					final TencentWebViewClient webViewClient = new TencentWebViewClient(this);
					webView.setWebViewClient(webViewClient);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// progressDialog is set to null only when it was showing at destroy time.
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		active = false;
	}
}
