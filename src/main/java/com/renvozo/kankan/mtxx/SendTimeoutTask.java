/*
 * Timer task scheduled by SendProgressDialog; on the timer thread it posts message code 4103 to
 * the Sina activity's messageHandler.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

import java.util.TimerTask;

final class SendTimeoutTask extends TimerTask {
	final SendProgressDialog dialog;

	SendTimeoutTask(SendProgressDialog sendProgress) {
		dialog = sendProgress;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 4103;
		dialog.activity.messageHandler.sendMessage(message);
	}
}
