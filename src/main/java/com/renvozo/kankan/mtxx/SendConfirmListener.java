/*
 * Dialog button handler for the Sina activity that posts message code 4098 to its messageHandler,
 * the same code RetryClickListener posts to the Tencent activity.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class SendConfirmListener implements DialogInterface.OnClickListener {
	final SharePicToSinaActivity activity;

	private SendConfirmListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	SendConfirmListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		try {
			// isBusy is held only across the post; if posting throws, the exception is logged and
			// the flag stays set, so later clicks are ignored.
			if (!activity.isBusy) {
				activity.isBusy = true;
				Message progressMessage = new Message();
				progressMessage.what = 4098;
				activity.messageHandler.sendMessage(progressMessage);
				activity.isBusy = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
