/*
 * Caches the views of one hidden-folder row, so HiddenAdapter can rebind a recycled row without
 * looking up its views again.
 */
package com.renvozo.kankan;

import android.widget.Button;
import android.widget.TextView;

final class HiddenViewHolder {

    /**
     * Outer field.
     */
    final HideActivity activity;

    ListPickerItem thumbnail;
    TextView pathText;
    TextView nameText;
    Button unhideButton;

    HiddenViewHolder(HideActivity activity) {
        this.activity = activity;
    }
}
