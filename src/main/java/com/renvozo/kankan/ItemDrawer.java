/*
 * Draws a media file into a given rectangle on a canvas, either from the file alone or with a
 * supplied bitmap, and reports through isEnabled whether it is enabled.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface ItemDrawer {

    public abstract void drawItem(Canvas canvas, MediaFile mediaFile, int x, int y, int width, int height);

    public abstract void drawItemWithBitmap(Canvas canvas, MediaFile mediaFile, Bitmap bitmap, int x, int y, int width, int height);

    public abstract boolean isEnabled();
}
