/*
 * Shows or hides four groups of menu items for a media file. The first group is hidden for
 * read-only files, the second is always shown, the third is shown only for images, and the fourth
 * only for files that can be sent directly.
 */
package com.renvozo.kankan;

import android.view.MenuItem;

import java.util.ArrayList;

final class MenuVisibilityUpdater implements MenuUpdater {
    private final ArrayList firstItems;
    private final ArrayList alwaysItems;
    private final ArrayList firstConditionalItems;
    private final ArrayList secondConditionalItems;

    /**
     * Parameter order fixes each list's role, so callers must pass the groups in this order.
     */
    MenuVisibilityUpdater(ArrayList list, ArrayList list2, ArrayList list3, ArrayList list4) {
        this.firstItems = list;
        this.alwaysItems = list2;
        this.firstConditionalItems = list3;
        this.secondConditionalItems = list4;
    }

    @Override
    public final void updateMenu(MediaFile file) {
        // A null file leaves every item as it was.
        if (file == null) {
            return;
        }
        ArrayList visibleItems = new ArrayList();
        ArrayList hiddenItems = new ArrayList();
        (file.isReadOnly() ? hiddenItems : visibleItems).addAll(this.firstItems);
        visibleItems.addAll(this.alwaysItems);
        (ImageManager.isImage(file) ? visibleItems : hiddenItems).addAll(this.firstConditionalItems);
        (ImageManager.canSendDirectly(file) ? visibleItems : hiddenItems).addAll(this.secondConditionalItems);
        // The casts assume every list holds only MenuItem objects. Shown items are also enabled,
        // and hidden items are also disabled.
        for (MenuItem item : (ArrayList<MenuItem>) visibleItems) {
            item.setVisible(true);
            item.setEnabled(true);
        }
        for (MenuItem item : (ArrayList<MenuItem>) hiddenItems) {
            item.setVisible(false);
            item.setEnabled(false);
        }
    }
}
