/*
 * Clears the activity's image view first and then recycles the given bitmap, so the view no longer
 * refers to pixels that are being freed.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

final class BitmapRecycleTask implements Runnable {
    private final Bitmap bitmap;
    final CropImageActivity activity;


    BitmapRecycleTask(CropImageActivity cropimageactivity, Bitmap bitmap1) {
        activity = cropimageactivity;
        bitmap = bitmap1;
    }

    @Override
    public final void run() {
        activity.imageView.clear();
        bitmap.recycle();
    }
}
