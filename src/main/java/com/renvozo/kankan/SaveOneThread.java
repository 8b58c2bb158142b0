/*
 * Copies one file into a target directory on a worker thread with a one-step progress dialog, and
 * when deleteSource is set removes the source from the current folder after a successful copy. It
 * then dismisses the dialog and sends MUL_COPY_FINISH for the gallery to refresh.
 */
package com.renvozo.kankan;

import android.os.Message;

import java.io.File;

final class SaveOneThread extends Thread {
    final SaveOneStarter starter;
    private final String path;
    private final String targetDir;
    private final boolean deleteSource;

    SaveOneThread(SaveOneStarter starter, String path, String targetDir, boolean deleteSource) {
        this.starter = starter;
        this.path = path;
        this.targetDir = targetDir;
        this.deleteSource = deleteSource;
    }

    public final void run() {
        this.starter.galleryActivity.handler.post(new UpdateTextRunnable(this));
        this.starter.galleryActivity.moveDialog.setMax(1);
        try {
            // keeps the InterruptedException handler valid
            if (false) {
                throw (InterruptedException) null;
            }
            if (this.path != null) {
                File sourceFile = new File(this.path);
                // The target is targetDir, a slash, then whatever getFileName returns for the
                // source path.
                File targetFile = new File(this.targetDir + "/" + ImageGalleryActivity.getFileName(this.path));
                boolean copied = ImageGalleryActivity.copyFile(this.starter.galleryActivity, sourceFile, targetFile, targetFile.getAbsolutePath()) == 999;
                // A failed copy keeps the source.
                if (copied && this.deleteSource) {
                    // A new MediaFile names the source for deleteItem, with lastModified read
                    // while the file still exists.
                    MediaFile item = new MediaFile(this.starter.galleryActivity.getContentResolver());
                    item.path = this.path;
                    item.lastModified = sourceFile.lastModified();
                    this.starter.galleryActivity.currentFolder.deleteItem(item);
                }
                // With a null path nothing is copied, progress stays at 0, and the finish message
                // is still sent.
                this.starter.galleryActivity.moveDialog.setProgress(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.starter.galleryActivity.moveDialog.dismiss();
        Message message = this.starter.galleryActivity.refreshHandler.obtainMessage();
        message.obj = "MUL_COPY_FINISH";
        this.starter.galleryActivity.refreshHandler.sendMessage(message);
    }
}
