package com.renvozo.kankan;

import android.content.DialogInterface;
import android.content.Intent;

import com.renvozo.kankan.mtxx.ChooseFolderActivity;

/**
 * Handles the "more" dialog: 0 rotates the selection, 1 copies it and 2 moves it to a folder
 * chosen in ChooseFolderActivity, whose result comes back as request code 291.
 */
final class MoreOptionsListener implements DialogInterface.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    MoreOptionsListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // which is the position picked in the dialog. Any other position does nothing.
        switch (which) {
            case 0:
                ImageGalleryActivity.showRotateDialog(this.galleryActivity);
                break;
            case 1:
            case 2:
                Intent intent = new Intent(this.galleryActivity, ChooseFolderActivity.class);
                intent.putExtra("isNewfolder", false);
                // Copy and move open the same screen. Exactly one of isCopy and isCut is true, and
                // isNewfolder stays false for both.
                intent.putExtra("isCopy", which == 1);
                intent.putExtra("isCut", which == 2);
                this.galleryActivity.startActivityForResult(intent, 291);
                break;
        }
    }
}
