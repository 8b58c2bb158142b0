package com.renvozo.kankan;

import android.graphics.Bitmap;

/**
 * Posted task that passes its bitmap to CropImageActivity.saveOutput when it runs.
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
        activity.saveOutput(bitmap);
    }
}
