/*
 * Shows the progress dialog, then starts a CopyFilesThread over the activity's selectedItems set
 * itself, so the thread later clears the very set it copied.
 */
package com.renvozo.kankan;

final class CopyFilesStarter implements Runnable {
    final ImageGalleryActivity galleryActivity;
    private final String targetDir;
    private final boolean deleteSource;

    CopyFilesStarter(ImageGalleryActivity activity, String targetDir, boolean deleteSource) {
        this.galleryActivity = activity;
        this.targetDir = targetDir;
        this.deleteSource = deleteSource;
    }

    public final void run() {
        this.galleryActivity.moveDialog.show();
        new CopyFilesThread(this, this.galleryActivity.selectedItems, this.targetDir, this.deleteSource).start();
    }
}
