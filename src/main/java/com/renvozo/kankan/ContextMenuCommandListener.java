/*
 * Menu-item callback that keeps the ContextMenuInfo captured when the menu was built and, on
 * click, returns the result of GalleryPickerActivity.showRenameDialog for that info.
 */
package com.renvozo.kankan;

import android.view.ContextMenu;
import android.view.MenuItem;

final class ContextMenuCommandListener implements android.view.MenuItem.OnMenuItemClickListener {
    private final ContextMenu.ContextMenuInfo menuInfo;
    final GalleryPickerActivity activity;

    ContextMenuCommandListener(GalleryPickerActivity activity, ContextMenu.ContextMenuInfo contextmenuinfo) {
        this.activity = activity;
        menuInfo = contextmenuinfo;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        return activity.showRenameDialog(menuInfo);
    }
}
