/*
 * Shows the viewer controls and sets the position text to the one-based index over the list size,
 * so index 0 of 12 images reads 1/12.
 */
package com.renvozo.kankan;

final class ViewImageTitleUpdater implements Runnable {
    final ViewImageActivity activity;

    ViewImageTitleUpdater(ViewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showControls();
        this.activity.positionText.setText(new StringBuilder().append(1 + this.activity.currentIndex).append("/").append(this.activity.imageList.size()).toString());
    }
}
