package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap together with the rotation, in degrees, it is shown at. The loaders hand their results
 * to the views in this form; a null bitmap means the decode failed.
 */
public final class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        setRotation(rotation);
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final int getRotation() {
        return rotation;
    }

    /**
     * Keeps the rotation between 0 and 359, so -90 is stored as 270.
     */
    final void setRotation(int rotation) {
        // Java's % keeps the sign of the left side, so -90 % 360 is -90. Adding 360 and taking %
        // again gives 270.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public final boolean isLoaded() {
        return bitmap != null;
    }

    /**
     * True for 90 and 270, where width and height swap.
     */
    final boolean isOrientationChanged() {
        // With rotation in 0..359, 90 and 270 give odd quotients (1 and 3), and 0 and 180 give
        // even ones.
        return (rotation / 90) % 2 != 0;
    }

    /**
     * Width as shown, after the rotation.
     */
    final int getWidth() {
        // Needs a bitmap; check isLoaded first.
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    final int getHeight() {
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Turns the bitmap about its centre and moves it back to the origin, so the rotated image
     * starts at (0, 0).
     */
    final Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            // The order matters: the centre goes to the origin, the rotation happens there, and
            // the result is then moved by half the shown size. For example, 400x300 at 90: centre
            // (200, 150), shown 300x400, so it moves by (150, 200).
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }
        return matrix;
    }
}
