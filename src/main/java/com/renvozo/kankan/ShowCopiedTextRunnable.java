/*
 * Posted by CopyFilesThread to set the count label to the copied-image string on the handler's
 * thread.
 */
package com.renvozo.kankan;

final class ShowCopiedTextRunnable implements Runnable {
    final CopyFilesThread thread;

    ShowCopiedTextRunnable(CopyFilesThread thread) {
        this.thread = thread;
    }

    public final void run() {
        this.thread.starter.galleryActivity.countText.setText(R.string.image_gallery_copied);
    }
}
