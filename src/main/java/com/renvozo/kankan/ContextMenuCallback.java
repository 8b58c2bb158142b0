/*
 * Hands the gallery's current image, its item and the grid's selected index to a result callback
 * for context-menu actions, then moves the grid cursor onto that cell; nothing happens while the
 * activity cannot handle input.
 */
package com.renvozo.kankan;

final class ContextMenuCallback implements ImageRequester {
    final ContextMenuListener listener;

    ContextMenuCallback(ContextMenuListener listener) {
        this.listener = listener;
    }

    public final void request(ImageResultCallback callback) {
        if (this.listener.galleryActivity.canHandleInput()) {
            callback.onResult(ImageGalleryActivity.getCurrentUri(this.listener.galleryActivity), this.listener.galleryActivity.getCurrentItem(), this.listener.galleryActivity.gridView.getSelectedIndex());
            this.listener.galleryActivity.gridView.setCurrentCell(this.listener.galleryActivity.gridView.getSelectedIndex());
        }
    }
}
