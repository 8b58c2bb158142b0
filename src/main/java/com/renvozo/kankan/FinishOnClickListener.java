/*
 * On confirming the empty-folder dialog after a delete, hands back a rotation result if needed and
 * finishes the gallery activity.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final GalleryMessageHandler handler;

    FinishOnClickListener(GalleryMessageHandler handler) {
        this.handler = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Without rotation no result is set, so the caller gets the default canceled result.
        if (ImageGalleryActivity.rotated) {
            Intent intent = new Intent();
            intent.putExtra("isRotated", ImageGalleryActivity.rotated);
            intent.putExtra("itemPos", this.handler.galleryActivity.itemPosition);
            this.handler.galleryActivity.setResult(Activity.RESULT_OK, intent);
        }
        // Being static, selectionMode would outlive this activity, so it is cleared before
        // finishing.
        ImageGalleryActivity.selectionMode = false;
        this.handler.galleryActivity.finish();
    }
}
