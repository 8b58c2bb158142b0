package com.renvozo.kankan;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;

/**
 * A menu item click listener which hands its ImageRequester, handler and
 * activity to MenuActions when the item is clicked.
 */
final class HandlerActivityMenuItemListener implements MenuItem.OnMenuItemClickListener {
    /**
     * The handler is kept alongside the activity so MenuActions receives both on every click.
     */
    private final ImageRequester requester;
    private final Handler handler;
    private final Activity activity;

    HandlerActivityMenuItemListener(ImageRequester requester, Handler handler, Activity activity) {
        this.requester = requester;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Argument order is requester, handler, activity; the click outcome comes straight from
        // MenuActions.
        return MenuActions.requestDetails(this.requester, this.handler, this.activity);
    }
}
