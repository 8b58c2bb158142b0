/*
 * Static helpers for decoding, rotating and sharing media. Decoding from a file or a content uri
 * runs in two passes through ThreadDecodeManager: the first reads only the bounds to choose
 * inSampleSize, and the second decodes pixels as ARGB_8888. The class also maps EXIF orientation
 * to degrees, builds an attach-data intent, and runs a task on a new thread behind a progress
 * dialog. Its quiet close helpers swallow every Throwable, and the no-op click listener is created
 * once and shared.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

public final class ShareIntents {
    private static View.OnClickListener noOpListener;

    // picks a sample size from the pixel budget and the minimum side length,
    // rounded up to a power of two up to 8 and to a multiple of 8 above
    private static int computeSampleSize(BitmapFactory.Options options, int targetWidth, int maxPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound;
        int upperBound;
        // The lower bound keeps the decoded size within maxPixels. A 4000x3000 image with a budget
        // of 3145728 gives ceil(sqrt(3.81)) = 2.
        if (maxPixels == -1) {
            lowerBound = 1;
        } else {
            lowerBound = (int) Math.ceil(Math.sqrt(width * height / maxPixels));
        }


        if (targetWidth == -1) {
            upperBound = 128;
        } else {
            // The upper bound is the largest factor that keeps both sides at least targetWidth.
            // For 4000x3000 and 480 it is min(8, 6) = 6, and it is 0 when either side is smaller
            // than the target.
            upperBound = (int) Math.min(Math.floor(width / targetWidth), Math.floor(height / targetWidth));
        }

        int sampleSize = lowerBound;
        // A width target wins when its factor is at least the budget's. Otherwise, or when only a
        // budget is given, the lower bound is used, and with neither limit the size is 1. For
        // example, bounds 2 and 6 give 6.
        if (upperBound >= lowerBound) {
            if ((maxPixels == -1) && (targetWidth == -1)) {
                sampleSize = 1;
            } else if (targetWidth != -1) {
                sampleSize = upperBound;
            }
        }

        // Up to 8 the size rounds up to a power of two, so 6 becomes 8 and 3 becomes 4. Above 8 it
        // rounds up to a multiple of 8, so 10 becomes 16.
        if (sampleSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }

        return (sampleSize + 7) / 8 * 8;
    }

    /**
     * 6 gives 90, 8 gives 270 and 3 gives 180. Any other tag value, a missing tag or a file that
     * cannot be opened gives 0.
     */
    public static int getExifRotation(String path) {
        ExifInterface exifInterface = null;
        int rotation = 0;

        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            DebugLog.trace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt("Orientation", -1);

            if (orientation != -1) {
                switch (orientation) {
                    case 6:
                        rotation = 90;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                    case 3:
                        rotation = 180;
                }
            }
        }
        return rotation;
    }


    /**
     * Carries the file's uri, its mime type (null for videos) and the given path under the extra
     * named filepath.
     */
    public static Intent createAttachIntent(MediaFile mediaFile, String filepath) {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(mediaFile.getUri(), mediaFile.getMimeType());
        intent.putExtra("filepath", filepath);
        return intent;
    }

    /**
     * Opens the uri read-only through the resolver, and an IOException gives null. Purgeable
     * options are passed when requested; otherwise decodeDescriptor creates plain ones.
     */
    public static Bitmap decodeUri(int targetWidth, int maxPixels, Uri uri, ContentResolver contentResolver, boolean purgeable) {
        Bitmap bitmap = null;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = contentResolver.openFileDescriptor(uri, "r");
            BitmapFactory.Options options = null;
            if (purgeable) {
                options = createPurgeableOptions();
            }
            bitmap = decodeDescriptor(targetWidth, maxPixels, null, descriptor, options);
            return bitmap;
        } catch (IOException ignore) {

        } finally {
            closeDescriptor(descriptor);
        }
        return bitmap;
    }

    /**
     * Uses the open descriptor, or opens file when it is null, and closes it in finally. Returns
     * null when nothing can be opened, when the bounds pass is cancelled or reports -1, or when
     * decoding runs out of memory.
     */
    private static Bitmap decodeDescriptor(int targetWidth,
                                           int maxPixels, File file,
                                           ParcelFileDescriptor fd, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        ParcelFileDescriptor descriptor = fd;

        try {
            if (descriptor == null) {
                descriptor = openDescriptor(file);
            }

            if (descriptor == null) {
                return bitmap;
            }

            if (options == null) {
                options = new BitmapFactory.Options();
            }

            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();

            // The first pass fills outWidth and outHeight without allocating pixels, and
            // computeSampleSize needs both.
            options.inJustDecodeBounds = true;

            ThreadDecodeManager.getInstance().decodeFileDescriptor(fileDescriptor, options);

            if ((options.mCancel) || (options.outWidth == -1)
                    || (options.outHeight == -1)) {
                return bitmap;
            }

            options.inSampleSize = computeSampleSize(options, targetWidth, maxPixels);
            // The second pass reuses the same descriptor and decodes pixels at the chosen sample
            // size.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap decoded = ThreadDecodeManager.getInstance().decodeFileDescriptor(fileDescriptor, options);

            bitmap = decoded;
        } catch (OutOfMemoryError e) {
            DebugLog.trace();
        } finally {
            closeDescriptor(descriptor);
        }

        return bitmap;
    }

    /**
     * Opens the file read-only itself and passes the descriptor on; an IOException gives null.
     */
    public static Bitmap decodeFile(int targetWidth,
                                    int maxPixels, File file, boolean purgeable) {
        Bitmap bitmap = null;

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            BitmapFactory.Options options = null;
            if (purgeable) {
                options = createPurgeableOptions();
            }

            bitmap = decodeDescriptor(targetWidth, maxPixels,
                    file, descriptor, options);
        } catch (IOException ignore) {
        } finally {
            closeDescriptor(descriptor);
        }
        return bitmap;
    }

    /**
     * Rotates about the centre into a new bitmap and recycles the source when a different bitmap
     * comes back, so callers must use only the returned bitmap. Zero degrees, a null source or an
     * OutOfMemoryError return the source unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if ((degrees != 0) && (source != null)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees,
                    source.getWidth() / 2.0F, source.getHeight() / 2.0F);

            try {
                Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if (source != rotated) {
                    source.recycle();
                    source = rotated;
                }
            } catch (OutOfMemoryError e) {
            }
        }

        return source;
    }

    private static ParcelFileDescriptor openDescriptor(File file) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException ignore) {
        }
        return descriptor;
    }

    /**
     * Synchronized so that concurrent first calls still create a single shared listener.
     */
    public static synchronized View.OnClickListener getNoOpListener() {
        if (noOpListener == null) {
            noOpListener = new NoOpClickListener();
        }
        return noOpListener;
    }

    /**
     * The file behind a content uri (its "_data" column), or null.
     */
    public static String queryPath(ContentResolver resolver, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Accepts null and swallows any Throwable from close, so it can sit in a finally block without
     * hiding another exception.
     */
    public static void closeDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        try {
            if (parcelFileDescriptor != null)
                parcelFileDescriptor.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * The dialog is indeterminate and cannot be cancelled. ProgressTask registers with the
     * activity, and when the task ends it posts the dismissal to handler, so the dismissal runs on
     * the handler's thread.
     */
    public static void runWithProgress(MonitoredActivity activity,
                                       String message, Runnable task, Handler handler) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, null, message, true, false);
        ProgressTask progressTask = new ProgressTask(activity, task, progressDialog, handler);
        Thread thread = new Thread(progressTask);
        thread.start();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Throws AssertionError when the condition is false, whether or not Java assertions are
     * enabled.
     */
    public static void ensure(boolean condition) {
        if (!condition) throw new AssertionError();
    }

    /**
     * Sets inPurgeable and, through reflection, the public inNativeAlloc flag where the platform
     * defines it. If the field is missing or cannot be set, the stack trace is printed and the
     * options carry only inPurgeable.
     */
    private static BitmapFactory.Options createPurgeableOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try {
            Field nativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
            nativeAllocField.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return options;
    }

}
