/*
 * Fills the long-press menu for the gallery's current item, but only outside selection mode and
 * while the activity accepts input. MenuActions builds the entries and gets a ContextMenuCallback,
 * so actions read the current image when they run.
 */
package com.renvozo.kankan;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuListener implements View.OnCreateContextMenuListener {
    final ImageGalleryActivity galleryActivity;

    private ContextMenuListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    ContextMenuListener(ImageGalleryActivity activity, byte unused) {
        this(activity);
    }

    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (this.galleryActivity.canHandleInput() && !ImageGalleryActivity.selectionMode) {
            MediaFile item = this.galleryActivity.getCurrentItem();
            if (item != null) {
                menu.setHeaderTitle(R.string.image_gallery_context_menu_header);
                // Bit test: a media type of 4 gives 4 & 5 = 4 and builds entries, while 2 gives 0
                // and leaves only the header.
                if ((this.galleryActivity.mediaType & 5) != 0) {
                    MenuUpdater menuUpdater = MenuActions.createContextMenu(menu, this.galleryActivity, this.galleryActivity.handler, this.galleryActivity.deleteCallback, new ContextMenuCallback(this), this.galleryActivity, this.galleryActivity.getCurrentItem().path, this.galleryActivity.thumbLoader);
                    if (menuUpdater != null) {
                        menuUpdater.updateMenu(item);
                    }
                }
            }
        }
    }
}
