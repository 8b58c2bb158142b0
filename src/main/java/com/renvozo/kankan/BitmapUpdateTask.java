package com.renvozo.kankan;

import android.graphics.Bitmap;

/**
 * Posted task that passes its bitmap to CropImageActivity.access$300 when it runs.
 */
final class BitmapUpdateTask implements Runnable {
    private final Bitmap bitmap;
    final CropImageActivity activity;


    BitmapUpdateTask(CropImageActivity cropimageactivity, Bitmap bitmap1) {
        activity = cropimageactivity;
        bitmap = bitmap1;
    }

    @Override
    public final void run() {
        CropImageActivity.access$300(activity, bitmap);
    }
}
