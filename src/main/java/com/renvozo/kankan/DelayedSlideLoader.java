/*
 * Loader for slideshow frames: it caps images at 480, treats every request as priority and never
 * reports anything missing. When a frame arrives it posts a SlideAnimationRunnable to the UI
 * handler, timed against the stored moment.
 */
package com.renvozo.kankan;

final class DelayedSlideLoader implements PreloadLoader {
    final ViewImageActivity activity;
    private final long delayMillis;
    private final int position;
    private final boolean instant;
	
	DelayedSlideLoader(ViewImageActivity activity, long l, int i, boolean flag) {
        this.activity = activity;
        delayMillis = l;
        position = i;
        instant = flag;
    }
	
    public final int getMaxSize() {
        return 480;
    }
	
    public final void onLoaded(int i, int j, RotatedBitmap loadresult, boolean flag) {
        // The stored value is treated as an absolute time: a stored value of now + 3000 posts with
        // a 3000 ms delay, while a moment already past clamps to 0 and runs at once.
        long l = Math.max(0L, delayMillis - System.currentTimeMillis());
        activity.uiHandler.postDelayed(new SlideAnimationRunnable(this, loadresult, position, instant), l);
    }
	
    public final boolean isPriority(int i) {
        return true;
    }
	
    public final boolean isMissing(int i, int j) {
        return false;
    }

    public final int[] getIndices() {
        return ViewImageActivity.lockArray;
    }
}
