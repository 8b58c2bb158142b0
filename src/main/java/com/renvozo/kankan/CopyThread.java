/*
 * Runs copy action 6 of MenuActions for each selected item on a worker thread, one CopyCallback
 * per item, advancing the progress dialog after each. After the loop, or after an exception stops
 * it, it dismisses the dialog and sends MUL_COPY_FINISH.
 */
package com.renvozo.kankan;

import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;

final class CopyThread extends Thread {
    final CopyTaskStarter starter;
    private final HashSet items;

    CopyThread(CopyTaskStarter starter, HashSet items) {
        this.starter = starter;
        this.items = items;
    }

    public final void run() {
        // The maximum comes from the set passed in, which CopyTaskStarter takes from
        // selectedItems, the same set iterated below.
        int maxProgress = this.items.size();
        this.starter.listener.galleryActivity.moveDialog.setMax(maxProgress);
        int progress = 0;
        try {
            Iterator iterator = this.starter.listener.galleryActivity.selectedItems.iterator();
            while (iterator.hasNext()) {
                MediaFile item = (MediaFile) iterator.next();
                MenuActions.performAction(
                        6,
                        this.starter.listener.galleryActivity,
                        this.starter.listener.galleryActivity.handler,
                        this.starter.listener.galleryActivity.deleteCallback,
                        new CopyCallback(this, item),
                        this.starter.listener.galleryActivity,
                        item.path,
                        this.starter.listener.galleryActivity.thumbLoader
                );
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
