/*
 * Starts a Sina share when the send view is clicked, calling startShare only while isBusy is
 * clear. If startShare throws, the exception is logged and isBusy stays true.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;

	private SendClickListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	SendClickListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		try {
			if (!activity.isBusy) {
				activity.isBusy = true;
				activity.startShare();
				activity.isBusy = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
