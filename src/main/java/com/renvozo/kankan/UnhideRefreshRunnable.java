/*
 * Posted after an unhide: refreshes the activity's hidden-folder list, then clears
 * HideActivity.hideFlag so another unhide can run.
 */
package com.renvozo.kankan;

final class UnhideRefreshRunnable implements Runnable {

    final UnhideClickListener listener;

    UnhideRefreshRunnable(UnhideClickListener listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.adapter.activity.adapter.refresh();
        HideActivity.hideFlag = false;
    }
}
