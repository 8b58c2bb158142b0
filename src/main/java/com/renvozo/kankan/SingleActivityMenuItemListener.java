/*
 * A menu item listener that calls MenuActions.openCamera with its activity on any click and
 * returns that result.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.view.MenuItem;

final class SingleActivityMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final Activity activity;

    SingleActivityMenuItemListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return MenuActions.openCamera(this.activity);
    }
}
