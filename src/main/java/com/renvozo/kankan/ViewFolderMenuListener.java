package com.renvozo.kankan;

import android.view.MenuItem;
import android.widget.Toast;

/**
 * The hide menu item: marks the shown folder hidden in the thumbnail database, as the album
 * list's hide does, and goes back to the album list, which then leaves it out.
 */
final class ViewFolderMenuListener implements MenuItem.OnMenuItemClickListener {
    final ImageGalleryActivity galleryActivity;

    ViewFolderMenuListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        // storage is null when external storage was not mounted at onCreate
        if (this.galleryActivity.storage == null || this.galleryActivity.currentFolder == null) {
            // Returning false leaves the click unhandled and hides nothing.
            return false;
        }
        this.galleryActivity.storage.setFolderHidden(this.galleryActivity.currentFolder.path, 1);
        Toast.makeText(this.galleryActivity, "被隐藏的文件夹可在\"设置-管理隐藏项\"中恢复",
                Toast.LENGTH_LONG).show();
        // The flag is static, so it would otherwise stay set for the next gallery screen.
        ImageGalleryActivity.selectionMode = false;
        this.galleryActivity.finish();
        return true;
    }
}
