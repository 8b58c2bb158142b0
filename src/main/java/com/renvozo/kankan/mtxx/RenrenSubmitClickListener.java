/*
 * Submit button listener with the same effect as RenrenSendClickListener. Unless isProcessing is
 * set, it posts message 4098 to uploadTask and clears the flag right after queuing.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class RenrenSubmitClickListener
	implements View.OnClickListener
{
	final SharePicToRenrenActivity activity;

	private RenrenSubmitClickListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	RenrenSubmitClickListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(View view)
	{
		try
		{
			if (!activity.isProcessing)
			{
				// The flag guards only the queuing step, not the work the handler does for 4098.
				activity.isProcessing = true;
				Message message = new Message();
				message.what = 4098;
				activity.uploadTask.sendMessage(message);
				activity.isProcessing = false;
			}
		}
		catch (Exception exception)
		{
			DebugLog.logException(exception);
		}
	}
}
