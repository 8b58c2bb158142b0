/*
 * Swaps a view's background for a pressed drawable on touch down and restores it on touch up. The
 * background saved on down is kept in a field until the matching up arrives, so one listener holds
 * only one saved background at a time.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.kankan.R;

/**
 * Shows the pressed title-button background on down and restores the previous one on up.
 */
final class TouchHighlightListener implements android.view.View.OnTouchListener {
	final SysEditActivity activity;
	private Drawable normalBackground;

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
		{
			normalBackground = view.getBackground();
			view.setBackgroundResource(R.drawable.titlebtn_press);
		} else if (motionevent.getAction() == MotionEvent.ACTION_UP)
		{
			// This restores the exact drawable saved on touch down, including null if the view had
			// no background.
			view.setBackgroundDrawable(normalBackground);
		}
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs.
		return false;
	}

	TouchHighlightListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
