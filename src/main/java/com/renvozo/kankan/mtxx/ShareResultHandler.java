/*
 * Handler that turns message codes from the save and login tasks into UI actions on
 * SaveAndShareActivity: toasts for 264 and 272, a network error dialog for 262, and shareImage for
 * 263; other codes do nothing.
 */
package com.renvozo.kankan.mtxx;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.FeatureFlags;
import com.renvozo.kankan.tools.NetworkUtils;

final class ShareResultHandler extends Handler {

	final SaveAndShareActivity activity;
	
	private ShareResultHandler( SaveAndShareActivity cl ) {
		
		this.activity = cl;
	}

	ShareResultHandler( SaveAndShareActivity cl, byte b ) {
		
		this( cl );
	}

	@Override
	public final void handleMessage( Message message ) {
		
		try {
			switch( message.what ) {
				
				case 264: {
					
					Toast.makeText( activity.getApplicationContext(), "登录失败,请检测网络", Toast.LENGTH_SHORT ).show();
					break;
				}
				case 262: {
					
					// Code 262 carries the network status in arg1, which selects the dialog's
					// content; busy is reset here as well as in the tasks.
					FeatureFlags.enabled = true;
					SaveAndShareActivity.busy = false;
					NetworkUtils.showNetworkErrorDialog( activity, message.arg1 );
					break;
				}
				case 272: {
					
					Toast.makeText( activity.getApplicationContext(), "图片操作失败，请重新选图", Toast.LENGTH_SHORT ).show();
					break;
				}
				case 263: {
					
					activity.shareImage();
					break;
				}
				default:
					break;
			}
			
			super.handleMessage( message );
		}
		catch( Exception ex ) {
			
			DebugLog.logException( ex );
		}
	}
}
