/*
 * Background task that saves the edited picture, checks the network and reads the stored Qzone
 * credentials, then routes the user on the UI thread by a single integer code. onPostExecute maps
 * 257 to the web login screen, 258 to an album check and the Qzone share screen, -259 to message
 * 262 carrying the network status, and -258 to a save-failure toast. onPreExecute shows a progress
 * dialog that onPostExecute closes, and onPostExecute also clears SaveAndShareActivity.busy.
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
import com.mt.share.net.QzoneClient;

final class QzoneLoginTask2 extends AsyncTask<Object, Object, Object> {
	
	final SaveAndShareActivity activity;
	
	private final SaveAndShareActivity context;
	/**
	 * Holds the network type from NetworkUtils so onPostExecute can pass it as arg1 of message
	 * 262; the credential check runs only when it is 1.
	 */
	int status = 1;
	private SearchKeyProgressDialog progressDialog;
	String accessToken;
	String openId;

	public QzoneLoginTask2( SaveAndShareActivity cl, SaveAndShareActivity cl2 ) {
		
		activity = cl;
		context = cl2;
	}

	@Override
	protected final Object doInBackground( Object... params ) {
		
		Integer result = -258;
		// Saving comes first, so a failed save reports -258 even when the network is also
		// unavailable.
		if( context.saveEditedPicture() != 1 ) {
			
			result = -258;
		} else {
			
			status = NetworkUtils.getNetworkType( context );
			if( status != 1 ) {
				
				result = -259;
			} else {
				
				new AccountPrefs( context );
				accessToken = AccountPrefs.getToken( "Qzone" );
				openId = AccountPrefs.getOpenId( "Qzone" );
				
				String tag = SharePicToQzoneActivity.platformName;
				String msg;
				msg = "check hasLoged:access_token=" + accessToken + "@@openid=" + openId + "@@";
				DebugLog.trace();
				
				// Both the token and the openid must be non-null and non-empty; for example, a
				// stored token with an empty openid still yields 257 and sends the user to log in.
				if( accessToken == null || accessToken.equalsIgnoreCase( "" ) || openId == null || openId.equalsIgnoreCase( "" ) ) {
					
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
		
		super.onPostExecute( result );
		switch( ( (Integer)result ).intValue() ) {
			
			default: {
				break;
			}
			case 257: {
				
				Intent localIntent = new Intent( context, QzoneWebViewActivity.class );
				Bundle localBundle = new Bundle();
				localBundle.putBoolean( "justShare", activity.justShare );
				// The path stored in prefs wins; activity.filePath is used only when prefs has no
				// "filepath" entry.
				String str = activity.prefs.getString( "filepath", activity.filePath );
				localBundle.putString( "filepath", str );
				localIntent.putExtras( localBundle );
				activity.startActivityForResult( localIntent, 911 );
				
				break;
			}
			case 258: {
				
				QzoneClient qzoneClient = new QzoneClient( activity );
				// Albums are listed here in onPostExecute, on the UI thread; any result other than
				// "OK" is treated as error text and shown in a long toast.
				String albumsResult = qzoneClient.listAlbums();
				
				String tag = SharePicToQzoneActivity.platformName;
				String msg;
				msg = "has Logged,getAlbumsResult=" + albumsResult;
				DebugLog.trace();
				
				if( "OK".equals( albumsResult ) ) {
					
					Intent localIntent = new Intent( context, SharePicToQzoneActivity.class );
					Bundle localBundle = new Bundle();
					localBundle.putBoolean( "justShare", activity.justShare );
					// The file path is passed only when the share list holds at most one entry.
					if( ShareState.shareUris.size() <= 1 ) {
						localBundle.putString( "filepath", activity.prefs.getString( "filepath", activity.filePath ) );
					}
					
					localIntent.putExtras( localBundle );
					int requestCode = 911;
					// With more than one shared path, request code 912 is used instead of 911 so
					// the result can be told apart.
					if( ShareState.sharePaths.size() > 1 ) {
						requestCode = 912;
					}
					activity.startActivityForResult( localIntent, requestCode );
					
				} else {
					
					activity.messageToast.showMessage( albumsResult, Toast.LENGTH_LONG );
				}
				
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
				
				String tag = SharePicToQzoneActivity.platformName;
				DebugLog.trace();
				activity.messageToast.showMessage( "保存图片失败", Toast.LENGTH_SHORT );
				
				break;
			}
		}
		
		// Closed after the switch, so the dialog goes away whatever code came back, including
		// codes that match no case.
		if( progressDialog != null && progressDialog.isShowing() ) {
			
			progressDialog.dismiss();
		}
		
		SaveAndShareActivity.busy = false;
	}

	@Override
	protected final void onPreExecute() {
		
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
