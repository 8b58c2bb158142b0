/*
 * Send button listener that starts the upload through activity.startUpload(). The click is ignored
 * while the activity's isProcessing flag is set.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class QzoneSendClickListener implements View.OnClickListener {
	final SharePicToQzoneActivity activity;

	private QzoneSendClickListener(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneSendClickListener(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClick(View v) {
		try {
			if (!activity.isProcessing) {
				// The flag stays set only until startUpload returns.
				activity.isProcessing = true;
				activity.startUpload();
				activity.isProcessing = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
