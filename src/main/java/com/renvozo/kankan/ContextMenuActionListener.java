/*
 * Menu-item callback that keeps the ContextMenuInfo captured when the menu was built and, on
 * click, returns the result of GalleryPickerActivity.startSlideshow for that info.
 */
package com.renvozo.kankan;

import android.view.ContextMenu;
import android.view.MenuItem;

final class ContextMenuActionListener implements android.view.MenuItem.OnMenuItemClickListener {
    final GalleryPickerActivity activity;
    private final ContextMenu.ContextMenuInfo menuInfo;

    ContextMenuActionListener(GalleryPickerActivity activity, ContextMenu.ContextMenuInfo contextmenuinfo) {
        this.activity = activity;
        menuInfo = contextmenuinfo;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        return activity.startSlideshow(menuInfo);
    }
}
