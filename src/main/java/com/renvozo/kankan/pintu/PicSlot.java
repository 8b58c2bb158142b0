/*
 * Holds the template's pieces, counts, selection and preview bitmap. setBitmap recycles the
 * previous bitmap before replacing it, and ignores null or already recycled input, keeping the
 * current bitmap.
 */
package com.renvozo.kankan.pintu;

import android.graphics.Bitmap;

import com.renvozo.kankan.mtxx.DebugLog;

public final class PicSlot {
    public int cellCount;
    public int frameCount;
    public PicItem[] pieces;
    public int selectedIndex;
    public Bitmap bitmap;

    public final void setBitmap(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            DebugLog.markSegment();
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            bitmap = bmp;
        }
    }
}
