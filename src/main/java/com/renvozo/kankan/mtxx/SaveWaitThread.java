/*
 * Blocks a background thread until SaveAndShareActivity.saved becomes true, polling every 300 ms,
 * and dismisses the dialog shown at construction whether the wait ends normally or by exception.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;

final class SaveWaitThread extends Thread{
	final SaveAndShareActivity activity;
	ProgressDialog progressDialog;

	SaveWaitThread(SaveAndShareActivity view)
	{
		activity = view;
		progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "处理中...",
				true);
	}
	
	@Override
	public void run() {
		try {
			// 等待保存完毕
			while(!activity.saved)
			{
				sleep(300);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		finally
		{
			progressDialog.dismiss();
		}
	}

}
