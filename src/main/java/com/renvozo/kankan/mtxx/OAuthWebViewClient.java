/*
 * Drives the in-app authorization page by watching navigations in onPageStarted. A redirect that
 * equals account.redirectUri, or carries error_code=21330, reloads the start url and shows a
 * toast. Any other redirect yields an access token and uid, which are saved through AccountPrefs;
 * ScreenNameThread then starts and cookies are cleared. Other pages show the loading dialog while
 * isPaused is false, and onPageFinished dismisses it for every page except the redirect.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.ToastView;
import com.renvozo.kankan.web.WebUtils;
import com.mt.share.weibo.WeiboShare;

final class OAuthWebViewClient extends WebViewClient {
    final SinaWebViewActivity activity;

    OAuthWebViewClient(SinaWebViewActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient
     * #onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        try {
            String log = "onPageFinished url=" + url;
            DebugLog.trace();
            activity.loadFailed = true;
            // The dialog stays up on the redirect page because the screen-name lookup is still
            // running; LoginResultHandler dismisses it later.
            if (!url.startsWith(activity.account.redirectUri)) {
                SinaWebViewActivity.dismissLoadingDialog(activity);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient
     * #onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        String log = "onPageStarted url=" + url;
        DebugLog.trace();
        try {
            activity.loadFailed = false;
            if (url.startsWith(activity.account.redirectUri)) {
                // A bare redirect, compared ignoring case, or one carrying error_code=21330 does
                // not go on to token parsing; the start url is loaded again instead.
                if (url.contains("error_code=21330") || url.equalsIgnoreCase(activity.account.redirectUri)) {
                    activity.webView.loadUrl(activity.url);
                    ToastView msgHelper = new ToastView(activity.getApplicationContext());
                    msgHelper.showMessage("请点击页面上的“授权”按钮登录", Toast.LENGTH_LONG);
                } else {
                    // Hidden so that the redirect page is not shown while the token is processed.
                    activity.webView.setVisibility(View.INVISIBLE);
                    activity.accessToken = WebUtils.extractAccessToken(url);
                    activity.uid = WebUtils.extractUid(url);
                    String idText = "uid=" + activity.uid;
                    DebugLog.trace();
                    // If the url lacks either value, nothing is stored and only the dialog is
                    // dismissed; the activity stays open.
                    if (activity.accessToken == null || activity.uid == null) {
                        SinaWebViewActivity.dismissLoadingDialog(activity);
                    } else {
                        AccountPrefs accountHelper = new AccountPrefs(activity.getApplicationContext());
                        accountHelper.setToken(WeiboShare.prefName, activity.accessToken);
                        accountHelper.setUserId(WeiboShare.prefName, activity.uid);
                        // accessToken and uid are set on the activity before this call because
                        // ScreenNameThread reads them from there.
                        activity.screenNameThread.start();
                        // Setting isPaused stops later page starts from opening the loading dialog
                        // again.
                        activity.isPaused = true;
                        activity.webView.clearView();
                        // The cookie sync manager is created before the cookie manager is used;
                        // removing all cookies leaves no login session in the WebView.
                        CookieSyncManager.createInstance(activity.getApplicationContext());
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                    }
                }
            } else if (!activity.isPaused) {
                // A dialog that is already on screen is left as it is, so a chain of page starts
                // shows it only once.
                if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.setTitle("网页加载中");
                    activity.loadingDialog.setMessage("请稍等...");
                    activity.loadingDialog.setIndeterminate(true);
                    activity.loadingDialog.show();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient
     * #onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load rather than proceeding, so the page with the
        // error is not displayed.
        handler.cancel();
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient
     * #shouldOverrideKeyEvent(android.webkit.WebView, android.view.KeyEvent)
     */
    @Override
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
        int keyCode = event.getKeyCode();
        String log = "keyCode=" + keyCode;
        DebugLog.trace();
        boolean handled;
        // Enter is consumed so the WebView does not receive it.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            DebugLog.trace();
            handled = true;
        } else {
            // For other keys, WebViewClient's default answer decides whether the WebView sees the
            // event.
            handled = super.shouldOverrideKeyEvent(webView, event);
        }
        return handled;
    }
}
