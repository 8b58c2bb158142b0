/*
 * AsyncTask that completes Tencent Weibo authorisation from the verifier set by
 * TencentWebViewClient, using the shared SharePicToTencentActivity.shareClient. onPreExecute shows
 * a non-cancelable spinner on the UI thread, doInBackground exchanges the token and fetches user
 * info while saving each to AccountPrefs, and onPostExecute dismisses the spinner and reports the
 * integer result.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvozo.kankan.tools.AccountPrefs;
import com.mt.share.net2.TencentWeiboApi;

final class TencentAuthTask extends AsyncTask{
	private final OauthAuthorizeWebViewActivity activity;
	private ProgressDialog progressDialog;
	
	
    public TencentAuthTask(OauthAuthorizeWebViewActivity activity) {
        this.activity = activity;
    }
    
    
	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
   	protected final void onPostExecute(Object result) {
		System.out.println("onPostExecute run");
		super.onPostExecute(result);
		// doInBackground always returns a boxed int, so this cast holds.
		int r = ((Integer) result).intValue();
		progressDialog.dismiss();

		// 1 and unknown codes finish the activity; -1 and -2 leave the authorise page open for
		// another attempt.
		switch (r) {
		case 1:// 登录成功
			Toast.makeText(activity, "帐号验证成功！", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case -1://获取用户信息失败
			Toast.makeText(activity, "获取用户信息失败，请稍后再试 错误码"+ TencentWeiboApi.lastRet, Toast.LENGTH_SHORT).show();
			break;
		case -2:// 获取授权失败
			Toast.makeText(activity, "获取授权失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		default: 
			Toast.makeText(activity, "未知操作！", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		System.out.println("onPreExecute run");
		// Created here on the UI thread before doInBackground runs, and relied on by
		// onPostExecute.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("用户帐号授权中...");
		progressDialog.setIcon(null);
		progressDialog.setMessage("请稍等...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
		
	@Override
	protected final void onProgressUpdate(Object... values) {
		System.out.println("onProgressUpdate run");
		super.onProgressUpdate(values);
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		System.out.println("doInBackground run");
		// Stays -2 when the token exchange does not return 1.
		int result = -2;// 默认为获取授权失败
		
		//交换accessToken
		if (TencentWeiboApi.fetchAccessToken(SharePicToTencentActivity.shareClient)==1) {
			
			String token=SharePicToTencentActivity.shareClient.accessToken;
			String secret=SharePicToTencentActivity.shareClient.tokenSecret;
			//保存token，secret
			new AccountPrefs(activity);
			// Token and secret are saved before user info is fetched, so a -1 result still leaves
			// them stored.
			AccountPrefs.setToken("Tencent", token);
			AccountPrefs.setTokenSecret("Tencent", secret);
			//获取用户信息
			if(TencentWeiboApi.fetchUserInfo(SharePicToTencentActivity.shareClient)==1){
				String screenname=SharePicToTencentActivity.shareClient.screenName;
				String userid=SharePicToTencentActivity.shareClient.userId;
				//保存screenname，userid
				new AccountPrefs(activity);
				AccountPrefs.setScreenName("Tencent", screenname);
				AccountPrefs.setUserId("Tencent", userid);
				
				result = 1;
			}else{
				//获取用户信息失败
				result = -1;
			}
		}
		return result;
	}

}
