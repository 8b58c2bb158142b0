/*
 * Dialog button listener for SharePicToRenrenActivity that dismisses the clicked dialog. The click
 * is ignored while the activity's isProcessing flag is set.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;

final class RenrenDialogDismissListener
	implements DialogInterface.OnClickListener
{
	final SharePicToRenrenActivity activity;

	private RenrenDialogDismissListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	RenrenDialogDismissListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		try
		{
			if (!activity.isProcessing)
			{
				activity.isProcessing = true;
				dialoginterface.dismiss();
				activity.isProcessing = false;
			}
		}
		catch (Exception exception)
		{
			DebugLog.logException(exception);
		}
	}
}
