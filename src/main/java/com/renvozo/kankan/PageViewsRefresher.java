/*
 * Rebuilds the pages around the pager's current item, but only while the pager is not being
 * touched. For up to three items, every existing child i is recreated with createPageView(i, i).
 * For longer lists, the neighbours at currentItem - 1 and + 1 are recreated with second argument 0
 * and 2, and the pages two away are replaced by empty Views. The current page itself is left
 * untouched here.
 */
package com.renvozo.kankan;

import android.view.View;

final class PageViewsRefresher implements Runnable {
    final ViewImageActivity activity;
	
	PageViewsRefresher(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void run() {
        // Runs only while touchState is 0. Otherwise this run does nothing and is not retried
        // here.
        if(activity.pager.touchState != 0)
            return;
        if(activity.imageList.size() <= 3)
        {
            for(int i = 0; i < activity.imageList.size(); i++)
                if(activity.pager.getChildAt(i) != null)
                {
                    // Each replacement removes and re-adds at the same index, so the child order
                    // keeps matching the list order.
                    activity.pager.removeViewAt(i);
                    activity.pager.addView(activity.createPageView(i, i), i);
                }

            return;
        }
        // Example: with ten items and currentItem 5, page 4 gets argument 0, page 6 gets argument
        // 2, and pages 3 and 7 become blank. At currentItem 0 this branch is skipped and only
        // pages 1 and 2 change.
        if(activity.pager.currentItem - 1 >= 0)
        {
            if(activity.pager.getChildAt(-1 + activity.pager.currentItem) != null)
            {
                activity.pager.removeViewAt(-1 + activity.pager.currentItem);
                activity.pager.addView(activity.createPageView(-1 + activity.pager.currentItem, 0), -1 + activity.pager.currentItem);
            }
            if(-2 + activity.pager.currentItem >= 0 && activity.pager.getChildAt(-2 + activity.pager.currentItem) != null)
            {
                activity.pager.removeViewAt(-2 + activity.pager.currentItem);
                activity.pager.addView(new View(activity), -2 + activity.pager.currentItem);
            }
        }
        if(activity.pager.currentItem + 1 <= -1 + activity.imageList.size())
        {
            if(activity.pager.getChildAt(1 + activity.pager.currentItem) != null)
            {
                activity.pager.removeViewAt(1 + activity.pager.currentItem);
                activity.pager.addView(activity.createPageView(1 + activity.pager.currentItem, 2), 1 + activity.pager.currentItem);
            }
            if(2 + activity.pager.currentItem <= -1 + activity.imageList.size() && activity.pager.getChildAt(2 + activity.pager.currentItem) != null)
            {
                activity.pager.removeViewAt(2 + activity.pager.currentItem);
                activity.pager.addView(new View(activity), 2 + activity.pager.currentItem);
            }
        }
    }
}
