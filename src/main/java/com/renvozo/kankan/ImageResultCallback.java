/*
 * Receives a requested image as a URI, a media file and an int.
 */
package com.renvozo.kankan;

import android.net.Uri;

public interface ImageResultCallback {
    public void onResult(Uri uri, MediaFile file, int localNumber);
}
