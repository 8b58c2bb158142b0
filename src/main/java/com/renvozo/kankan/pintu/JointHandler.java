/*
 * Applies, on the thread that created it, the UI changes the joint tasks request by message.
 * Message 1 copies PuzzleState.picPaths into jointPicPaths, installs a fresh PicListAdapter and
 * restores the scroll position. Message 2 detaches the adapter, which the rebuild and reload tasks
 * wait for.
 */
package com.renvozo.kankan.pintu;

import android.os.Handler;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;

import java.util.Vector;

final class JointHandler extends Handler {
	final JointActivity activity;

	JointHandler(JointActivity appThis) {
		activity = appThis;
	}

	@Override
	public final void handleMessage(Message msg) {

		if (msg.what == 1) {
			JointActivity.jointPicPaths = (Vector<String>) PuzzleState.picPaths
					.clone();
			activity.gridView.setAdapter(new PicListAdapter(activity, activity,
					(byte) 0)); // 初始化列表页适配器

			// An index larger than the list size falls back to the first item.
			if (JointActivity.index <= PuzzleState.picPaths.size()) {
				activity.gridView.setSelection(JointActivity.index);
			} else {
				activity.gridView.setSelection(0);
			}
		}

		if (msg.what == 2) {
			activity.gridView.setAdapter(null);
			System.gc();
			DebugLog.traceEnd();
		}

		super.handleMessage(msg);
	}
}
