/*
 * Timer task scheduled by QzoneProgressDialog. When it fires on the timer thread it posts 0x1007
 * to the activity's uiHandler, which cancels the upload.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

import java.util.TimerTask;

final class QzoneShareTimeoutTask extends TimerTask {

	final QzoneProgressDialog progressDialogHolder;

	QzoneShareTimeoutTask(QzoneProgressDialog progressDialog) {
		super();
		progressDialogHolder = progressDialog;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 0x1007;
		progressDialogHolder.activity.uiHandler.sendMessage(message);
	}
}
