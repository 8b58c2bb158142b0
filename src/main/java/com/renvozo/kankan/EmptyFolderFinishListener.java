/*
 * Closes the gallery when the empty-folder dialog is confirmed, first returning a RESULT_OK intent
 * with rotation details if an image was rotated.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class EmptyFolderFinishListener implements DialogInterface.OnClickListener {
    final GalleryMessageHandler handler;

    EmptyFolderFinishListener(GalleryMessageHandler handler) {
        this.handler = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (ImageGalleryActivity.rotated) {
            Intent intent = new Intent();
            intent.putExtra("isRotated", ImageGalleryActivity.rotated);
            intent.putExtra("itemPos", this.handler.galleryActivity.itemPosition);
            this.handler.galleryActivity.setResult(Activity.RESULT_OK, intent);
        }
        // selectionMode is static, so it is reset here or the next gallery instance would start in
        // selection mode.
        ImageGalleryActivity.selectionMode = false;
        this.handler.galleryActivity.finish();
    }
}
