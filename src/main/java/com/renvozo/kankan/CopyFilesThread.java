/*
 * Copies each selected file that has a path into a target directory on a worker thread, optionally
 * removing the source from the current folder, and counts progress on the shared dialog. After the
 * loop it dismisses the dialog, empties all three selection collections and sends MUL_COPY_FINISH,
 * the tag GalleryMessageHandler refreshes on.
 */
package com.renvozo.kankan;

import android.os.Message;

import com.renvozo.kankan.pintu.PuzzleState;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

final class CopyFilesThread extends Thread {
    final CopyFilesStarter starter;
    private final HashSet items;
    private final String targetDir;
    private final boolean deleteSource;

    CopyFilesThread(CopyFilesStarter starter, HashSet items, String targetDir, boolean deleteSource) {
        this.starter = starter;
        this.items = items;
        this.targetDir = targetDir;
        this.deleteSource = deleteSource;
    }

    public final void run() {
        int maxProgress = this.items.size();
        // The label is changed through handler.post so the view is touched on the handler's
        // thread, not on this worker.
        this.starter.galleryActivity.handler.post(new ShowCopiedTextRunnable(this));
        this.starter.galleryActivity.moveDialog.setMax(maxProgress);
        try {
            // keeps the InterruptedException handler valid
            if (false) {
                throw (InterruptedException) null;
            }
            int progress = 0;
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                MediaFile item = (MediaFile) iterator.next();
                // Items without a path are skipped and not counted, so with three items and one
                // null path the dialog ends at 2 of 3.
                if (item.path != null) {
                    File sourceFile = new File(item.path);
                    File targetFile = new File(this.targetDir + "/" + ImageGalleryActivity.getFileName(item.path));
                    // Only a return value of exactly 999 counts as a successful copy.
                    boolean copied = ImageGalleryActivity.copyFile(this.starter.galleryActivity, sourceFile, targetFile, targetFile.getAbsolutePath()) == 999;
                    // Copying into the source's own directory keeps the source, so a move onto
                    // itself never deletes the only copy; nor does a failed copy.
                    if (copied && this.deleteSource && !targetFile.getParent().equalsIgnoreCase(sourceFile.getParent())) {
                        this.starter.galleryActivity.currentFolder.deleteItem(item);
                    }
                    progress++;
                    this.starter.galleryActivity.moveDialog.setProgress(progress);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.starter.galleryActivity.moveDialog.dismiss();
        // These clears come after the loop because items is the same set as selectedItems, and
        // clearing it mid-iteration would make the iterator throw.
        this.starter.galleryActivity.selectedItems.clear();
        this.starter.galleryActivity.selectedPaths.clear();
        PuzzleState.selectedPics.clear();
        Message message = this.starter.galleryActivity.refreshHandler.obtainMessage();
        message.obj = "MUL_COPY_FINISH";
        this.starter.galleryActivity.refreshHandler.sendMessage(message);
    }
}
