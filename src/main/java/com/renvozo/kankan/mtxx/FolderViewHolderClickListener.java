/*
 * Handles the two buttons of a folder row, telling them apart by view id. The choose button builds
 * the chosen path from the activity's currentPath, with the mnt prefix added, plus selectedName.
 * For a copy or cut it stores that path under the "newfolderpath" preference and returns RESULT_OK
 * with the source file and both flags. Otherwise it stores the path as "savePath" and returns
 * result code 4096. In both cases the activity then finishes. The enter button loads the folder of
 * the holder's row into the same activity.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.R;
import com.renvozo.kankan.tools.StorageUtils;

public final class FolderViewHolderClickListener implements android.view.View.OnClickListener {
	final FolderViewHolder holder;

	public final void onClick(View view)
	{
		try{
			int i = view.getId();
			String tag = ChooseFolderActivity.TAG;
			String message = (new StringBuilder("OnClickListenerViewHolder->viewId=")).append(i).toString();
			DebugLog.trace();
			switch (i)
			{
			case R.id.chooseBtn:
				tag = ChooseFolderActivity.TAG;
				String s = (new StringBuilder("mOpenedFolder=")).append(holder.activity.selectedName).toString();
				DebugLog.trace();
				String basePath = StorageUtils.addMntPrefix(holder.activity.currentPath);
				// With selectedName "DCIM", curPath is basePath + "DCIM/" and s1 below is basePath
				// + "DCIM" without the slash. With no row open, both equal basePath.
				String curPath = (new StringBuilder(String.valueOf(basePath))).append(holder.activity.selectedName == null ? "" : (new StringBuilder(String.valueOf(holder.activity.selectedName))).append("/").toString()).toString();
				String s1 = (new StringBuilder(String.valueOf(basePath))).append(holder.activity.selectedName == null ? "" : holder.activity.selectedName).toString();
				// Copy and cut store s1, which has no trailing slash, in preferences, but pass
				// curPath, which has the slash, in the intent.
				if (holder.activity.isCopy || holder.activity.isCut){
					SharedPreferences sharedPreferences = holder.activity.getSharedPreferences("newfolderpath", Context.MODE_PRIVATE);
					if (sharedPreferences.getString("newfolderpath", null) == null)
						sharedPreferences.edit().putString("newfolderpath", s1).commit();
					else{
						sharedPreferences.edit().remove("newfolderpath");
						sharedPreferences.edit().putString("newfolderpath", s1).commit();
					}
					Intent intent1 = new Intent(holder.activity, SysEditActivity.class);
					intent1.putExtra("copyPath", curPath);
					intent1.putExtra("isCopy", holder.activity.isCopy);
					intent1.putExtra("isCut", holder.activity.isCut);
					intent1.putExtra("srcFile", holder.activity.srcFile);
					// The save-path branch returns result code 4096 instead.
					holder.activity.setResult(Activity.RESULT_OK, intent1);
				} else{
					// The toast shows the path without the added prefix, while the preference and
					// the intent get curPath with it.
					String s2 = (new StringBuilder(String.valueOf(holder.activity.currentPath))).append(holder.activity.selectedName == null ? "" : (new StringBuilder(String.valueOf(holder.activity.selectedName))).append("/").toString()).toString();
					Toast.makeText(holder.activity, (new StringBuilder("保存路径：")).append(s2).toString(), Toast.LENGTH_SHORT).show();
					SharedPreferences sharedPreferences = holder.activity.getSharedPreferences("set", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("savePath", curPath);
					editor.commit();
					Intent intent1 = new Intent(holder.activity, SysEditActivity.class);
					intent1.putExtra("savePath", curPath);
					holder.activity.setResult(4096, intent1);

				}

				// Finishing delivers the result set above to the activity that started this one
				// for a result.
				holder.activity.finish();
				break;

			case R.id.enter_this_folder:
				// This uses the holder's own row position rather than selectedName.
				String currentPath = (new StringBuilder(String.valueOf(holder.activity.currentPath))).append(holder.activity.entries[holder.position]).append("/").toString();
				tag = ChooseFolderActivity.TAG;
				message = (new StringBuilder( "new path=" )).append(currentPath).toString();
				DebugLog.trace();
				holder.activity.loadFolder(currentPath);
				break;

			}
		}
		catch(Exception e)
		{
			// If anything throws before finish(), the error is only logged and the activity stays
			// open.
			DebugLog.logException(e);
		}

	}

	public FolderViewHolderClickListener(FolderViewHolder folderViewHolder)
	{
		holder = folderViewHolder;
	}
}
