/*
 * Forwards WebView page-load progress to the Qzone activity's window progress bar, scaling 0-100
 * to 0-10000, so 30 becomes 3000.
 */
package com.renvozo.kankan.mtxx;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class QzoneChromeClient extends WebChromeClient 
{
	final QzoneWebViewActivity activity;
	
	QzoneChromeClient(QzoneWebViewActivity inst)
	{
		activity = inst;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		activity.setProgress(progress * 100);
	}
	
	
}
