/*
 * Closes the Sina activity's preview dialog on a view click; the isShowing check makes a click on
 * an already hidden dialog do nothing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class DismissPopupListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;
	private DismissPopupListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	DismissPopupListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		if (activity.previewDialog.isShowing()) {
			activity.previewDialog.dismiss();
		}
	}
}
