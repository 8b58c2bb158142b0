/*
 * Handles the Tencent OAuth authorisation WebView, sharing the activity's progressDialog field
 * with the activity. Each page start shows a cancelable indeterminate dialog while the activity is
 * active, and each page finish dismisses it. When a finished URL carries a v parameter, its value
 * becomes TencentWeiboApi.verifier and a new TencentAuthTask exchanges it for a token.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.kankan.tools.StringUtils;
import com.mt.share.net2.QueryParser;
import com.mt.share.net2.TencentWeiboApi;

/**
 * 实现 WebView 内的页面控制
 *
 * <li>加载过程中的等待对话框<br>
 * <li>加载完成时从url中获取verifier并交换token<br>
 */
final class TencentWebViewClient extends WebViewClient {

    final OauthAuthorizeWebViewActivity activity;

    TencentWebViewClient(OauthAuthorizeWebViewActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    	
    	DebugLog.trace();
    	System.out.println("url is "+url);
        // 关闭等待对话框
        if (activity.active && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        
        
        
      //获取verifyCode
		if(url.indexOf("&v=")>0){
			QueryParser qp=new QueryParser(url);
			String verifycode=qp.getParam("v");
			System.out.println("verifier received");
						
			// An empty or missing v value starts no task.
			if (!StringUtils.isEmpty(verifycode)){
				TencentWeiboApi.verifier = verifycode;
				//根据verifier交换token
				TencentAuthTask authTask = new TencentAuthTask(activity);
	            authTask.execute();
			}
		}

        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    	
    	DebugLog.trace();
        super.onPageStarted(view, url, favicon);

        if (activity.active) {
            // 显示等待对话框
            if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
                // The last two flags make the dialog indeterminate and cancelable by the user.
                activity.progressDialog = ProgressDialog.show(activity, "加载网页中...", "请稍等...",
                		true, true);
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * SSL验证出错时取消加载
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
