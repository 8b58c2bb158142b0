/*
 * Inserts an empty hashtag pair "##" at the cursor of the Sina share text box and then places the
 * cursor between the two marks.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class HashtagInsertListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;
	private HashtagInsertListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	HashtagInsertListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		// 获取光标的位置

		if (((activity.contentEdit.getSelectionStart() - 1) > -2)
				&& ((activity.contentEdit.getSelectionStart() - 1) < 140)) {
			// Runs only when the cursor start lies from -1 through 140.
			activity.contentEdit.getEditableText().insert(
					activity.contentEdit.getSelectionStart(), "##");

			if ((activity.contentEdit.getSelectionStart() - 1) == -1) {
				// A start of 0 after the insert moves the cursor to position 139.
				activity.contentEdit.setSelection(139);
			} else {
				// With the cursor after the inserted marks, stepping back one leaves it between
				// them; a cursor at 5 becomes 7 after the insert, then 6.
				activity.contentEdit
						.setSelection(activity.contentEdit.getSelectionStart() - 1);
			}
		}
	}
}
