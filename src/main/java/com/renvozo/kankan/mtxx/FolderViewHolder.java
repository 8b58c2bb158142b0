/*
 * Holds the views of one folder row in ChooseFolderActivity and fills them for a list position.
 * initViews must run before bindPosition, because bindPosition uses the views that initViews looks
 * up. bindPosition shows the row's action line with the enter and choose buttons only when the
 * activity has the row checked. It shows the selection icon when the row's full path equals the
 * activity's savePath. Both buttons share one FolderViewHolderClickListener, which reads the
 * holder's fixed position.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.kankan.R;

final class FolderViewHolder {
	public TextView nameView;
	private ImageView selectedIcon;
	private RelativeLayout actionLayout;
	private Button enterButton;
	private Button selectButton;
	final ChooseFolderActivity activity;
	private final FolderViewHolderClickListener clickListener;
	/**
	 * This is fixed at construction. The name, the paths and the enter button all use it, while
	 * bindPosition's argument only selects which checked flag is read.
	 */
	final int position;

	public final void bindPosition(int param)
	{
		try
		{
			int i = param;
			nameView.setLines(1);
			nameView.setText(activity.entries[position]);
			if (activity.checked[i])
			{
				String tag = ChooseFolderActivity.TAG;
				String message = (new StringBuilder("mIsOpened[")).append(i).append("] = 1").toString();
				DebugLog.trace();
				actionLayout.setVisibility(View.VISIBLE);
			} else
			{
				actionLayout.setVisibility(View.GONE);
			}
			enterButton.setOnClickListener(clickListener);
			selectButton.setOnClickListener(clickListener);
			// This is built the same way as the path the enter button loads. For example,
			// "/sdcard/" plus "DCIM" gives "/sdcard/DCIM/", so savePath matches only if it also
			// ends with "/".
			String s = (new StringBuilder(String.valueOf(activity.currentPath))).append(activity.entries[position]).append("/").toString();
			if(s.equals(activity.savePath)) {
				String tag = ChooseFolderActivity.TAG;
				String message = (new StringBuilder( "path = " )).append(s).append("=mCurSavePath=").append(activity.savePath).append(" equals").toString();
				DebugLog.trace();
			}
			// mark the folder that is the current save path
			if (s.equals(activity.savePath))
			{
				// The icon is hidden with INVISIBLE, so the row keeps its layout; the action row
				// above uses GONE.
				selectedIcon.setVisibility(View.VISIBLE);
			} else
			{
				selectedIcon.setVisibility(View.INVISIBLE);
			}

		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		return;
	}

	public final void initViews(View view)
	{
		nameView = (TextView)view.findViewById(R.id.name);
		selectedIcon = (ImageView)view.findViewById(R.id.selec_icon);
		actionLayout = (RelativeLayout)view.findViewById(R.id.secondline);
		enterButton = (Button)view.findViewById(R.id.enter_this_folder);
		selectButton = (Button)view.findViewById(R.id.chooseBtn);
		// The choose button's label depends on the mode: in copy or cut mode it confirms a target,
		// otherwise it sets the save path.
		if (activity.isCopy || activity.isCut)
			selectButton.setText("  确定 ");
		else
			selectButton.setText("  设为保存路径  ");

	}

	public FolderViewHolder(ChooseFolderActivity chooseFolderActivity, int pos)
	{
		this.activity = chooseFolderActivity;
		clickListener = new FolderViewHolderClickListener(this);
		position = pos;
	}
}
