package com.renvozo.kankan.mtxx;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.kankan.R;

/**
 * Shows the pressed title-button background on down (0) and restores the previous one on up (1).
 */
final class TouchHighlightListener implements android.view.View.OnTouchListener {
	final SysEditActivity activity;
	private Drawable normalBackground;

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == 0)
		{
			normalBackground = view.getBackground();
			view.setBackgroundResource(R.drawable.titlebtn_press);
		} else if (motionevent.getAction() == 1)
		{
			view.setBackgroundDrawable(normalBackground);
		}
		// Returning false lets the view still handle the click.
		return false;
	}

	TouchHighlightListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
