/*
 * Switches the Sina share screen between the soft keyboard and the emoji grid, using the
 * activity's panelState to track which one is visible. inputMethodManager must already be set
 * before the first click.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class SoftInputToggleListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;

	private SoftInputToggleListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	SoftInputToggleListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		// 0: soft keyboard shown, 1: emoji grid shown
		if (activity.panelState == 0) {
			activity.inputMethodManager.hideSoftInputFromWindow(
					activity.contentEdit.getWindowToken(), 0);
			activity.emojiGrid.setVisibility(View.VISIBLE);
			activity.panelState = 1;
		} else {
			// The second argument is the hide flag HIDE_IMPLICIT_ONLY. The grid becomes INVISIBLE
			// rather than GONE, so it keeps its layout space.
			activity.inputMethodManager.toggleSoftInput(0, 1);
			activity.emojiGrid.setVisibility(View.INVISIBLE);
			activity.panelState = 0;
		}
	}
}
