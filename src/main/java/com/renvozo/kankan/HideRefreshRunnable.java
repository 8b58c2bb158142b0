/*
 * When run, tells the hide screen's list adapter that its data changed, so the list redraws.
 */
package com.renvozo.kankan;

final class HideRefreshRunnable implements Runnable {

    /**
     * Outer field.
     */
    final HideActivity activity;

    HideRefreshRunnable(HideActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.adapter.refresh();
    }
}
