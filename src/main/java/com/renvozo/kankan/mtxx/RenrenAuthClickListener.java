/*
 * Toggles the Renren login. With no saved user it opens the in-app login form with the keyboard up
 * and the fields cleared. With a saved user it clears the shared share text and album choice, the
 * form fields and the stored account, and resets the label and button.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class RenrenAuthClickListener implements android.view.View.OnClickListener {
	final SysEditActivity activity;

	public final void onClick(View view)
	{
		activity.renrenUser = activity.accountHelper.getUser("renren");
		if ((activity.renrenUser == null) || (activity.renrenUser.equalsIgnoreCase("")))
		{
			activity.inputMethodManager.toggleSoftInput(0, 1);
			// The clearing is posted to the handler, so it runs after this click handler returns.
			activity.handler.post(new ClearFieldsRunnable(this));
			activity.detailLayout.setVisibility(View.VISIBLE);
			activity.mainLayout.setVisibility(View.INVISIBLE);
		} else
		{
			SharePicToRenrenActivity.shareText = "";
			SharePicToRenrenActivity.selectedAlbumIndex = -1;
			activity.nameEdit.setText("");
			activity.pwdEdit.setText("");
			activity.accountHelper.clearAccount("renren");
			activity.renrenNameView.setText("...");
			activity.renrenButton.setText("登录");
		}
	}

	RenrenAuthClickListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
