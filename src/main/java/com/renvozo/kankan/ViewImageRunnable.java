/*
 * Applies the activity's controlsVisible flag, calling showControls when it is set and
 * hideControls when it is not.
 */
package com.renvozo.kankan;

final class ViewImageRunnable implements Runnable {
    final ViewImageActivity activity;

    ViewImageRunnable(ViewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.controlsVisible) {
            this.activity.showControls();
        } else {
            this.activity.hideControls();
        }
    }
}
