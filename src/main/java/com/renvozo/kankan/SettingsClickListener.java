/*
 * Click handler for GalleryPickerActivity that opens GallerySettingsActivity with an explicit
 * intent that carries no extras.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    final GalleryPickerActivity activity;

    SettingsClickListener(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, com.renvozo.kankan.GallerySettingsActivity.class);
        activity.startActivity(intent);
    }
}
