/*
 * Routes every touch on the image first to the activity's imageTouchListener, which reschedules
 * hiding of the controls, and then to its gesture detector. Returning true claims the whole
 * gesture so later move and up events keep arriving; the listener's own return value is ignored.
 */
package com.renvozo.kankan;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchForwarder implements View.OnTouchListener {
    final ViewImageActivity activity;
	
	ImageTouchForwarder(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final boolean onTouch(View view, MotionEvent motionevent) {
        activity.imageTouchListener.onTouch(view, motionevent);
        activity.gestureDetector.onTouchEvent(motionevent);
        return true;
    }
}
