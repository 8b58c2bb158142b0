/*
 * Click handler that dismisses the Tencent activity's picture dialog, doing nothing if that dialog
 * is not currently showing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class DismissPopupListenerTencent implements View.OnClickListener {
	final SharePicToTencentActivity activity;

	DismissPopupListenerTencent(SharePicToTencentActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.picDialog.isShowing()) {
			activity.picDialog.dismiss();
		}
	}
}
