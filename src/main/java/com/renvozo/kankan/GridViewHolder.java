/*
 * Caches the views of one picker grid cell, both the folder part and the camera part, so a
 * recycled cell skips the lookups.
 */
package com.renvozo.kankan;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class GridViewHolder {

    LinearLayout itemLayout;
    RelativeLayout cameraLayout;

    GalleryPickerItem cameraItem;
    GalleryPickerItem item;
    TextView label;
}
