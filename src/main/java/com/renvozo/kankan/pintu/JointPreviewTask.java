/*
 * Performs the same layout steps as the load task for a preview, without timing. Message 1 makes
 * JointHandler rebuild the grid. After that, the current picture list is recorded so later code
 * can compare it.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

import java.util.Vector;

final class JointPreviewTask implements Runnable {
	final JointActivity activity;
	ProgressDialog progressDialog;

	JointPreviewTask(JointActivity appThis) {
	    this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在加载图片", true);
	}

	public final void run() {
		try {
			activity.jointRenderer.setSize(ShareState.displayWidth, ShareState.displayHeight - 100);
			String debugInfo = "pathFrame =" + activity.texturePath + "pathTexture="
					+ activity.framePath + "styleID=" +  JointActivity.styleId;
			DebugLog.trace();
			activity.updateJointView();
			activity.jointRenderer.layoutPieces();
			activity.updateStyleView();
			Message msg = new Message();
			msg.what = 1;
			activity.handler.sendMessage(msg);

			JointActivity.lastPicPaths.clear();
			// lastPicPaths becomes a separate copy, so later edits to PuzzleState.picPaths do not
			// change it; the copy is taken only after the refresh message is sent.
			JointActivity.lastPicPaths = (Vector<String>) PuzzleState.picPaths.clone();
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			this.progressDialog.dismiss();
		}
	}
}
