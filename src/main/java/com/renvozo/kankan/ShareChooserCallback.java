/*
 * Builds an attach intent for the returned file, aimed at the stored package name, and shows it in
 * a chooser titled with the setImage string.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * An image callback which shows a chooser for an intent built for the
 * media file.
 */
final class ShareChooserCallback implements ImageResultCallback {
    private final String packageName;
    private final Activity activity;

    ShareChooserCallback(String packageName, Activity activity) {
        this.packageName = packageName;
        this.activity = activity;
    }

    @Override
    public final void onResult(Uri uri, MediaFile file, int localNumber) {
        // Both a URI and a file are needed; if either is missing, no chooser is shown.
        if (uri == null || file == null) return;
        Intent shareIntent = ShareIntents.createAttachIntent(file, this.packageName);
        this.activity.startActivity(Intent.createChooser(shareIntent, this.activity.getText(R.string.setImage)));
    }
}
