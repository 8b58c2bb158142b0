package com.renvozo.kankan;

import android.content.Context;
import android.net.Uri;

import com.renvozo.kankan.tools.ThumbnailDatabase;

/**
 * Callback that rotates the returned file by a fixed number of degrees and stores its new
 * thumbnail in the thumbnail database.
 */
final class ImageShareCallback implements ImageResultCallback {
    private final int degrees;
    private final ProgressListener listener;
    private final Context context;

    ImageShareCallback(int degrees, ProgressListener listener, Context context) {
        this.degrees = degrees;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onResult(Uri uri, MediaFile media, int index) {
        // Null or read-only files are skipped, so nothing is written for them.
        if (media == null || media.isReadOnly()) return;
        media.rotate(this.degrees);
        // The index parameter is distinct from the stored degrees; only a value of 0 sets the
        // gallery's rotated flag.
        if (index == 0) {
            ImageGalleryActivity.rotated = true;
        }
        // When a listener is given, the database write is bracketed by onStart and onFinish;
        // otherwise it is written directly.
        if (this.listener != null) {
            this.listener.onStart();
            ThumbnailDatabase.getInstance(this.context).saveThumbnail(media.path, media.getSquareThumbnail());
            this.listener.onFinish();
            return;
        }
        ThumbnailDatabase.getInstance(this.context).saveThumbnail(media.path, media.getSquareThumbnail());
    }
}
