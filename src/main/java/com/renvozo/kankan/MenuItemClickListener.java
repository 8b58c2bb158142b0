/*
 * Starts the slideshow on menu click and returns its boolean, which Android treats as whether the
 * click was consumed.
 */
package com.renvozo.kankan;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final ImageGalleryActivity galleryActivity;

    MenuItemClickListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        return this.galleryActivity.startSlideshow();
    }
}
