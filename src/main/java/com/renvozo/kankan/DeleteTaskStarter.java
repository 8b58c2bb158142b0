/*
 * Starts a DeleteThread for the current item, but only when the gallery activity accepts input;
 * otherwise the request is dropped.
 */
package com.renvozo.kankan;

final class DeleteTaskStarter implements Runnable {
    final ImageGalleryActivity galleryActivity;

    DeleteTaskStarter(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void run() {
        if (this.galleryActivity.canHandleInput()) {
            new DeleteThread(this).start();
        }
    }
}
