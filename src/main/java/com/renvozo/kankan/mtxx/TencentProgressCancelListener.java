/*
 * Close button handler for TencentProgressDialog that posts code 4102 to the Tencent activity's
 * handler. It is guarded by isProcessing, the same flag DialogDismissListener uses.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class TencentProgressCancelListener implements
		DialogInterface.OnClickListener {
	final TencentProgressDialog dialog;

	TencentProgressCancelListener(TencentProgressDialog sendProgress) {
		dialog = sendProgress;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (!dialog.activity.isProcessing) {
			dialog.activity.isProcessing = true;
			Message socketMsg = new Message();
			socketMsg.what = 4102;
			dialog.activity.handler.sendMessage(socketMsg);
			dialog.activity.isProcessing = false;
		}
	}
}
