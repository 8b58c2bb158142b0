/*
 * Handles taps on a folder row in ChooseFolderActivity. In new-folder mode a tap loads the tapped
 * folder's path. Otherwise the tap toggles that row's open state, keeps at most one row open,
 * records the open row's name as selectedName, and refreshes the adapter so the rows redraw.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final ChooseFolderActivity activity;

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		try
		{
			if (activity.isNewFolder){
				// For example, currentPath "/sdcard/" with entry "DCIM" gives "/sdcard/DCIM/".
				String newPath = activity.currentPath + activity.entries[position] + "/";
				String tag = ChooseFolderActivity.TAG;
				String message = (new StringBuilder()).append("new path=").append(newPath).toString();
				DebugLog.trace();
				activity.loadFolder(newPath);
			} else{
				// toggle the clicked entry; opening one closes all others
				activity.selectedName = null;
				if (!activity.checked[position])
				{
					for (int i = 0; i < activity.entries.length; i++)
						activity.checked[i] = false;

					activity.selectedName = activity.entries[position];
					activity.checked[position] = true;
				} else
				{
					activity.checked[position] = false;
				}
				activity.adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	private FolderItemClickListener(ChooseFolderActivity chooseFolderActivity)
	{
		activity = chooseFolderActivity;
	}

	/**
	 * The byte argument is ignored. This constructor only gives package code a way to call the
	 * private one-argument constructor.
	 */
	FolderItemClickListener(ChooseFolderActivity chooseFolderActivity, byte ignored)
	{
		this(chooseFolderActivity);
	}

}
