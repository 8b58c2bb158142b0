/*
 * Runs move action 7 of MenuActions for each selected item on a worker thread with one
 * MoveCallback per item, counting progress on the dialog. Afterwards, even if an exception stopped
 * the loop, it dismisses the dialog and reports MUL_COPY_FINISH, the same tag copies use.
 */
package com.renvozo.kankan;

import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;

final class MoveThread extends Thread {
    final MoveTaskStarter starter;
    private final HashSet items;

    MoveThread(MoveTaskStarter starter, HashSet items) {
        this.starter = starter;
        this.items = items;
    }

    public final void run() {
        // The maximum is taken from the set passed in, which MoveTaskStarter supplies as
        // selectedItems, the set iterated below.
        int maxProgress = this.items.size();
        this.starter.listener.galleryActivity.moveDialog.setMax(maxProgress);
        int progress = 0;
        try {
            Iterator iterator = this.starter.listener.galleryActivity.selectedItems.iterator();
            while (iterator.hasNext()) {
                MediaFile item = (MediaFile) iterator.next();
                MenuActions.performAction(
                        7,
                        this.starter.listener.galleryActivity,
                        this.starter.listener.galleryActivity.handler,
                        this.starter.listener.galleryActivity.deleteCallback,
                        new MoveCallback(this, item),
                        this.starter.listener.galleryActivity,
                        item.path,
                        this.starter.listener.galleryActivity.thumbLoader
                );
                // Progress counts items processed, so five selected items move the bar through 1
                // to 5.
                progress++;
                this.starter.listener.galleryActivity.moveDialog.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.starter.listener.galleryActivity.moveDialog.dismiss();
        Message message = this.starter.listener.galleryActivity.refreshHandler.obtainMessage();
        message.obj = "MUL_COPY_FINISH";
        this.starter.listener.galleryActivity.refreshHandler.sendMessage(message);
    }
}
