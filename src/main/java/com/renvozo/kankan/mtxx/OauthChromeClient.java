/*
 * Forwards WebView page-load progress to the owning authorize activity's window progress bar.
 */
package com.renvozo.kankan.mtxx;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OauthChromeClient extends WebChromeClient 
{
	final OauthAuthorizeWebViewActivity activity;
	
	OauthChromeClient(OauthAuthorizeWebViewActivity inst)
	{
		activity = inst;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// WebView reports 0 to 100 and the window bar expects 0 to 10000, so 45 becomes 4500.
		activity.setProgress(progress * 100);
	}
	
	
}
