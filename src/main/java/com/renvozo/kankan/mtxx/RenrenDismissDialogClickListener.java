/*
 * View click listener that closes the activity's previewDialog if it is showing.
 * RenrenShowDialogClickListener opens the same dialog.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class RenrenDismissDialogClickListener
	implements View.OnClickListener
{
	final SharePicToRenrenActivity activity;

	private RenrenDismissDialogClickListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	RenrenDismissDialogClickListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(View view)
	{
		if (activity.previewDialog.isShowing())
		{
			activity.previewDialog.dismiss();
		}
	}
}
