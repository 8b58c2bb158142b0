package com.renvozo.kankan;

import android.app.Activity;
import android.net.Uri;

/**
 * An image result callback which hands the activity, the action and the
 * media file to MenuActions.
 */
final class ImageActionCallback implements ImageResultCallback {
    private final Activity activity;
    private final Runnable onSuccess;

    ImageActionCallback(Activity activity, Runnable onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onResult(Uri uri, MediaFile file, int localNumber) {
        // A null file means no action is run.
        if (file != null) {
            MenuActions.deleteItem(this.activity, this.onSuccess, file);
        }
    }
}
