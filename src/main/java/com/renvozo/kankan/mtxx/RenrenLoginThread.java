/*
 * Logs in on a background thread and reports through messages to activity.uploadTask. The
 * constructor runs on the clicking thread and shows a cancelable progress dialog. run() checks the
 * network, logs in, fetches user info, stores the account in AccountPrefs, loads the albums into
 * the static renrenAlbums and the activity's albumNames, and posts a result code. Once the dialog
 * is no longer showing, for example after the user cancels it, results are dropped and no message
 * is posted.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenAccount;
import com.mt.share.album.RenrenApi;

final class RenrenLoginThread extends Thread
{
	final RenrenLoginClickListener listener;
	ProgressDialog progressDialog;
	Message message;

	RenrenLoginThread(RenrenLoginClickListener renrenloginclicklistener)
	{
		super();
		listener = renrenloginclicklistener;
		// The last argument makes the dialog cancelable, and run() treats a dismissed dialog as
		// abandoned.
		progressDialog = ProgressDialog.show(renrenloginclicklistener.activity, "请稍等片刻...", "帐号验证中...", true, true);
	}

	public final void run()
	{
		int i = NetworkUtils.getNetworkType(listener.activity);
		// Any network type other than 1 goes back as 0x1012 with the type in arg1, before any
		// login call.
		if (i != 1)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			message = new Message();
			message.what = 0x1012;
			message.arg1 = i;
			listener.activity.uploadTask.sendMessage(message);
			return;
		} else
		{
			RenrenApi renrenapi = new RenrenApi();
			RenrenAccount renrenaccount = new RenrenAccount();
			renrenaccount.username = listener.account;
			renrenaccount.password = listener.password;
			int j = renrenapi.login(renrenaccount, i);
			// If the dialog was closed during login, nothing is posted at all.
			if (progressDialog != null && progressDialog.isShowing())
			{
				if (j == 1)
				{
					int k = renrenapi.getUserInfo(renrenaccount, i);
					// Checked again because getUserInfo is a second network call during which the
					// dialog may have been closed.
					if (progressDialog == null || !progressDialog.isShowing())
					{
						return;
					}
					if (1 == k)
					{
						new AccountPrefs(listener.activity);
						AccountPrefs.setUser("renren", renrenaccount.username);
						AccountPrefs.setScreenName("renren", renrenaccount.nickname);
						AccountPrefs.setSessionKey("renren", renrenaccount.sessionKey);
						AccountPrefs.setUserId("renren", renrenaccount.userId);
						// getAlbums writes its status into al[0]. Status 1 fills albumNames; a
						// higher status still posts 0x1003 but leaves albumNames as it was; a
						// status below 1 posts 0x1015.
						int al[] = new int[1];
						SharePicToRenrenActivity.renrenAlbums = renrenapi.getAlbums(renrenaccount, al, i);
						if (1 <= al[0])
						{
							if (1 == al[0])
							{
								int l1 = SharePicToRenrenActivity.renrenAlbums.length;
								System.out.println((new StringBuilder("length is")).append(l1).toString());
								listener.activity.albumNames = new String[l1];
								int i2 = 0;
								while (i2 < l1)
								{
									// Names are copied in album order, so a spinner position
									// matches the same index in renrenAlbums.
									listener.activity.albumNames[i2] = SharePicToRenrenActivity.renrenAlbums[i2].name;
									String s6 = (new StringBuilder("st[")).append(i2).append("]").append(listener.activity.albumNames[i2]).toString();
									DebugLog.trace();
									i2++;
								}
							}
							if (progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							message = new Message();
							message.what = 0x1003;
							listener.activity.uploadTask.sendMessage(message);
						} else
						{
							if (progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							message = new Message();
							message.what = 0x1015;
							listener.activity.uploadTask.sendMessage(message);
						}
					} else
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						message = new Message();
						message.what = 0x1015;
						listener.activity.uploadTask.sendMessage(message);
					}
				} else
				if (401 == j)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					// A login result of 401 maps to message 4100.
					message = new Message();
					message.what = 4100;
					listener.activity.uploadTask.sendMessage(message);
				} else
				if (-2 == j)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					// A login result of -2 reuses code 0x1012, with -2 in arg1 in place of a
					// network type.
					message = new Message();
					message.what = 0x1012;
					message.arg1 = -2;
					listener.activity.uploadTask.sendMessage(message);
				} else
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					message = new Message();
					message.what = 0x1015;
					listener.activity.uploadTask.sendMessage(message);
				}
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		}
	}
}
