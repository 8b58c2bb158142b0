/*
 * Starts a crop activity for a returned image by sending a crop intent that carries the file path
 * and the image URI, then waits for a result under request code 490.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

final class CropImageCallback implements ImageResultCallback {
    private final Activity activity;

    CropImageCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Uri uri, MediaFile file, int localNumber) {
        // Without a URI there is nothing to crop, so no activity is started.
        if (uri == null) return;
        Intent intent = new Intent("com.renvozo.kankan.action.CROP");
        intent.putExtra("filepath", file.path);
        intent.setDataAndType(uri, "image/*");
        this.activity.startActivityForResult(intent, 490);
    }
}
