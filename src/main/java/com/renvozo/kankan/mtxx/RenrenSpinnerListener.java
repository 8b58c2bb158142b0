/*
 * Spinner listener that turns the selected item's view white and does nothing when nothing is
 * selected. The item view must be a TextView, or the cast throws.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class RenrenSpinnerListener
	implements AdapterView.OnItemSelectedListener
{
	final SharePicToRenrenActivity activity;

	RenrenSpinnerListener(SharePicToRenrenActivity ua) {
		activity = ua;
	}
	public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		((TextView)view).setTextColor(Color.WHITE);
	}

	public final void onNothingSelected(AdapterView adapterview)
	{
	}
}
