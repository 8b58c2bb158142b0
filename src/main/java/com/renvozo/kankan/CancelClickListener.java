/*
 * Handles the cancel button: it reports RESULT_CANCELED to the caller and closes the crop
 * activity.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    CancelClickListener(CropImageActivity image) {
        super( );
        activity = image;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
