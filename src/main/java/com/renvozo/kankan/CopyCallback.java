/*
 * Supplies one fixed item, with its Uri and its index in the current folder, to a result callback
 * for the multi-copy loop, then moves the grid cursor to that index.
 */
package com.renvozo.kankan;

final class CopyCallback implements ImageRequester {
    final CopyThread thread;
    private final MediaFile item;

    CopyCallback(CopyThread thread, MediaFile item) {
        this.thread = thread;
        this.item = item;
    }

    public final void request(ImageResultCallback callback) {
        int index = this.thread.starter.listener.galleryActivity.currentFolder.indexOfItem(this.item);
        callback.onResult(this.item.getUri(), this.item, index);
        this.thread.starter.listener.galleryActivity.gridView.setCurrentCell(index);
    }
}
