/*
 * Shows the viewer's controls and rewrites the position label as the one-based index over the list
 * size; for example, index 2 of 9 reads 3/9.
 */
package com.renvozo.kankan;

final class RefreshPageTextRunnable implements Runnable {
    final ViewImageActivity activity;
	
	RefreshPageTextRunnable(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void run() {
        activity.showControls();
        activity.positionText.setText((new StringBuilder(String.valueOf(activity.currentIndex + 1))).append("/").append(activity.imageList.size()).toString());
    }
}
