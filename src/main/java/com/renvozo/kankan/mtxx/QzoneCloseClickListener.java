/*
 * Dialog button listener. Unless the activity's isProcessing flag is set, it posts message 0x1002
 * to the activity's uiHandler. QzoneShareHandler answers that message by saving the share text and
 * finishing the activity with result 911.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class QzoneCloseClickListener implements DialogInterface.OnClickListener {
	final SharePicToQzoneActivity activity;

	private QzoneCloseClickListener(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneCloseClickListener(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			if (!activity.isProcessing) {
				activity.isProcessing = true;
				Message message = new Message();
				message.what = 0x1002;
				activity.uiHandler.sendMessage(message);
				activity.isProcessing = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
