/*
 * Recomputes the joint layout on a worker thread without detaching the list first. It sizes the
 * renderer, updates the joint and style views, lays out the pieces and sends message 1 so
 * JointHandler rebuilds the grid. It then records PuzzleState.picPaths into lastPicPaths. The
 * progress dialog appears in the constructor and is dismissed in finally.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

import java.util.Vector;

final class JointUpdateTask implements Runnable {
	final JointActivity activity;
	ProgressDialog progressDialog;

	JointUpdateTask(JointActivity appThis) {
		this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...",
				"正在加载图片", true);
	}

	public final void run() {
		try {
			activity.jointRenderer.setSize(ShareState.displayWidth,
					ShareState.displayHeight - 100);
			activity.updateJointView();
			activity.jointRenderer.layoutPieces();
			activity.updateStyleView();

			Message msg = new Message();
			msg.what = 1;
			activity.handler.sendMessage(msg);

			JointActivity.lastPicPaths.clear();
			JointActivity.lastPicPaths = (Vector<String>) PuzzleState.picPaths
					.clone();
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			this.progressDialog.dismiss();
		}
	}
}
