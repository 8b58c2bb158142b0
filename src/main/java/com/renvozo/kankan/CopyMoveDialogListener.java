/*
 * Handles the copy-or-move choice: item 0 starts a copy and item 1 a move, each after dismissing
 * the choice dialog; other indexes do nothing.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class CopyMoveDialogListener implements android.content.DialogInterface.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    CopyMoveDialogListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                dialog.dismiss();
                // run() is called directly here; the starter itself spawns the worker thread.
                new CopyTaskStarter(this).run();
                break;
            case 1:
                dialog.dismiss();
                new MoveTaskStarter(this).run();
                break;
        }
    }
}
