/*
 * Supplies a grid of eight freeform background thumbnails, drawing each as a cell background and
 * overlaying a selection mark on the cell at selectedIndex.
 */
package com.renvozo.kankan.pintu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.kankan.R;

public final class StyleGridAdapter extends BaseAdapter {
	/**
	 * The order here decides which background each position shows; getCount returns this length.
	 */
	private final int[] styleImages = new int[] { R.drawable.freedombackground_5, R.drawable.freedombackground_6, R.drawable.freedombackground_7, R.drawable.freedombackground_11, R.drawable.freedombackground_12,
			R.drawable.freedombackground_17, R.drawable.freedombackground_14, R.drawable.freedombackground_18 };
	LayoutInflater inflater;
	
	private int selectedIndex = 0;

	/**
	 * Only stores the index; cells show the mark in its new place only when getView runs again.
	 */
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

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Recycled views are reused and only new ones are inflated, so each call sets both images
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.freedombggridview_item, null);
		}

		ImageView thumb = (ImageView) view.findViewById(R.id.style_thumb);
		thumb.setBackgroundResource(styleImages[position]);

		if (position == selectedIndex) {
			thumb.setImageResource(R.drawable.sf_selected);
		} else {
			// Resource 0 clears the overlay, so a recycled cell that was once selected drops its
			// mark.
			thumb.setImageResource(0);
		}

		return view;
	}
}
