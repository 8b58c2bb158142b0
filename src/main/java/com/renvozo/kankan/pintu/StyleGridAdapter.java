package com.renvozo.kankan.pintu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.kankan.R;

public final class StyleGridAdapter extends BaseAdapter {
	/**
	 * One thumbnail resource per style; getCount follows this array, so adding a style means
	 * adding an entry here.
	 */
	private final int[] styleImages = new int[] { 2130837666, 2130837667, 2130837668, 2130837661, 2130837662,
			2130837664, 2130837663, 2130837665 };
	LayoutInflater inflater;
	
	private int selectedIndex = 0;

	public final void setSelectedIndex(int position) {
		selectedIndex = position;
	}

	StyleGridAdapter(LayoutInflater myLayoutInflater) {
		inflater = myLayoutInflater;
	}

	public final int getCount() {
		return styleImages.length;
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so both the background and the selection overlay are set on every call.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(2130903056, null);
		}

		ImageView thumb = (ImageView) view.findViewById(R.id.style_thumb);
		thumb.setBackgroundResource(styleImages[position]);

		if (position == selectedIndex) {
			thumb.setImageResource(2130837806);
		} else {
			// Resource 0 clears any overlay left on a reused row from an earlier selected
			// position.
			thumb.setImageResource(0);
		}

		return view;
	}
}
