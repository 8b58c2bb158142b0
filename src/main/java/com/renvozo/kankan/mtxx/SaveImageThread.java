/*
 * Worker thread that writes ShareState.sourceBitmap once to SaveAndShareActivity.savedPicPath,
 * asks the media scanner to index the file and shows where it went. It acts only when
 * picOperateType is 1 or 2 and the activity has not saved yet. A missing or recycled bitmap
 * instead posts message 272 and finishes the activity.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.mt.mtxx.image.BitmapUtils;

final class SaveImageThread extends Thread {
	
	final SaveAndShareActivity activity;
	
	SaveImageThread( SaveAndShareActivity cl ) {
		
		this.activity = cl;
	}
	
	@Override
	public final void run() {
		try {
			if( SaveAndShareActivity.picOperateType != 2 && SaveAndShareActivity.picOperateType != 1 ) {
				
			} else if( activity.saved ) {
			} else if( ShareState.sourceBitmap == null || ShareState.sourceBitmap.isRecycled() ) {
				
				Message localMessage = new Message();
				localMessage.what = 272;
				
				activity.handler.sendMessage( localMessage );
				activity.finish();
				return;
			} else {
				
				// The scanner broadcast and the toast follow the write; a scanner failure is only
				// logged, so the save still counts as done.
				BitmapUtils.saveBitmap( SaveAndShareActivity.savedPicPath, ShareState.sourceBitmap, 1 );
				String path = SaveAndShareActivity.savedPicPath;
				Context context = activity;
				try {
					
					// let the media scanner pick up the saved picture
					Uri uri = Uri.parse( "file://" + path );
					context.sendBroadcast( new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri ) );
				}
				catch( Exception ex ) {
					
					DebugLog.logException( ex );
				}
				
				activity.messageToast.showMessage( "图片保存在" + SaveAndShareActivity.savedPicPath, Toast.LENGTH_SHORT );
				activity.saved = true;
				return;
			}
		}
		catch( Exception ex ) {
			
			DebugLog.logException( ex );
		}
		finally {
			
			// Runs on every path, including the early returns, so the busy flag is always cleared.
			activity.saveInProgress = false;
			activity.saved = true;
			SaveAndShareActivity.busy = false;
		}
	}
}
