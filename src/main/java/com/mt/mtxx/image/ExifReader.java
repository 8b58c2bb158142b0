package com.mt.mtxx.image;

import android.media.ExifInterface;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.IOException;

final class ExifReader {
    /**
     * If the constructor throws an IOException, exif stays null and the getAttribute call throws a
     * NullPointerException.
     */
    public static String readOrientation(String file) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return exif.getAttribute("Orientation");
    }
}
