/*
 * View click listener that shows the activity's previewDialog, which
 * RenrenDismissDialogClickListener closes.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class RenrenShowDialogClickListener
	implements View.OnClickListener
{
	final SharePicToRenrenActivity activity;

	private RenrenShowDialogClickListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	RenrenShowDialogClickListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(View view)
	{
		activity.previewDialog.show();
	}
}
