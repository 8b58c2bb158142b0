/*
 * Builds the freeform puzzle's result bitmap on a worker thread and hands it to the save-and-share
 * screen. The constructor shows a modal progress dialog at once, so the task is created on the UI
 * thread and only run elsewhere. run replaces ShareState.sourceBitmap, empties the share lists and
 * starts SaveAndShareActivity through the parent activity with request code 121. The finally block
 * dismisses the dialog and clears activity.saving, the flag FreedomStartListener sets to block a
 * second save.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mt.mtxx.image.BitmapUtils;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;

final class FreedomSaveTask implements Runnable {
	final FreedomActivity activity;
	ProgressDialog progressDialog;

	FreedomSaveTask(FreedomActivity appThis) {
		this.activity = appThis;
		this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...",
				"正在处理中", true);
	}

	public final void run() {
		try {
			if (PuzzleState.picPaths.size() > 0) {
				// The previous shared bitmap is recycled before it is replaced, so its memory is
				// released.
				BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
				DebugLog.traceEnd();

				ShareState.sourceBitmap = activity.freedomView.puzzleEngine.saveResultBitmap();

				// A fresh result is shared alone, so the share lists of the last pictures are
				// dropped.
				if (!ShareState.shareUris.isEmpty()
						|| !ShareState.sharePaths.isEmpty())
				{
					ShareState.shareUris.clear();
					ShareState.sharePaths.clear();
				}

				// If no bitmap is produced, nothing is started, but finally still resets the
				// saving flag.
				if (ShareState.sourceBitmap != null) {
					Intent intent = new Intent();
					intent.setClass(activity, SaveAndShareActivity.class);
					ShareState.pendingList.add(activity);
					Bundle bunde = new Bundle();
					bunde.putInt("PicOperateType", 2);
					intent.putExtras(bunde);
					activity.getParent().startActivityForResult(intent, 121);
				}
			}
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			activity.saving = false;
		}
	}
}
