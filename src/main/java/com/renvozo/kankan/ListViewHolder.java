/*
 * Plain holder of one list row's layouts, item and views; its fields are package-visible, so
 * callers fill and read them directly.
 */
package com.renvozo.kankan;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the list item's child views.
 */
final class ListViewHolder {

    LinearLayout itemLayout;
    RelativeLayout cameraLayout;

    ListPickerItem item;
    ImageView cameraImage;
    TextView nameText;
    TextView pathText;
    TextView dateText;
}
