/*
 * Dialog button handler for the Tencent share activity that posts message code 4098 to its
 * handler. It takes no busy flag, so each click posts its own message.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final SharePicToTencentActivity activity;

	RetryClickListener(SharePicToTencentActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		Message progressMessage = new Message();
		progressMessage.what = 4098;
		activity.handler.sendMessage(progressMessage);
	}
}
