package com.renvozo.kankan.mtxx;

import android.view.MotionEvent;
import android.view.View;

import com.renvozo.kankan.R;

/**
 * Shows the pressed title-button background on down (0) and up (1).
 */
final class TouchHighlightListener implements android.view.View.OnTouchListener {
	final SysEditActivity activity;

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == 0)
		{
			view.setBackgroundResource(R.drawable.titlebtn_press);
		} else if (motionevent.getAction() == 1)
		{
			view.setBackgroundResource(R.drawable.titlebtn_press);
		}
		// Returning false lets the view still handle the click.
		return false;
	}

	TouchHighlightListener(SysEditActivity sysEditActivity)
	{
		activity = sysEditActivity;
	}
}
