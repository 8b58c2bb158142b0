/*
 * Starts the slideshow from the current item when its menu entry is chosen, and returns true to
 * mark the click handled. lastPosition marks where a non-repeating run stops. Passing true for the
 * first slide keeps SlideAnimationRunnable from stopping at once, since that slide sits at
 * lastPosition.
 */
package com.renvozo.kankan;

import android.view.MenuItem;

final class MenuCurrentPageListener implements MenuItem.OnMenuItemClickListener {
    final ViewImageActivity activity;
	
	MenuCurrentPageListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final boolean onMenuItemClick(MenuItem item) {
        activity.setMode(2);
        activity.lastPosition = activity.currentIndex;
        ViewImageActivity.loadSlide(activity, activity.currentIndex, 0L, true);
        return true;
    }
}
