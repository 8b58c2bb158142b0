/*
 * Spinner dialog for a Tencent share. The constructor configures and shows it, wires the close
 * button to TencentProgressCancelListener, and replaces the activity's timer with one that fires
 * TencentTimeoutTask after 300000 ms. A failure during setup is printed, and the steps after it
 * are skipped.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;

final class TencentProgressDialog extends ProgressDialog {
	final SharePicToTencentActivity activity;

	public TencentProgressDialog(SharePicToTencentActivity sharePicActivity,
			Context context) {
		super(context);
		activity = sharePicActivity;
		try {
			super.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			super.setTitle("分享图片");
			super
					.setIcon(null);
			super.setMessage("正在发送，请稍等....");
			super.setIndeterminate(false);
			// Not dismissable by back, so the close button is the user's exit.
			super.setCancelable(false);

			super
					.setButton("关闭", new TencentProgressCancelListener(this));
			super.show();

			activity.timer = null;
			System.gc();
			activity.timer = new Timer();
			TencentTimeoutTask task = new TencentTimeoutTask(this);
			activity.timer.schedule(task, 300000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
