/*
 * Drives the Qzone login WebView for QzoneWebViewActivity, reading and writing its shareDone,
 * justLogin, justShare, shareHelper, messageToast and webView fields. onPageStarted does the main
 * work: when the URL begins with the callback prefix it parses an access token, logs in through
 * shareHelper, and either reports success (justLogin) or lists albums and starts
 * SharePicToQzoneActivity, after which the WebView is cleared and the activity finished. While the
 * activity is not paused a loading dialog is shown for each started page and dismissed when a
 * token is missing or a login step ends. Load errors toast and finish; SSL errors cancel the load.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvozo.kankan.tools.SearchKeyProgressDialog;
import com.mt.share.net.QueryUtils;

/**
 * 实现 WebView 内的页面控制
 * 
 * <li>加载过程中的等待对话框<br>
 * <li>回调地址中解析access_token并获取用户信息<br>
 * <li>加载错误时提示并关闭<br>
 */
final class QzoneWebViewClient extends WebViewClient {

    final QzoneWebViewActivity activity;

    /**
     * Created lazily in onPageStarted and replaced whenever the previous one is no longer showing.
     */
    private SearchKeyProgressDialog loadingDialog;

    QzoneWebViewClient(QzoneWebViewActivity activity2) {
        activity = activity2;
    }

    private void dismissLoadingDialog() {
    	if(loadingDialog!=null)
    		loadingDialog.dismiss();
    	
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
    	try {
    		String msg = "WebView onPageFinished url is "+url;
    		DebugLog.trace();
    	
    		// Marks the page as loaded; onPageStarted resets it to false for the next navigation.
    		activity.shareDone = true;
    		        
    		String token = QueryUtils.parseAccessToken(url);
    		String tokenMsg = "\t access_token= "+token;
    		DebugLog.trace();
    		// Without a token the page stays open and only the dialog closes; any non-empty token
    		// closes the activity.
    		if(token == null || token.equalsIgnoreCase("")){
    			dismissLoadingDialog();
    		}else{
    			activity.finish();
    		}
    		
            super.onPageFinished(view, url);
            
        } catch (Exception e) {        	
        	DebugLog.logException(e);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String token = null, result=null;
        String msg = "WebView onPageStarted->url="+url;
        DebugLog.trace();
        
        activity.shareDone = false;
        
        // Only the callback redirect carries the token; other pages fall through to the loading
        // dialog below.
        if(url.startsWith("http://callback.example/android"))
		{
			token = QueryUtils.parseAccessToken(url);
			String tokenMsg = "\t access_token= "+token;
			DebugLog.trace();
			if(token == null || token.equalsIgnoreCase("")){
				dismissLoadingDialog();
			}else{
				 result = activity.shareHelper.login(token);

				 String resultMsg = "\t getScreenName result= "+result;
				 DebugLog.trace();
				// login answers "OK" on success; any other text is shown to the user after the
				// failure prefix.
				if (!result.equals("OK")) {
					 
					 dismissLoadingDialog();
		    		 activity.messageToast.showMessage("登录失败,"+result, Toast.LENGTH_LONG);
		    		 DebugLog.trace();
		    		 String failMsg = result+"  response url="+url;
		    		 DebugLog.trace();
		    		
	    		 } else {	    			 
	    			 if(activity.justLogin){
	    				 dismissLoadingDialog();
	    				 DebugLog.trace();
	    				 activity.messageToast.showMessage("登录成功", Toast.LENGTH_SHORT);		    				 
	    			 }
	    			 else{
	    				 // Albums are listed only when the activity was opened for sharing rather
	    				 // than login alone, and the answer must also be "OK" before the share
	    				 // screen opens.
	    				 result = activity.shareHelper.listAlbums(); 	    				
	    				 dismissLoadingDialog();
	    			 	 if(result.equals("OK")) {
	    			 		activity.messageToast.showMessage("授权成功", Toast.LENGTH_SHORT);
	    			 		DebugLog.trace();
		    			 	Intent intent = new Intent(activity, SharePicToQzoneActivity.class);
		   				 	 intent.putExtra("justShare", activity.justShare);
		   				 	 // With at most one shared URI the single file path from the launching
		   				 	 // intent is forwarded; otherwise the share screen gets no path.
		   				 	 if(ShareState.shareUris.size() <= 1){
		   				 		 intent.putExtra("filepath", activity.getIntent().getStringExtra("filepath"));
		   				 	 }
		   				 	 activity.startActivity(intent);
			    		 }else {
			    			 DebugLog.trace();
			    			 activity.messageToast.showMessage("登录失败,"+result, Toast.LENGTH_LONG);
			    			 String infoMsg = "getInfos failed:result="+result;
			    			 DebugLog.trace();
			    		 }
	    				 
	    			 }	    			 
	    		 }
				// Reached for every non-empty token, successful or not, so the login activity
				// always closes after the callback.
				activity.webView.clearView();
	    		activity.finish();
			}
		}
        if (!activity.paused)
		{
			// 显示等待对话框
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = new SearchKeyProgressDialog(activity);
				loadingDialog.setTitle("网页加载中");
				loadingDialog.setMessage("请稍等...");
				loadingDialog.setIndeterminate(true);
				loadingDialog.show();
				

			}
		}
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String msg = "WebView onReceivedError errorCode is " + errorCode + " failingUrl="
                + failingUrl + " description=" + description;
        DebugLog.trace();

        // A connection error shows the network hint before the generic retry message; every error
        // ends by clearing the view and closing the activity.
        if (errorCode == ERROR_CONNECT) {
            activity.messageToast.showMessage("登录失败,请检测网络", Toast.LENGTH_LONG);
        }
        
        activity.messageToast.showMessage("登录失败,请重试", Toast.LENGTH_LONG);

        activity.webView.clearView();
        activity.finish();
    }

    /**
     * SSL验证出错时取消加载
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

}
