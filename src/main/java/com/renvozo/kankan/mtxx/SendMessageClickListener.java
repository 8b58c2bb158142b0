/*
 * Click listener that posts message 0x1002 to the activity's uiHandler, guarded by the activity's
 * isProcessing flag. Any exception is logged instead of being rethrown.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class SendMessageClickListener implements View.OnClickListener {
	
	final SharePicToQzoneActivity activity;

	private SendMessageClickListener( SharePicToQzoneActivity cl ) {
		
		activity = cl;
	}

	SendMessageClickListener( SharePicToQzoneActivity cl, byte b ) {
		
		this( cl );
	}
	
	@Override
	public final void onClick( View v ) {
		
		try {
			
			if( !activity.isProcessing ) {
				
				activity.isProcessing = true;
				
				Message m = new Message();
				m.what = 0x1002;
				activity.uiHandler.sendMessage( m );
				
				activity.isProcessing = false;
			}
			
		}
		catch( Exception ex ) {
			
			DebugLog.logException( ex );
		}
	}
}
