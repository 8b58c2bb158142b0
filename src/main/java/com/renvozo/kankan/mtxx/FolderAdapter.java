/*
 * Feeds the folder list of ChooseFolderActivity. The row count comes from the activity's entries
 * array, and each row is inflated from folder_list and filled by a FolderViewHolder for its
 * position. Rows whose checked flag is set get the ready-on background. getItem and getItemId
 * return fixed values, so callers work from positions only.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvozo.kankan.R;

final class FolderAdapter extends BaseAdapter {
	final ChooseFolderActivity activity;
	Context context;

	public FolderAdapter(ChooseFolderActivity chooseFolder, Context context2) {
		this.activity = chooseFolder;
		context = context2;
	}

	@Override
	public final int getCount() {
		// A null entries array gives an empty list instead of an exception.
		return activity.entries != null ? activity.entries.length : 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String logMessage = "getView  position=" + position
				+ " mFoldersArr.length="
				+ activity.entries.length;
		DebugLog.trace();
		// A new row is inflated on every call and convertView is not reused, so each row's
		// background is set fresh below.
		convertView = View.inflate(context, R.layout.folder_list, null);
		FolderViewHolder holder = new FolderViewHolder(activity,
				position);
		holder.initViews(convertView);
		holder.bindPosition(position);
		// checked must be at least as long as entries, or this index throws for the last rows.
		if (activity.checked[position]) {
			convertView
					.setBackgroundResource(R.drawable.ic_photo_ready_on);
		} else {
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}
}
