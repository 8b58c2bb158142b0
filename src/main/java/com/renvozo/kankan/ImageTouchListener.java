/*
 * Reacts to any touch by rescheduling the hiding of the viewer's controls, and returns false so
 * the touch is not treated as consumed.
 */
package com.renvozo.kankan;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {
    final ViewImageActivity activity;
	
	ImageTouchListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
    public final boolean onTouch(View view, MotionEvent motionevent) {
        activity.scheduleHideControls();
        return false;
    }
}
