/*
 * Shows the progress dialog, then starts a CopyThread over the activity's current selection set.
 */
package com.renvozo.kankan;

final class CopyTaskStarter implements Runnable {
    final CopyMoveDialogListener listener;

    CopyTaskStarter(CopyMoveDialogListener listener) {
        this.listener = listener;
    }

    public final void run() {
        this.listener.galleryActivity.moveDialog.show();
        new CopyThread(this, this.listener.galleryActivity.selectedItems).start();
    }
}
