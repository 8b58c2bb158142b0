package com.renvozo.kankan;

import android.app.Activity;
import android.view.MenuItem;

/**
 * A menu item click listener which hands its ImageRequester, activity and
 * action to MenuActions when the item is clicked.
 */
final class ActivityRunnableMenuItemListener implements MenuItem.OnMenuItemClickListener {
    /**
     * All three values are fixed at construction and passed unchanged on every click.
     */
    private final ImageRequester requester;
    private final Activity activity;
    private final Runnable action;

    ActivityRunnableMenuItemListener(ImageRequester requester, Activity activity, Runnable action) {
        this.requester = requester;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returns MenuActions' result as the click outcome, so it decides whether the click counts
        // as consumed.
        return MenuActions.requestDelete(this.requester, this.activity, this.action);
    }
}
