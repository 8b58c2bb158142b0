/*
 * Rebuilds the pager's current page view in place unless a double-tap zoom is active. The old
 * child at currentItem is removed and a fresh view from createPageView, with second argument 1, is
 * inserted at the same index so the children keep their order. Any exception is printed and
 * swallowed.
 */
package com.renvozo.kankan;

final class CurrentPageRefresher implements Runnable {
    final ViewImageActivity activity;
	
	CurrentPageRefresher(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void run() {
        try {
            // Skipped while double-tap zoomed, so a zoomed view is not replaced.
            if(activity.doubleTapZoomed)
                return;
            if(activity.pager.getChildAt(activity.pager.currentItem) != null)
            {
                activity.pager.removeViewAt(activity.pager.currentItem);
                activity.pager.addView(activity.createPageView(activity.pager.currentItem, 1), activity.pager.currentItem);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
	
}
