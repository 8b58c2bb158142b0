/*
 * Login button listener. It reads the trimmed account and password into its own fields. When both
 * are non-empty it starts a RenrenLoginThread, which reads them back through this listener;
 * otherwise it posts 4101 to the activity's uploadTask handler.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class RenrenLoginClickListener
	implements View.OnClickListener
{
	final SharePicToRenrenActivity activity;
	/**
	 * These are set on each click and read later by the thread, so a new click overwrites them
	 * even if an earlier thread is still running.
	 */
	String account;
	String password;

	private RenrenLoginClickListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	RenrenLoginClickListener(SharePicToRenrenActivity ua, byte unused) {
		this(ua);
	}

	public final void onClick(View view)
	{
		try
		{
			if (!activity.isProcessing)
			{
				activity.isProcessing = true;
				account = activity.usernameInput.getText().toString().trim();
				password = activity.passwordInput.getText().toString().trim();
				if (account != null && !account.equalsIgnoreCase("") && password != null && !password.equalsIgnoreCase(""))
				{
					Thread thread = new RenrenLoginThread(this);
					thread.start();
					// The flag clears as soon as the thread starts, not when the login ends.
					activity.isProcessing = false;
				} else
				{
					Message message = new Message();
					message.what = 4101;
					activity.uploadTask.sendMessage(message);
					activity.isProcessing = false;
				}
			}
		}
		catch (Exception exception)
		{
			DebugLog.logException(exception);
		}
	}
}
