package com.renvozo.kankan;

import android.os.Environment;

/**
 * Static rules about media files and storage shared by the picker, the grid and the viewer.
 */
public final class ImageManager {

    /**
     * Nothing is cached between calls, so there is nothing to prepare; kept as the startup hook.
     */
    public static void initialize() {
    }

    public static boolean isStorageAvailable() {
        // Only read-write storage counts as available; MEDIA_MOUNTED_READ_ONLY does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Decided by the file extension, the same list the folder thumbnails use for their video badge.
     */
    public static boolean isVideo(MediaFile file) {
        // Lower-cased so that upper-case extensions match as well.
        String path = file.path.toLowerCase();
        return path.endsWith("3gp") || path.endsWith("3gpp") || path.endsWith("3g2")
                || path.endsWith("3gpp2") || path.endsWith("mp4") || path.endsWith("m4v")
                || path.endsWith("mpeg") || path.endsWith("mkv") || path.endsWith("webm")
                || path.endsWith("ts");
    }

    public static boolean isImage(MediaFile file) {
        // Anything not matched as a video counts as an image, including unknown extensions.
        return !isVideo(file);
    }

    /**
     * Videos and GIFs are sent as they are; a still image is loaded and goes through the
     * save-and-share screen instead.
     */
    public static boolean canSendDirectly(MediaFile file) {
        return isVideo(file) || "image/gif".equals(file.getMimeType());
    }
}
