/*
 * Deletes the gallery's current item on a worker thread, then sends MUL_DELETE_FINISH so the grid
 * is refreshed.
 */
package com.renvozo.kankan;

import android.os.Message;

final class DeleteThread extends Thread {
    final DeleteTaskStarter starter;

    DeleteThread(DeleteTaskStarter starter) {
        this.starter = starter;
    }

    public final void run() {
        // The current item is read when the thread runs, not when it was started.
        MediaFile item = this.starter.galleryActivity.getCurrentItem();
        this.starter.galleryActivity.currentFolder.deleteItem(item);
        Message message = this.starter.galleryActivity.refreshHandler.obtainMessage();
        message.obj = "MUL_DELETE_FINISH";
        this.starter.galleryActivity.refreshHandler.sendMessage(message);
    }
}
