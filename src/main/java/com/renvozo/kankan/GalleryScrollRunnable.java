package com.renvozo.kankan;

import android.view.View;

/**
 * Scrolls the collage strip to its end; posted after a thumbnail is added, once it has a width.
 */
final class GalleryScrollRunnable implements Runnable {
    final ImageGalleryActivity galleryActivity;

    GalleryScrollRunnable(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void run() {
        // FOCUS_RIGHT scrolls to the far right end of the strip.
        this.galleryActivity.galleryScroll.fullScroll(View.FOCUS_RIGHT);
    }
}
