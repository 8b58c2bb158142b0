/*
 * Converts the left, top and right margins from dp to pixels with GridViewSpecial.dpToPx for the
 * given metrics; bottom is always the converted value of 0.
 */
package com.renvozo.kankan;

import android.util.DisplayMetrics;

final class PixelSizes {
    int left;
    int top;
    int right;
    int bottom;

    PixelSizes(int left, int top, int right, DisplayMetrics metrics) {
        this.left = GridViewSpecial.dpToPx(left, metrics);
        this.top = GridViewSpecial.dpToPx(top, metrics);
        this.right = GridViewSpecial.dpToPx(right, metrics);
        this.bottom = GridViewSpecial.dpToPx(0, metrics);
    }
}
