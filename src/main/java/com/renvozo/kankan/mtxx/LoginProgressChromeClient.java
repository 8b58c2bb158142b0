/*
 * Passes WebView loading progress on to the activity's progress indicator.
 */
package com.renvozo.kankan.mtxx;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LoginProgressChromeClient extends WebChromeClient {
    final SinaWebViewActivity activity;

    LoginProgressChromeClient(SinaWebViewActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebChromeClient
     * #onProgressChanged(android.webkit.WebView, int)
     */
    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // WebView reports 0 to 100, while Activity.setProgress takes 0 to 10000, so 57 becomes
        // 5700.
        activity.setProgress(progress * 100);
    }
}
