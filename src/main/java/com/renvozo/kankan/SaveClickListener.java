package com.renvozo.kankan;

import android.view.View;

/**
 * Click handler that forwards to CropImageActivity.onSaveClicked for its activity. The clicked view
 * is ignored.
 */
final class SaveClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    SaveClickListener(CropImageActivity cropimageactivity) {
        activity = cropimageactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onSaveClicked();
    }
}
