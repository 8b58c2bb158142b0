/*
 * Performs the same detach, wait, relayout and reattach sequence as the rebuild task. The grid
 * adapter is removed through message 2 and polled for every 100 ms before the renderer is resized
 * and the views and pieces are redone. Message 1 then restores the list.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

final class JointReloadTask implements Runnable {
	final JointActivity activity;
	ProgressDialog progressDialog;

	JointReloadTask(JointActivity appThis) {
		this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...",
				"正在加载图片", true);
	}

	public final void run() {
		try {
			// markStartTime here and checkStartTime at the end time the whole reload, including
			// the wait for the adapter to clear.
			DebugLog.markStartTime();

			Message msg = new Message();
			msg.what = 2;
			activity.handler.sendMessage(msg);
			System.gc();

			// 等待列表适配器被清空
			while (activity.gridView.getAdapter() != null) {
				Thread.sleep(100);
			}
			DebugLog.traceEnd();
			// The second argument is displayHeight offset by 100.
			activity.jointRenderer.setSize(ShareState.displayWidth,
					ShareState.displayHeight - 100);
			activity.updateJointView();
			activity.jointRenderer.layoutPieces();
			activity.updateStyleView();

			msg = new Message();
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
