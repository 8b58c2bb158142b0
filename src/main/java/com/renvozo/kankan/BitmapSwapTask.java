/*
 * Runs on the activity's handler to put a newly loaded bitmap into the crop view, recycle the
 * previous one and recenter an unzoomed view. It then releases the latch that CropBitmapLoader is
 * waiting on.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class BitmapSwapTask implements Runnable {
    final CropBitmapLoader task;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    BitmapSwapTask(CropBitmapLoader cropbitmaploader, Bitmap bitmap1, CountDownLatch countdownlatch) {
        task = cropbitmaploader;
        bitmap = bitmap1;
        latch = countdownlatch;
    }

    @Override
    public final void run() {
        // The swap is skipped when the load returned null or the bitmap already shown, so a bitmap
        // still on screen is never recycled.
        if( bitmap != task.activity.bitmap && bitmap != null) {
            task.activity.imageView.setRotatedBitmap(new RotatedBitmap(bitmap, 0), true);
            task.activity.bitmap.recycle( );
            task.activity.bitmap = bitmap;
        }

        if(task.activity.imageView.getScale( ) == 1.0F) {
            task.activity.imageView.center(true, true);
        }
        // This line is reached on every path, so the loader thread always leaves await.
        latch.countDown( );
    }
}
