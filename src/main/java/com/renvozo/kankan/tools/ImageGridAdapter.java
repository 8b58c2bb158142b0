package com.renvozo.kankan.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.ShareState;

/**
 * Adapter showing a fixed set of drawable images in a grid.
 */
public final class ImageGridAdapter extends BaseAdapter {
	private final Context context;

	public ImageGridAdapter(final Context c) {
		context = c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The grid size is fixed by the resource array, not by any data set.
		return imageResIds.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(final int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// A new view is made for each position and convertView is never reused.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageResIds[position]);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// Each cell is 30 units scaled by the screen factor, so a factor of 1.5 gives 45 pixels.
		imageView.setLayoutParams(new AbsListView.LayoutParams(
				(int) (ShareState.scaleFactor * 30.0f), (int) (ShareState.scaleFactor * 30.0f)));
		return imageView;
	}

	// references to our images
	public static final int[] imageResIds = { 2130837557, 2130837568, 2130837579, 2130837588,
		2130837598, 2130837607, 2130837618, 2130837627, 2130837636,
		2130837558, 2130837559, 2130837560, 2130837561, 2130837562,
		2130837563, 2130837564, 2130837565, 2130837566, 2130837567,
		2130837569, 2130837570, 2130837571, 2130837572, 2130837573,
		2130837574, 2130837575, 2130837576, 2130837577, 2130837578,
		2130837580, 2130837581, 2130837582, 2130837583, 2130837584,
		2130837585, 2130837586, 2130837587, 2130837589, 2130837590,
		2130837591, 2130837592, 2130837593, 2130837594, 2130837595,
		2130837596, 2130837597, 2130837599, 2130837600, 2130837601,
		2130837602, 2130837603, 2130837604, 2130837605, 2130837606,
		2130837608, 2130837609, 2130837610, 2130837611, 2130837612,
		2130837613, 2130837614, 2130837615, 2130837616, 2130837617,
		2130837619, 2130837620, 2130837621, 2130837622, 2130837623,
		2130837624, 2130837625, 2130837626, 2130837628, 2130837629,
		2130837630, 2130837631, 2130837632, 2130837633, 2130837634,
		2130837635 };
}
