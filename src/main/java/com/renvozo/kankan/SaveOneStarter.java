/*
 * Shows the progress dialog, then starts a SaveOneThread to copy, or with deleteSource move, the
 * single file at path into targetDir.
 */
package com.renvozo.kankan;

final class SaveOneStarter implements Runnable {
    final ImageGalleryActivity galleryActivity;
    private final String path;
    private final String targetDir;
    private final boolean deleteSource;

    SaveOneStarter(ImageGalleryActivity activity, String path, String targetDir, boolean deleteSource) {
        this.galleryActivity = activity;
        this.path = path;
        this.targetDir = targetDir;
        this.deleteSource = deleteSource;
    }

    public final void run() {
        this.galleryActivity.moveDialog.show();
        new SaveOneThread(this, this.path, this.targetDir, this.deleteSource).start();
    }
}
