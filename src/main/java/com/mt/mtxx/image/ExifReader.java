package com.mt.mtxx.image;

import android.media.ExifInterface;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.IOException;

final class ExifReader {
    /**
     * If the constructor throws an IOException, the exception is logged and null is returned.
     */
    public static String readOrientation(String file) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            DebugLog.logException(e);
            return null;
        }
        return exif.getAttribute("Orientation");
    }
}
