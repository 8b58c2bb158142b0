package com.renvozo.kankan;

import android.os.Message;

import com.renvozo.kankan.pintu.PuzzleState;

import java.util.ArrayList;

/**
 * Deletes every selected item on a worker thread, clears the selections and asks the refresh
 * handler to rebuild the grid.
 */
final class DeleteSelectionRunnable implements Runnable {
    final ImageGalleryActivity galleryActivity;

    DeleteSelectionRunnable(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void run() {
        // A copy of the selection, taken on the UI thread, is what the worker deletes.
        final ArrayList items = new ArrayList(this.galleryActivity.selectedItems);
        new Thread() {
            public void run() {
                for (Object item : items) {
                    galleryActivity.currentFolder.deleteItem((MediaFile) item);
                }
                galleryActivity.selectedItems.clear();
                galleryActivity.selectedPaths.clear();
                PuzzleState.selectedPics.clear();
                Message message = galleryActivity.refreshHandler.obtainMessage();
                message.obj = "MUL_DELETE_FINISH";
                galleryActivity.refreshHandler.sendMessage(message);
            }
        }.start();
    }
}
