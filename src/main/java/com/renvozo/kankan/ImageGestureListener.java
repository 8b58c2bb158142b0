/*
 * Handles gestures on the viewer's middle touch view, touchViews[1], and does nothing while the
 * activity is paused. A double tap toggles the zoom between 3 and 1, a scroll pans the image, and
 * a confirmed single tap toggles the controls. Several handlers set mode 1, which leaves any
 * mode-2 state.
 */
package com.renvozo.kankan;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {  
    final ViewImageActivity activity;	
	ImageGestureListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final boolean onDoubleTap(MotionEvent motionevent) {
        if(activity.paused) {
            return false;
        } else {
            // Above a scale of 2 the view returns to 1 and is recentred horizontally, and page
            // refreshes resume.
            if(activity.touchViews[1].getScale() > 2.0F)
            {
                activity.touchViews[1].zoomTo(1.0F, motionevent.getX(), motionevent.getY());
                activity.touchViews[1].center(true, false);
                activity.doubleTapZoomed = false;
            } else
            {
                // Zooms to scale 3 around the tap point; the next double tap then finds a scale
                // above 2 and resets it.
                activity.touchViews[1].zoomTo(3F, motionevent.getX(), motionevent.getY());
                // The zoomed state blocks CurrentPageRefresher and changes how onScroll behaves.
                activity.doubleTapZoomed = true;
            }
            return true;
        }
    }
	
	public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // Scrolling in mode 2 switches to mode 1 and restores the normal view before the pause
        // check runs, so this happens even while the activity is paused.
        if(activity.mode == 2)
        {
            activity.setMode(1);
            activity.restoreNormalView();
        }
        if(activity.paused)
        {
            return false;
        } else
        {
            // The deltas are negated because GestureDetector reports distance as the previous
            // position minus the current one, so the image follows the finger.
            if(activity.doubleTapZoomed)
            {
                // While zoomed, the scroll is consumed and pans only above scale 1; when not
                // zoomed, the image still pans but false is returned, leaving the event
                // unconsumed.
                if(activity.touchViews[1].getScale() > 1.0F)
                    activity.touchViews[1].onScrolled(-f, -f1);
                return true;
            }
            else
            {
                activity.touchViews[1].onScrolled(-f, -f1);
                return false;
            }
        }
    }

	public final boolean onSingleTapConfirmed(MotionEvent motionevent) {
        if(activity.paused)
        {
            return false;
        } else
        {
            activity.setMode(1);
            // Each confirmed tap flips visibility, and the label is refreshed either way; for
            // example, index 0 of 12 shows 1/12.
            activity.controlsVisible = !activity.controlsVisible;
            if(activity.controlsVisible)
                activity.showControls();
            else
                activity.hideControls();
            activity.positionText.setText((new StringBuilder(String.valueOf(activity.currentIndex + 1))).append("/").append(activity.imageList.size()).toString());
            return true;
        }
    }
	
	public final boolean onSingleTapUp(MotionEvent motionevent) {
        if(activity.paused)
        {
            return false;
        } else
        {
            activity.setMode(1);
            return true;
        }
    }
}
