/*
 * Rebuilds the joint layout off the UI thread in two handler rounds. First it sends message 2 so
 * JointHandler detaches the grid adapter, and polls every 100 ms until getAdapter returns null.
 * Then it resizes the renderer, updates the joint and style views and lays out the pieces. Last,
 * message 1 reattaches a fresh adapter.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

final class JointRebuildTask implements Runnable {
	final JointActivity activity;
	ProgressDialog progressDialog;

	JointRebuildTask(JointActivity appThis) {
		this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...",
				"正在加载图片", true);
	}

	public final void run() {
		try {
			Message msg = new Message();
			msg.what = 2;
			activity.handler.sendMessage(msg);
			System.gc();

			// 等待列表适配器被清空
			while (activity.gridView.getAdapter() != null) {
				Thread.sleep(100);
			}
			DebugLog.traceEnd();
			
			activity.jointRenderer.setSize(ShareState.displayWidth,
					ShareState.displayHeight - 100);
			activity.updateJointView();
			DebugLog.traceEnd();
			activity.jointRenderer.layoutPieces();
			activity.updateStyleView();
			DebugLog.traceEnd();

			msg = new Message();
			msg.what = 1;
			activity.handler.sendMessage(msg);
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			this.progressDialog.dismiss();
		}
	}
}
