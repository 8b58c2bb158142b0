/*
 * Reads the typed username and password and stores them on the activity for AccountLoginThread. If
 * either is empty it posts message 264 to the activity's handler; otherwise it starts the thread
 * that checks them.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class AccountLoginClickListener implements android.view.View.OnClickListener {
	final SysEditActivity activity;

	public final void onClick(View view)
	{
		try
		{
			// These are kept on the activity because AccountLoginThread reads them from there, not
			// from the fields.
			activity.pendingUsername = activity.nameEdit.getText().toString();
			activity.pendingPassword = activity.pwdEdit.getText().toString();
			if (activity.pendingUsername == null || activity.pendingUsername.equalsIgnoreCase("") || activity.pendingPassword == null || activity.pendingPassword.equalsIgnoreCase("")) {
				SysEditActivity.pendingMessage = new Message();
				SysEditActivity.pendingMessage.what = 264;
				activity.handler.sendMessage(SysEditActivity.pendingMessage);
			} else{
				(new AccountLoginThread(this)).start();
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	AccountLoginClickListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
