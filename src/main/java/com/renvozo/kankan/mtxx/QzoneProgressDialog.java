/*
 * Progress dialog shown while QzoneShareTask uploads. Its constructor styles the dialog, shows it
 * and arms a timeout timer on the activity.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

final class QzoneProgressDialog extends ProgressDialog {

	final SharePicToQzoneActivity activity;

	public QzoneProgressDialog(SharePicToQzoneActivity activity, Context c) {
		super(c);
		this.activity = activity;
		try {
			this.setTitle("分享图片");
			this.setIcon(null);
			// With several shared paths the dialog uses a horizontal bar, which QzoneShareTask
			// advances once per file. A single path gets a spinner with a message.
			if (ShareState.sharePaths.size() > 1) {
				this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			} else {
				this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.setMessage("正在发送，请稍等....");
				this.setIndeterminate(false);
			}
			// It is not cancelable, so the back key cannot close it and the button is the way out.
			this.setCancelable(false);
			this.setButton("后台继续上传",
					new QzoneProgressCancelListener(this));
			this.show();
			// A timer left from an earlier upload is cancelled first, so only one timeout is
			// pending. 300000 ms is five minutes, after which QzoneShareTimeoutTask posts 0x1007.
			if (activity.timer != null)
				activity.timer.cancel();
			activity.timer = null;
			System.gc();
			activity.timer = new Timer();
			TimerTask timertask = new QzoneShareTimeoutTask(this);
			activity.timer.schedule(timertask, 300000L);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
