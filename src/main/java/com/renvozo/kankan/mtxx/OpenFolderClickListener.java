/*
 * Opens ChooseFolderActivity at the current save path so the user can pick another one. It uses
 * request code 281 and turns the new-folder flag off.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.view.View;

import com.renvozo.kankan.tools.StorageUtils;

final class OpenFolderClickListener implements android.view.View.OnClickListener {
	final SysEditActivity activity;

	public final void onClick(View view)
	{
		String tag = ChooseFolderActivity.TAG;
		String message = (new StringBuilder("SysEditActivity->")).append("before startActivity,read from preferences curPath=").append(activity.savePath).toString();
		DebugLog.trace();
		Intent intent = new Intent(activity, ChooseFolderActivity.class);
		// The mnt prefix is stripped here. The chooser's choose button adds it back when it builds
		// the path it returns.
		String savePath = StorageUtils.stripMntPrefix(activity.savePath);
		intent.putExtra("curPath", savePath);
		intent.putExtra("isNewfolder", false);
		activity.startActivityForResult(intent, 281);
	}

	OpenFolderClickListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
