/*
 * A menu item listener that, on any click, passes its stored requester, activity and action to
 * MenuActions.requestDelete and returns that call's result as the click's handled flag.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.view.MenuItem;

final class AltActivityRunnableMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ImageRequester requester;
    private final Activity activity;
    private final Runnable action;

    AltActivityRunnableMenuItemListener(ImageRequester requester, Activity activity, Runnable action) {
        this.requester = requester;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The clicked item is ignored, so the same delete request runs for every item this
        // listener is attached to.
        return MenuActions.requestDelete(this.requester, this.activity, this.action);
    }
}
