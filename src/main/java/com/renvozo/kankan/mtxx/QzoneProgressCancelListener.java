/*
 * Handles the progress dialog's only button. It posts 0x1006, which makes QzoneShareHandler
 * dismiss the dialog and cancel the timeout timer, then finishes the activity with RESULT_OK
 * without cancelling the upload task.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

final class QzoneProgressCancelListener implements DialogInterface.OnClickListener {

	final QzoneProgressDialog progressDialogHolder;

	QzoneProgressCancelListener(QzoneProgressDialog progressDialog) {
		progressDialogHolder = progressDialog;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (!progressDialogHolder.activity.isProcessing) {
			progressDialogHolder.activity.isProcessing = true;
			// sendMessage only queues the message, so the dismissal runs after this click has
			// already asked the activity to finish.
			Message message = new Message();
			message.what = 0x1006;
			progressDialogHolder.activity.uiHandler.sendMessage(message);
			progressDialogHolder.activity.isProcessing = false;
			Intent intent = new Intent();
			progressDialogHolder.activity.setResult(Activity.RESULT_OK, intent);
			progressDialogHolder.activity.finish();
		}
	}
}
