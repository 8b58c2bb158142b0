/*
 * Refreshes one folder thumbnail in GalleryPickerActivity when a result intent reports a rotation.
 * It reads itemPos and isRotated, reloads the source bitmap from thumbnailDb, and redraws it into
 * a new 200×200 image. It stores that image on the folder item, tells the adapter to refresh, and
 * clears ImageGalleryActivity.rotated.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

final class ThumbnailRotateTask implements Runnable {
    private final Intent intent;
    final GalleryPickerActivity activity;

    ThumbnailRotateTask(GalleryPickerActivity activity, Intent resultIntent) {
        this.activity = activity;
        intent = resultIntent;
    }

    @Override
    public final void run() {
        int position = intent.getIntExtra("itemPos", -1);
        boolean isRotated = intent.getBooleanExtra("isRotated", false);
        // Nothing happens for a missing position (-1), when there was no rotation, or for a
        // position past the end of the list.
        if (position != -1 && isRotated && position < activity.folderAdapter.items.size()) {
            Bitmap source = activity.thumbnailDb.getFolderThumbnail(activity.folderAdapter.items.get(position).path);
            Bitmap thumbnail = Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnail);
            canvas.drawColor(0);
            if (source != null) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
                paint.setStyle(android.graphics.Paint.Style.FILL);
                // The source is scaled into the square from x 10 to 200 and y 0 to 190, which
                // leaves a 10 px transparent strip on the left and bottom; SRC mode copies pixels
                // together with their alpha. The source is then recycled, because only the copy is
                // kept.
                canvas.drawBitmap(source, null, new Rect(10, 0, 200, 190), paint);
                source.recycle();
            }
            activity.folderAdapter.items.get(position).thumbnail = thumbnail;
            activity.folderAdapter.notifyDataSetChanged();
            com.renvozo.kankan.ImageGalleryActivity.rotated = false;
        }
    }
}
