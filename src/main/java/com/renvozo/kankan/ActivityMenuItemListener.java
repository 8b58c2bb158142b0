package com.renvozo.kankan;

import android.app.Activity;
import android.view.MenuItem;

/**
 * A menu item click listener which hands its ImageRequester and activity
 * to MenuActions when the item is clicked.
 */
final class ActivityMenuItemListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Captured once at construction, so every click of this item acts on the same requester and
     * activity.
     */
    private final ImageRequester requester;
    private final Activity activity;

    ActivityMenuItemListener(ImageRequester requester, Activity activity) {
        this.requester = requester;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The click result is whatever MenuActions returns; this listener adds no handling of its
        // own.
        return MenuActions.requestCrop(this.requester, this.activity);
    }
}
