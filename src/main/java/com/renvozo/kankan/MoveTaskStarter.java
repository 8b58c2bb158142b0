/*
 * Shows the progress dialog, then starts a MoveThread over the activity's current selection set.
 */
package com.renvozo.kankan;

final class MoveTaskStarter implements Runnable {
    final CopyMoveDialogListener listener;

    MoveTaskStarter(CopyMoveDialogListener listener) {
        this.listener = listener;
    }

    public final void run() {
        this.listener.galleryActivity.moveDialog.show();
        new MoveThread(this, this.listener.galleryActivity.selectedItems).start();
    }
}
