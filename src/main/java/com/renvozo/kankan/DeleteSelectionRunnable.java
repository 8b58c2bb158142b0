package com.renvozo.kankan;

import android.os.Message;

import com.renvozo.kankan.pintu.PuzzleState;

import java.util.ArrayList;

/**
 * Deletes every selected item on a worker thread, then, on the UI thread, clears the grid's
 * selection, drops the deleted paths from the collage picks and has the grid rebuilt.
 */
final class DeleteSelectionRunnable implements Runnable {
    /**
     * Used from both the worker thread and the UI thread, so it must be set when built.
     */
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
                // The grid reads the selection while drawing, so it is cleared on the UI thread,
                // before the refresh below; exitMultiSelect may have dropped it meanwhile
                galleryActivity.refreshHandler.post(new Runnable() {
                    public void run() {
                        if (galleryActivity.selectedItems != null) {
                            galleryActivity.selectedItems.clear();
                        }
                        galleryActivity.selectedPaths.clear();
                        for (Object item : items) {
                            PuzzleState.selectedPics.remove(((MediaFile) item).path);
                        }
                    }
                });
                // Sent to the same handler after the clearing runnable, so the grid is rebuilt
                // only once the deleted items have left the selection and the collage picks.
                Message message = galleryActivity.refreshHandler.obtainMessage();
                message.obj = "MUL_DELETE_FINISH";
                galleryActivity.refreshHandler.sendMessage(message);
            }
        }.start();
    }
}
