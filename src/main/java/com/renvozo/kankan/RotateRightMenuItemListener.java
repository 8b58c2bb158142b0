/*
 * A menu item listener that asks MenuActions to rotate the requested image by 90 degrees. It
 * passes the context and progress listener along and returns the call's result.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.view.MenuItem;

final class RotateRightMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ImageRequester requester;
    private final Context context;
    private final ProgressListener listener;

    RotateRightMenuItemListener(ImageRequester requester, Context context, ProgressListener listener) {
        this.requester = requester;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The 90 here is the only difference from RotateLeftMenuItemListener, which passes -90.
        return MenuActions.rotate(this.requester, 90, this.context, this.listener);
    }
}
