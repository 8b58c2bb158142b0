/*
 * Toggles the Sina login, keyed by WeiboShare.prefName. With no token it starts a SinaLoginTask
 * that opens the web login. With a token it clears the share text and stored account and resets
 * the name label and button. Any exception is only logged.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

import com.mt.share.weibo.WeiboShare;

final class SinaAuthClickListener implements android.view.View.OnClickListener {
	final SysEditActivity activity;

	public final void onClick(View view)
	{
		try
		{
			String name = activity.accountHelper.getToken(WeiboShare.prefName);
			if ((name == null) || (name.equalsIgnoreCase("")))
			{
				(new SinaLoginTask(activity, activity)).execute();
			} else
			{
				SharePicToSinaActivity.shareText = "";
				activity.accountHelper.clearShareAccount(WeiboShare.prefName);
				activity.sinaNameView.setText("...");
				activity.sinaButton.setText("登录");
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	SinaAuthClickListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
