/*
 * Supplies a grid view with one image per entry of the static imageResIds table, so the item
 * count, item ids and items all come from array positions. Each cell is a new ImageView that shows
 * its drawable unscaled in the centre of a square whose side grows with ShareState.scaleFactor.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.R;

/**
 * Adapter showing a fixed set of drawable images in a grid.
 */
public final class ImageGridAdapter extends BaseAdapter {
	/**
	 * Used only to build the ImageView for each cell.
	 */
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
		// The count equals the table length, so every position getView receives is a valid index
		// into imageResIds.
		return imageResIds.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(final int position) {
		// The item is the position itself, boxed as an Integer; callers map it to a drawable
		// through imageResIds.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// Ids equal positions, so they stay stable only while the table is unchanged.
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
		// A new view is built on every call and convertView is not reused, so each cell gets its
		// own ImageView.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageResIds[position]);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// The cell side is 30 times ShareState.scaleFactor, truncated to int: a factor of 1.5
		// gives a 45 by 45 pixel cell.
		imageView.setLayoutParams(new AbsListView.LayoutParams(
				(int) (ShareState.scaleFactor * 30.0f), (int) (ShareState.scaleFactor * 30.0f)));
		return imageView;
	}

	// references to our images
	public static final int[] imageResIds = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
		R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9,
		R.drawable.face10, R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14,
		R.drawable.face15, R.drawable.face16, R.drawable.face17, R.drawable.face18, R.drawable.face19,
		R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23, R.drawable.face24,
		R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28, R.drawable.face29,
		R.drawable.face30, R.drawable.face31, R.drawable.face32, R.drawable.face33, R.drawable.face34,
		R.drawable.face35, R.drawable.face38, R.drawable.face39, R.drawable.face41, R.drawable.face42,
		R.drawable.face43, R.drawable.face44, R.drawable.face45, R.drawable.face46, R.drawable.face47,
		R.drawable.face48, R.drawable.face49, R.drawable.face50, R.drawable.face51, R.drawable.face52,
		R.drawable.face53, R.drawable.face56, R.drawable.face57, R.drawable.face58, R.drawable.face59,
		R.drawable.face60, R.drawable.face61, R.drawable.face62, R.drawable.face63, R.drawable.face64,
		R.drawable.face65, R.drawable.face66, R.drawable.face67, R.drawable.face68, R.drawable.face69,
		R.drawable.face70, R.drawable.face71, R.drawable.face73, R.drawable.face74, R.drawable.face75,
		R.drawable.face76, R.drawable.face77, R.drawable.face78, R.drawable.face80, R.drawable.face82,
		R.drawable.face83, R.drawable.face84, R.drawable.face85, R.drawable.face86, R.drawable.face87,
		R.drawable.face88 };
}
