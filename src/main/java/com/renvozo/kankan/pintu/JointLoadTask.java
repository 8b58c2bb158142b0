/*
 * Lays out the joint picture on a worker thread while a progress dialog shows. It sizes the
 * renderer to the display width and to the display height less 100, then updates the joint and
 * style views and lays out the pieces. Finally it sends message 1 so JointHandler refreshes the
 * list on the UI thread. The dialog is dismissed even when an exception is logged.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

final class JointLoadTask implements Runnable {
	final JointActivity activity;
	ProgressDialog progressDialog;

	JointLoadTask(JointActivity appThis) {
	    this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在加载图片", true);
	}

	public final void run() {
		try {
			DebugLog.markStartTime();
			activity.jointRenderer.setSize(ShareState.displayWidth, ShareState.displayHeight - 100);
			activity.updateJointView();
			activity.jointRenderer.layoutPieces();
			activity.updateStyleView();
			Message msg = new Message();
			msg.what = 1;
			activity.handler.sendMessage(msg);

			DebugLog.checkStartTime();
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			this.progressDialog.dismiss();
		}
	}
}
