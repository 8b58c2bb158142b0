/*
 * Shows the Sina activity's preview dialog on click; if previewDialog has not been created yet,
 * the click does nothing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class ShowPopupListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;
	private ShowPopupListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	ShowPopupListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		if (activity.previewDialog != null)
			activity.previewDialog.show();
	}
}
