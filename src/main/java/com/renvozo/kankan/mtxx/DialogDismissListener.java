/*
 * Closes a dialog when its button is clicked, for the Tencent share activity. The activity's
 * isProcessing flag guards the close, so a click that arrives while the flag is held is ignored.
 * Any exception is printed instead of propagating.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	private final SharePicToTencentActivity activity;

	private DialogDismissListener(final SharePicToTencentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Package-visible constructor whose byte argument is ignored; it only delegates to the private
	 * one.
	 */
	DialogDismissListener(final SharePicToTencentActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		try {
			if (!activity.isProcessing) {
				activity.isProcessing = true;
				dialog.dismiss();
				activity.isProcessing = false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}
}
