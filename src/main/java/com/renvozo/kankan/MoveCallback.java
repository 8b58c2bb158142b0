/*
 * Gives one fixed item, its Uri and its index in the current folder to a result callback for the
 * multi-move loop, then puts the grid cursor on that index.
 */
package com.renvozo.kankan;

final class MoveCallback implements ImageRequester {
    final MoveThread thread;
    private final MediaFile item;

    MoveCallback(MoveThread thread, MediaFile item) {
        this.thread = thread;
        this.item = item;
    }

    public final void request(ImageResultCallback callback) {
        int index = this.thread.starter.listener.galleryActivity.currentFolder.indexOfItem(this.item);
        callback.onResult(this.item.getUri(), this.item, index);
        this.thread.starter.listener.galleryActivity.gridView.setCurrentCell(index);
    }
}
