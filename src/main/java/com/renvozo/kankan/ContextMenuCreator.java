/*
 * Forwards context-menu creation to GalleryPickerActivity.createFolderContextMenu, passing it the
 * menu and its ContextMenuInfo so the activity adds the items.
 */
package com.renvozo.kankan;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuCreator implements View.OnCreateContextMenuListener {
    final GalleryPickerActivity activity;

    ContextMenuCreator(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        activity.createFolderContextMenu(contextmenu, contextmenuinfo);
    }
}
