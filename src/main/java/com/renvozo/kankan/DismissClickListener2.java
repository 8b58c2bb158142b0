/*
 * Dialog button listener whose only action, whichever button is pressed, is to dismiss the dialog.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    DismissClickListener2(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
