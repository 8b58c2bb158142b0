/*
 * Background task that saves the edited picture, checks the network and reads the stored Weibo
 * credentials, then starts the matching screen on the UI thread. doInBackground yields one of four
 * codes: 257 (no credentials, opens the web login), 258 (logged in, opens the share screen), -259
 * (network type not 1, posts message 262 with the status) or -258 (save failed, shows a toast).
 * onPreExecute shows a progress dialog that onPostExecute closes, and onPostExecute also clears
 * SaveAndShareActivity.busy.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.renvozo.kankan.tools.SearchKeyProgressDialog;
import com.mt.share.weibo.WeiboShare;

final class SinaLoginTask2 extends AsyncTask<Object, Object, Object> {

	final SaveAndShareActivity activity;
	
	private final SaveAndShareActivity context;
	int status = 1;
	private SearchKeyProgressDialog progressDialog;
	String accessToken;

	public SinaLoginTask2( SaveAndShareActivity cl, SaveAndShareActivity cl2 ) {
		
		activity = cl;
		context = cl2;
	}

	@Override
	protected final Object doInBackground( Object... params ) {
		
		Integer result = -258;
		// Saving comes first, so a failed save reports -258 even when the network is also down.
		if( context.saveEditedPicture() != 1 ) {
			
			result = -258;
		} else {
			
			status = NetworkUtils.getNetworkType( context );
			if( status != 1 ) {
				
				result = -259;
			} else {
				
				new AccountPrefs( context );
				accessToken = AccountPrefs.getToken( WeiboShare.prefName );
				String tokenSecret = AccountPrefs.getTokenSecret( WeiboShare.prefName );
				
				String msg;
				msg = "check hasLoged:access_token=" + accessToken + "@@openid=" + tokenSecret + "@@";
				DebugLog.trace();
				
				// Both the token and the token secret must be non-empty; a token with a null
				// secret still counts as logged out and returns 257.
				if( accessToken == null || accessToken.equalsIgnoreCase( "" ) || tokenSecret == null || tokenSecret.equalsIgnoreCase( "" ) ) {
					
					result = 257;
				} else {
					
					result = 258;
				}
			}
		}
		
		return result;
	}

	@Override
	protected final void onPostExecute( Object result ) {
		
		String str;
		super.onPostExecute( result );
		switch( ( (Integer)result ).intValue() ) {
			
			default: {
				break;
			}
			case 257: {
				
				Intent localIntent = new Intent( context, SinaWebViewActivity.class );
				Bundle localBundle = new Bundle();
				localBundle.putBoolean( "justShare", activity.justShare );
				str = activity.prefs.getString( "filepath", activity.filePath );
				localBundle.putString( "filepath", str );
				localIntent.putExtras( localBundle );
				activity.startActivityForResult( localIntent, 911 );
				
				break;
			}
			// Unlike the Qzone task, the logged-in path opens the share screen directly with
			// request code 911, with no album check.
			case 258: {
				
				Intent localIntent = new Intent( context, SharePicToSinaActivity.class );
				Bundle localBundle = new Bundle();
				localBundle.putBoolean( "justShare", activity.justShare );
				str = activity.prefs.getString( "filepath", activity.filePath );
				localBundle.putString( "filepath", str );
				localIntent.putExtras( localBundle );
				activity.startActivityForResult( localIntent, 911 );
				
				break;
			}
			case -259: {
				
				Message localMessage = new Message();
				localMessage.what = 262;
				localMessage.arg1 = status;
				activity.handler.sendMessage( localMessage );
				
				break;
			}
			case -258: {
				
				DebugLog.trace();
				activity.messageToast.showMessage( "保存图片失败", Toast.LENGTH_SHORT );
				
				break;
			}
		}
		
		// Closed whatever the result code was, but only if the dialog from onPreExecute is still
		// showing.
		if( progressDialog != null && progressDialog.isShowing() ) {
			
			progressDialog.dismiss();
		}
		
		SaveAndShareActivity.busy = false;
	}

	@Override
	protected final void onPreExecute() {
		
		// A new dialog is created only when none exists or the existing one is no longer showing.
		if( progressDialog == null || !progressDialog.isShowing() ) {
			
			progressDialog = new SearchKeyProgressDialog( context );
			progressDialog.setTitle( "数据处理中" );
			progressDialog.setMessage( "请稍等..." );
			progressDialog.setIndeterminate( true );
			progressDialog.show();
		}
		
		super.onPreExecute();
	}
}
