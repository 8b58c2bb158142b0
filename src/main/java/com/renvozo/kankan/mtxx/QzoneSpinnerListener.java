/*
 * Album spinner listener that only turns the selected item's text white. QzoneShareTask reads the
 * spinner position itself when it uploads.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class QzoneSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SharePicToQzoneActivity activity;

	private QzoneSpinnerListener(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneSpinnerListener(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	/**
	 * The cast requires the item view to be a TextView; any other view type throws
	 * ClassCastException.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> adapterview, View view, int i,
			long l) {
		((TextView) view).setTextColor(Color.WHITE);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterview) {
	}
}
