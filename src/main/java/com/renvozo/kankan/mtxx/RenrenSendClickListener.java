/*
 * Send button listener that posts message 4098 to the activity's uploadTask handler. The click is
 * skipped while isProcessing is set. RenrenSubmitClickListener posts the same code.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class RenrenSendClickListener
	implements View.OnClickListener
{
	final SharePicToRenrenActivity activity;

	private RenrenSendClickListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	RenrenSendClickListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(View view)
	{
		try
		{
			if (!activity.isProcessing)
			{
				activity.isProcessing = true;
				Message message = new Message();
				message.what = 4098;
				activity.uploadTask.sendMessage(message);
				// The flag is held only while the message is queued, since the handler processes
				// it later.
				activity.isProcessing = false;
			}
		}
		catch (Exception exception)
		{
			DebugLog.logException(exception);
		}
	}
}
