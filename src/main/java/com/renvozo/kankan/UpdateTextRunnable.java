/*
 * Posted by SaveOneThread so the count label shows the copied-image string on the handler's
 * thread.
 */
package com.renvozo.kankan;

final class UpdateTextRunnable implements Runnable {
    final SaveOneThread thread;

    UpdateTextRunnable(SaveOneThread thread) {
        this.thread = thread;
    }

    public final void run() {
        this.thread.starter.galleryActivity.countText.setText(R.string.image_gallery_copied);
    }
}
