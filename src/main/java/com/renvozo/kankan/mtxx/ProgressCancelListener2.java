/*
 * Handles the close button of SendProgressDialog by posting message code 4102 to the Sina
 * activity's messageHandler. The click is skipped while the activity's isBusy flag is set.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class ProgressCancelListener2 implements DialogInterface.OnClickListener {
	final SendProgressDialog dialog;

	ProgressCancelListener2(SendProgressDialog sendProgress) {
		dialog = sendProgress;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (!dialog.activity.isBusy) {
			dialog.activity.isBusy = true;
			Message socketMsg = new Message();
			socketMsg.what = 4102;
			dialog.activity.messageHandler.sendMessage(socketMsg);
			// The flag is cleared right after the post, so it is held only for the post itself.
			dialog.activity.isBusy = false;
		}
	}
}
