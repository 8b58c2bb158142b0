package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

import java.util.ArrayList;

final class FreedomStyleSwitcher implements Runnable {
	ProgressDialog progressDialog;
	final FreedomSwitchCallback callback;
	
	FreedomStyleSwitcher(FreedomSwitchCallback switchCallback){
		callback = switchCallback;
		this.progressDialog = ProgressDialog.show(callback.activity, "请稍等片刻...", "版式切换中", true);
	}
	
	public final void run() {
		try {
			callback.activity.bWaiting = true;

			int size = PuzzleState.picPaths.size();
			// Style arrays are picked by picture count, with index size minus 2, so the list
			// starts at two pictures; styleSize is the last index, as in StyleNextTask.
			int styleSize = ((String[]) callback.activity.formatList.get(size - 2)).length - 1;


			String debugInfo = "size =" + size + "styleSize=" + styleSize;
			DebugLog.trace();
			// This check comes after the lookup above, so a single picture makes index -1 throw
			// there and lands in the catch.
			if (size >= 2) {
				String pathName;

				// Cycles the style index, e.g. styleSize 3 gives 0, 1, 2, 3, 0; the stored index is
				// persisted so it survives a restart.
				FreedomActivity.styleId = ++FreedomActivity.styleId % (styleSize + 1);
				ArrayList list = callback.activity.formatList;
				pathName = ((String[]) list.get(size - 2))[FreedomActivity.styleId];
				callback.activity.pathName = pathName;
				ExceptionPrefs.saveInt("mStyleId", FreedomActivity.styleId);

				// 打开图像
				callback.activity.freedomView.loadImage(pathName);
				Message msg = new Message();
				msg.what = 1;
				// Message 1 tells the activity's handler to refresh the UI, since views must not
				// be touched from this worker thread.
				callback.activity.handler.sendMessage(msg);
			}
		} catch (java.lang.Exception e) {
			DebugLog.logException(e);
		} finally {
			// Always releases the dialog and the busy flag, even when loading fails, so shaking
			// works again.
			this.progressDialog.dismiss();
			callback.activity.bWaiting = false;
		}
	}
}
