package com.renvozo.kankan;

import android.view.MenuItem;

/**
 * The multi-select menu item: enters multi-select, or leaves it when it is already on.
 */
final class ToolsMenuListener implements MenuItem.OnMenuItemClickListener {
    final ImageGalleryActivity galleryActivity;

    ToolsMenuListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        if (this.galleryActivity.isMultiSelecting()) {
            this.galleryActivity.exitMultiSelect();
        } else {
            this.galleryActivity.enterMultiSelect();
        }
        // Returning true consumes the click.
        return true;
    }
}
