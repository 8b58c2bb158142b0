/*
 * Spinner dialog for a Sina share. The constructor configures and shows it, wires its close button
 * to ProgressCancelListener2, and replaces the activity's timer with one that runs SendTimeoutTask
 * after 300000 ms, which is five minutes.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;

final class SendProgressDialog extends ProgressDialog {
	final SharePicToSinaActivity activity;

	public SendProgressDialog(SharePicToSinaActivity sharePicActivity,
			Context context) {
		super(context);
		activity = sharePicActivity;
		try {
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
			setTitle("分享图片");
			setIcon(null);
			setMessage("正在发送，请稍等....");
			setIndeterminate(false);
			// Back and outside touches cannot dismiss it, so the close button is the user's way
			// out.
			setCancelable(false);
			setButton("关闭", new ProgressCancelListener2(this));
			show();

			activity.timer = null;
			System.gc();
			activity.timer = new Timer();
			SendTimeoutTask task = new SendTimeoutTask(this);
			activity.timer.schedule(task, 300000L);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
