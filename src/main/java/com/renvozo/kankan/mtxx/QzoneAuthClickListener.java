/*
 * Toggles the Qzone login. With no stored token it starts a QzoneLoginTask that opens the web
 * login page. With a token it clears the share text and session and resets the name label and
 * button text.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class QzoneAuthClickListener implements android.view.View.OnClickListener {
	final SysEditActivity activity;

	public final void onClick(View view)
	{
		String name = activity.accountHelper.getToken("Qzone");
		if ((name == null) || (name.equalsIgnoreCase("")))
		{
			(new QzoneLoginTask(activity, activity)).execute();
		} else
		{
			SharePicToQzoneActivity.shareText = "";
			activity.accountHelper.clearShareSession("Qzone");
			activity.qzoneNameView.setText("...");
			activity.qzoneButton.setText("登录");
		}
	}

	QzoneAuthClickListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
