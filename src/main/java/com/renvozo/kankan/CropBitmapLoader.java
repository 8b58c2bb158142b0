/*
 * Picks the bitmap to crop off the UI thread and hands it to the UI thread through BitmapSwapTask.
 * It then blocks until that swap has finished and runs the activity's afterLoadTask on this
 * thread.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class CropBitmapLoader implements Runnable {
    final CropImageActivity activity;

    CropBitmapLoader(CropImageActivity cropimageactivity) {
        activity = cropimageactivity;
    }

    @Override
    public final void run() {
        CountDownLatch countdownlatch;
        Bitmap bitmap;
        countdownlatch = new CountDownLatch(1);
        // With no image source, the current bitmap is passed along unchanged, and BitmapSwapTask
        // then leaves it in place.
        bitmap = activity.image == null ? activity.bitmap : activity.image.getScaledBitmap(1048576);
        activity.handler.post(new BitmapSwapTask(this, bitmap, countdownlatch));
        // Wait until the UI thread has swapped in the bitmap
        try {
            countdownlatch.await( );
        } catch(InterruptedException interruptedexception) {
            throw new RuntimeException(interruptedexception);
        }
        // This runs only after the latch is released, so afterLoadTask sees the swapped bitmap in
        // activity.bitmap.
        activity.afterLoadTask.run( );
    }
}
