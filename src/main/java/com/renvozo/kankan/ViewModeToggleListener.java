/*
 * Flips the static GalleryPickerActivity.isGridView, saves the new value under "isGridView" in
 * gridPrefs with a synchronous commit, and then applies it to the current screen through
 * setGridMode.
 */
package com.renvozo.kankan;

import android.view.View;

final class ViewModeToggleListener implements View.OnClickListener {
    final GalleryPickerActivity activity;

    ViewModeToggleListener(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GalleryPickerActivity.isGridView = !GalleryPickerActivity.isGridView;
        android.content.SharedPreferences.Editor editor = activity.gridPrefs.edit();
        editor.putBoolean("isGridView", GalleryPickerActivity.isGridView);
        editor.commit();
        activity.setGridMode(GalleryPickerActivity.isGridView);
    }
}
