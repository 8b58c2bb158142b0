/*
 * Timer task scheduled by TencentProgressDialog that, after 300000 ms, posts message code 4103 to
 * the Tencent activity's handler from the timer thread.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

import java.util.TimerTask;

final class TencentTimeoutTask extends TimerTask {
	final TencentProgressDialog dialog;

	TencentTimeoutTask(TencentProgressDialog sendProgress) {
		dialog = sendProgress;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 4103;
		dialog.activity.handler.sendMessage(message);
	}
}
