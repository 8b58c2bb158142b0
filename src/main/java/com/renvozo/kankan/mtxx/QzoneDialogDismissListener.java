/*
 * Dialog button listener that only dismisses the clicked dialog. The click is skipped while the
 * activity's isProcessing flag is set.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;

final class QzoneDialogDismissListener implements
		android.content.DialogInterface.OnClickListener {
	final SharePicToQzoneActivity activity;

	private QzoneDialogDismissListener(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneDialogDismissListener(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			// The flag is shared with the activity's other listeners, so a click is ignored while
			// one of them holds it.
			if (!activity.isProcessing) {
				activity.isProcessing = true;
				dialog.dismiss();
				activity.isProcessing = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
