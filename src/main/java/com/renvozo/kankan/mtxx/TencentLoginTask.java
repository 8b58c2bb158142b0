/*
 * Background task that checks the network, saves the edited picture and, when no Tencent token
 * pair is stored, runs TencentWeiboApi.authorize; the UI thread then acts on the integer code. 10
 * opens the Tencent share screen, -3 posts message 262 with the network status, -4 and -2 show
 * error toasts, 0 and -1 show two error messages, and any other code is only traced. A
 * non-cancelable progress dialog spans the task, and onPostExecute clears
 * SaveAndShareActivity.busy before dismissing it.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.net2.TencentUser;
import com.mt.share.net2.TencentWeiboApi;

final class TencentLoginTask extends AsyncTask<Object, Object, Object> {
	
	final SaveAndShareActivity activity;
	
	private final SaveAndShareActivity context;
	/**
	 * Starts at 0 and then holds the network type read in doInBackground; it is passed as arg1 of
	 * message 262.
	 */
	int status = 0;
	private ProgressDialog progressDialog;

	public TencentLoginTask( SaveAndShareActivity activity, SaveAndShareActivity baseActivity ) {
		
		this.activity = activity;
		this.context = baseActivity;
	}

	@Override
	protected final Object doInBackground( Object... params ) {
		
		int result = 0;

		System.out.println( "doInBackground run" );
		// The network is checked before saving, the reverse of the Qzone and Weibo tasks, so no
		// picture is saved when the network type is not 1.
		status = NetworkUtils.getNetworkType( context );
		if( status != 1 ) {
			
			result = -3;
		} else {
			
			if( context.saveEditedPicture() != 1 ) {
				
				result = -4;
			} else {
				
				String oauth_token, oauth_token_secret;
				new AccountPrefs( context );
				oauth_token = AccountPrefs.getToken( "Tencent" );
				oauth_token_secret = AccountPrefs.getTokenSecret( "Tencent" );
				
				if( oauth_token != null && !oauth_token.equalsIgnoreCase( "" ) && oauth_token_secret != null && !oauth_token_secret.equalsIgnoreCase( "" ) ) {
					
					result = 10;
				} else {
					
					TencentUser shareClient = SharePicToTencentActivity.shareClient;
					// Without a stored token and secret, the result is whatever authorize returns
					// (called with 100), and onPostExecute handles it through the same switch as
					// the other codes.
					result = TencentWeiboApi.authorize( shareClient, context, 100 );
				}
			}
			
		}
		
		return result;
	}

	@Override
	protected final void onCancelled() {
		
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute( Object result ) {
		
		System.out.println( "onPostExecute statrt" );
		super.onPostExecute( result );
		switch( ( (Integer)result ).intValue() ) {
			
			case 10: {
				
				Intent localIntent = new Intent( context, SharePicToTencentActivity.class );
				Bundle localBundle = new Bundle();
				localBundle.putBoolean( "justShare", activity.justShare );
				String str = activity.prefs.getString( "filepath", activity.filePath );
				localBundle.putString( "filepath", str );
				localIntent.putExtras( localBundle );
				activity.startActivityForResult( localIntent, 911 );
				
				break;
			}
			case -2: {
				
				activity.messageToast.showMessage( "请求RequestToken失败，请稍后再试", Toast.LENGTH_SHORT );
				
				break;
			}
			case -3: {
				
				Message localMessage = new Message();
				localMessage.what = 262;
				localMessage.arg1 = status;
				context.handler.sendMessage( localMessage );
				
				break;
			}
			case -4: {
				
				Toast.makeText( context, "图片丢失，请更换一张新图", Toast.LENGTH_SHORT ).show();
				
				break;
			}
			case 0:
			case -1: {
				
				Toast.makeText( context, "访问浏览器异常", Toast.LENGTH_SHORT ).show();
				activity.messageToast.showMessage( "请求RequestToken失败，请稍后再试", Toast.LENGTH_SHORT );
				
				break;
			}
			default: {
				
				DebugLog.trace();
				
				break;
			}
		}
		
		SaveAndShareActivity.busy = false;
		progressDialog.dismiss();
	}

	@Override
	protected final void onPreExecute() {
		
		System.out.println( "onPreExecute run" );
		progressDialog = new ProgressDialog( context );
		progressDialog.setProgressStyle( 0 );
		progressDialog.setTitle( "数据处理中..." );
		progressDialog.setIcon( null );
		progressDialog.setMessage( "请稍等..." );
		progressDialog.setIndeterminate( false );
		// Not cancelable, so the user cannot close it with the back key; only onPostExecute
		// dismisses it.
		progressDialog.setCancelable( false );
		progressDialog.show();
		
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate( Object... values ) {
		
		System.out.println( "onProgressUpdate run" );
		super.onProgressUpdate( values );
	}
}
