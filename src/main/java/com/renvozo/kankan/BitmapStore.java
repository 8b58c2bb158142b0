package com.renvozo.kankan;

import android.graphics.Bitmap;

/**
 * Where an image view hands back a bitmap it no longer shows. The store decides whether the
 * bitmap can be recycled.
 */
public interface BitmapStore {
    /**
     * The caller must not draw the bitmap after handing it in, because the store may recycle it.
     */
    public void release(Bitmap bitmap);
}
