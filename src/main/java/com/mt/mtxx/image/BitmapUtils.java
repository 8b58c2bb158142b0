/*
 * Static helpers that load, transform and save Android bitmaps. The loaders decode a file in two
 * passes: a bounds-only pass, then a decode sampled by a power of two. After that they crop very
 * tall results and apply the EXIF orientation through rotate and mirror. Resizing goes through
 * createScaledBitmap. rotate, mirror, fitWindow and crop recycle their input on success, and scale
 * and scaleToFit do so only when asked, so callers must keep only the returned bitmap.
 * saveBitmapBuffer and readPicBuffer share a raw format of two big-endian ints followed by pixel
 * bytes, and many methods log failures and return null instead of throwing.
 */
package com.mt.mtxx.image;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.renvozo.kankan.mtxx.ShareState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BitmapUtils {

    /**
     * Returns the scale that makes the source cover the destination, using cross-multiplication to
     * compare aspect ratios and taking the larger of the two axis ratios. For 100x200 into
     * 200x200, 100*200 < 200*200, so the scale is 200/100 = 2.0 and the scaled height of 400
     * overflows the window. An exception leaves 1.0.
     */
    public static float fitScale(int srcW, int srcH, int dstW, int dstH) {
        float scale = 1.0f;
        try {

            if (((srcW * dstH < srcH * dstW))) {
                scale = (float) dstW / srcW;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            } else {
                scale = (float) dstH / srcH;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            }
            String msg = "srcW=" + srcW + " srcH=" + srcH + " scale=" + scale + " w=" + dstW + " h=" + dstH;
            DebugLog.markBegin();
        } catch (Exception e) {
            String msg = "FittingWindow " + e.toString();
            DebugLog.markBegin();
            DebugLog.logException(e);
        }
        return scale;
    }

    // Reads a big-endian int from the first four bytes
    private static int bytesToInt(byte[] b) {
        // Each byte is read as unsigned by adding 256 when it is negative, then shifted up by
        // multiplying by 256. Bytes 0, 0, 1, 44 give 300, which is the inverse of intToBytes.
        int temp = 0;
        for (int i = 0; i < 3; i++) {
            if (b[i] >= 0)
                temp += b[i];
            else
                temp += b[i] + 256;
            temp *= 256;
        }
        if (b[3] >= 0)
            temp += b[3];
        else
            temp += b[3] + 256;

        return temp;
    }

    /**
     * Returns a new bitmap turned by degrees, with createBitmap sizing the output to the rotated
     * bounds, so 90 or 270 swaps width and height. An angle of 0 or 360 takes a mutable copy
     * instead, and an exception gives null.
     */
    public static Bitmap rotate(Bitmap b, float degrees) {
        Bitmap bitmap = null;
        try {
            if (degrees == 0 || degrees == 360) {
                bitmap = b.copy(b.getConfig(), true);
                DebugLog.markBegin();
            } else {
                Matrix matrix = new Matrix();
                matrix.preRotate(degrees);
                bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }
            // The input is recycled on both branches, so after the call the caller must use only
            // the returned bitmap.
            b.recycle();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }

    /**
     * Resizes both axes by one factor and truncates the sizes, so 101x51 at 0.5 gives 50x25. A
     * factor of exactly 1.0 yields a mutable copy, and the source is recycled only when recycle is
     * true.
     */
    public static Bitmap scale(Bitmap src, float scale, boolean recycle) {
        Bitmap bitmap = null;
        try {
            if (scale == 1.0f) {
                bitmap = src.copy(src.getConfig(), true);
                DebugLog.markBegin();
            } else {
                int dstWidth = (int) (src.getWidth() * scale);
                int dstHeight = (int) (src.getHeight() * scale);
                // Very small factors can truncate to zero, which Bitmap.createBitmap rejects, so
                // each side is held to at least one pixel.
                dstWidth = dstWidth > 0 ? dstWidth : 1;
                dstHeight = dstHeight > 0 ? dstHeight : 1;
                String msg = "__________scale dstW=" + dstWidth + " dstH=" + dstHeight + " srcW=" + src.getWidth() + " h=" + src.getHeight() + " scale="
                        + scale;
                DebugLog.trace();
                bitmap = createScaledBitmap(src, dstWidth, dstHeight, src.getConfig());
            }
            if (recycle) {
                src.recycle();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }

    // kind: 1 horizontal, 2 vertical, 3 both; any other kind gives null
    public static Bitmap mirror(Bitmap src, int kind) {
        Bitmap bitmap = null;
        try {
            String msg = "mirror kind=" + kind;
            DebugLog.markBegin();
            Matrix matrix = new Matrix();
            switch (kind) {
                case 1:
                    matrix.preScale(-1, 1);
                    break;
                case 2:
                    matrix.preScale(1, -1);
                    break;
                // Applying the horizontal flip and then the vertical flip equals a half turn.
                case 3:
                    matrix.preScale(-1, 1);
                    matrix.postScale(1, -1);
                    break;
                default:
                    // This return happens before src is touched, so an unknown kind leaves the
                    // input unrecycled.
                    return null;
            }
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            String resultMsg = "mirrorPic w=" + bitmap.getWidth() + " h=" + bitmap.getHeight();
            DebugLog.markBegin();
            // The source is recycled only after the mirrored copy exists.
            src.recycle();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;

    }

    /**
     * Scales the source so it covers a w by h window, the same choice fitScale makes, and recycles
     * the source on success. Sizes come from integer division: 100x200 into 200x200 gives 200x400
     * at scale 2.0. A scale of exactly 1.0 makes a copy instead of redrawing.
     */
    public static Bitmap fitWindow(Bitmap src, int w, int h) {
        Bitmap bitmap = null;
        try {
            int dstWidth = 0;
            int dstHeight = 0;
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            float scale = 1.0f;

            if (((srcW * h < srcH * w))) {
                dstHeight = (srcH * w / srcW);
                dstWidth = w;
                scale = (float) w / srcW;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            } else {
                dstWidth = (srcW * h / srcH);
                dstHeight = h;
                scale = (float) h / srcH;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            }
            String msg = "srcW=" + srcW + " srcH=" + srcH + " scale=" + scale + " w=" + w + " h=" + h;
            DebugLog.markBegin();

            if (scale == 1.0f) {
                bitmap = src.copy(src.getConfig(), true);
                DebugLog.markBegin();
            } else {
                bitmap = createScaledBitmap(src, dstWidth, dstHeight, src.getConfig());
            }
            src.recycle();
        } catch (Exception e) {
            String msg = "FittingWindow " + e.toString();
            DebugLog.markBegin();
            DebugLog.logException(e);
        }
        return bitmap;
    }



    /**
     * right and bottom are edges, not sizes. An empty or inverted range is
     * widened to one pixel, so the result is never zero-sized. The source is recycled.
     */
    public static Bitmap crop(Bitmap src, int x, int y, int right, int bottom) {
        if (right <= x) {
            right = x + 1;
        }
        if (bottom <= y) {
            bottom = y + 1;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(right - x, bottom - y, src.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // sRect selects the region in source coordinates and dRect places it at the origin of
            // the new bitmap, so the draw copies that region one to one.
            Rect sRect = new Rect(x, y, right, bottom);
            Rect dRect = new Rect(0, 0, right - x, bottom - y);
            canvas.drawBitmap(src, sRect, dRect, paint);
            src.recycle();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }

    /**
     * Draws the whole source stretched into a new dstWidth by dstHeight bitmap, so the aspect
     * ratio is not kept. scale, fitWindow, scaleToFit, scaleCeil and resizeTo all resize through
     * this method. Filtering smooths the resampling, and an exception during allocation gives
     * null.
     */
    private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, Config config) {
        Bitmap bitmap = null;
        try {
            Paint paint = new Paint();
            paint.setDither(false);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            dstWidth = dstWidth > 0 ? dstWidth : 1;
            dstHeight = dstHeight > 0 ? dstHeight : 1;
            // getConfig returns null for bitmaps whose format has no public Config, and ARGB_8888
            // is used in that case.
            Config cfg = config != null ? config : Config.ARGB_8888;
            String msg = "createScaledBitmap " + dstWidth + " " + dstHeight;
            DebugLog.traceEnd();
            bitmap = Bitmap.createBitmap(dstWidth, dstHeight, cfg);
            Canvas canvas = new Canvas(bitmap);
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            Rect sRect = new Rect(0, 0, srcW, srcH);
            Rect dRect = new Rect(0, 0, dstWidth, dstHeight);
            canvas.drawBitmap(src, sRect, dRect, paint);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }

    /**
     * Fits the source inside a w by h box, the opposite of fitWindow. A source wider than the box
     * pins the width, and any other source pins the height. For 400x200 into 100x100, 400*100 >
     * 200*100, so the result is 100x50. The input is recycled only when recycle is true.
     */
    public static Bitmap scaleToFit(Bitmap src, int w, int h, boolean recycle) {
        Bitmap bitmap = null;
        try {
            int dstWidth = 0;
            int dstHeight = 0;
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            float scale = 1.0f;

            if (((srcW * h > srcH * w))) {
                dstHeight = (srcH * w / srcW);
                dstWidth = w;
                scale = (float) w / srcW;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            } else {
                dstWidth = (srcW * h / srcH);
                dstHeight = h;
                scale = (float) h / srcH;
                String msg = "scale=" + scale;
                DebugLog.markBegin();
            }
            scale = (int) (scale * 1000) / 1000.0f;
            String msg = "srcW=" + srcW + " srcH=" + srcH + " scale=" + scale + " w=" + w + " h=" + h;
            DebugLog.markBegin();
            if (null != src) {
                if (src.isRecycled()) {
                    DebugLog.markBegin();
                }
            } else {
                DebugLog.markBegin();
            }

            // The copy path runs only when both computed sizes equal the source sizes, so a fit
            // that changes just one axis still redraws.
            if (srcW == dstWidth && srcH == dstHeight) {
                bitmap = src.copy(src.getConfig(), true);
                DebugLog.markBegin();
            } else {
                bitmap = createScaledBitmap(src, dstWidth, dstHeight, src.getConfig());
            }
            if (recycle) {
                src.recycle();
            }
        } catch (Exception e) {
            String msg = "FittingWindow " + e.toString();
            DebugLog.markBegin();
            DebugLog.logException(e);
        }
        return bitmap;
    }

    // File layout: width and height as big-endian ints, then raw ARGB_8888 pixels
    public static Bitmap readPicBuffer(String path) {
        Bitmap bitmap = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            DebugLog.markStartTime();
            bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] temp = new byte[40];
            // Two 4-byte reads give the width and then the height through bytesToInt, and only the
            // first four bytes of temp are used each time.
            bufferedInputStream.read(temp, 0, 4);
            int w = bytesToInt(temp);

            bufferedInputStream.read(temp, 0, 4);
            int h = bytesToInt(temp);

            // The remaining bytes, counted by available(), are the pixel data. They are copied in
            // the bitmap's own byte order, the layout that saveBitmapBuffer writes with
            // copyPixelsToBuffer.
            byte[] buffer = new byte[bufferedInputStream.available()];

            bufferedInputStream.read(buffer, 0, buffer.length);
            bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
            String msg = "readPicBuffer path=" + path;
            DebugLog.checkStartTime();
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            // The stream is closed in finally so it is released whether the read succeeds or
            // fails.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes an image for preview with a power-of-two sample size chosen so the width falls below
     * iMax and the height below 1200. Only the sampled path crops tall images and applies the EXIF
     * orientation; a file that already fits is decoded whole with neither step. A missing file
     * returns null, and other exceptions are not caught here.
     */
    public static Bitmap loadPreviewBitmap(String PicPathName, int iMax, Config cfg) {
        Bitmap bMap = null;
        int i = 1;
        File PicFile = new File(PicPathName);
        try {
            DebugLog.markStep();
            FileInputStream is = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. If the
            // file cannot be decoded they are -1, the loop exits at once and the full-decode
            // branch runs.
            opt.inJustDecodeBounds = true;
            is = new FileInputStream(PicFile);
            BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (IOException e) {
                com.renvozo.kankan.mtxx.DebugLog.logException(e);
            }
            int width_tmp = opt.outWidth;
            int height_tmp = opt.outHeight;
            String sizeMsg = "width_tmp=" + width_tmp + " height_tmp=" + height_tmp;
            DebugLog.markBegin();
            // Halves both sides and doubles i until the width is below iMax and the height below
            // 1200. For 4000x3000 with iMax 1000 the steps are 2000x1500 (i=2), 1000x750 (i=4) and
            // 500x375 (i=8), then the loop stops, because >= counts the limit itself.
            while (true) {
                if (width_tmp >= iMax || height_tmp >= 1200 )
                {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    i *= 2;
                } else {
                    break;
                }
            }
            String scaleMsg = "PreviewBigPic___ scale=" + i + " width_tmp=" + width_tmp + " height_tmp=" + height_tmp;
            DebugLog.markBegin();
            String strOrival = "1";
            if (i > 1) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inSampleSize 8, a 4000x3000 file decodes to about 500x375.
                options.inSampleSize = i;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = cfg;
                FileInputStream is2 = new FileInputStream(PicFile);
                bMap = BitmapFactory.decodeStream(is2, null, options);
                try {
                    is2.close();
                } catch (IOException e) {
                    com.renvozo.kankan.mtxx.DebugLog.logException(e);
                }
                // A null decode returns at once, before the crop and rotation that would
                // dereference it.
                if (bMap == null) {
                    return null;
                }
                // Images taller than three times their width keep only the central band of height
                // 3w. For 100x500, l = 300 and the crop spans rows 100 to 400.
                if (bMap.getHeight() > bMap.getWidth() * 3) {
                    int w = bMap.getWidth();
                    int h = bMap.getHeight();
                    int l = w * 3;
                    bMap = crop(bMap, 0, (h - l) / 2, w, (h - l) / 2 + l);
                }

                // The orientation is looked up only when the SDK level is at least ECLAIR;
                // otherwise "1" leaves the bitmap as decoded.
                if ((Integer.valueOf(android.os.Build.VERSION.SDK)).intValue() >= android.os.Build.VERSION_CODES.ECLAIR) {
                    strOrival = PuzzleBitmapUtils.readExifOrientation(PicPathName);
                    String orientationMsg = "__PreviewBigPicTemplate1  strOrival=" + strOrival;
                    DebugLog.trace();
                }
                // Apply the EXIF orientation
                switch (DeviceUtil.parseIntSafe(strOrival)) {
                    // The codes follow the EXIF orientation tag. 3, 6 and 8 turn the image 180, 90
                    // and 270 degrees, 2 and 4 flip it horizontally and vertically, and 5 and 7
                    // pair a quarter turn with a horizontal flip. Any other value leaves the
                    // bitmap unchanged.
                    case 1:
                        break;
                    case 8:
                        bMap = rotate(bMap, 270);
                        break;
                    case 3:
                        bMap = rotate(bMap, 180);
                        break;
                    case 6:
                        bMap = rotate(bMap, 90);
                        break;
                    case 2:
                        bMap = mirror(bMap, 1);
                        break;
                    case 4:
                        bMap = mirror(bMap, 2);
                        break;
                    case 5:
                        // Each call recycles its input and returns a new bitmap, so the first
                        // result feeds the second. Case 7 runs the same two steps in the opposite
                        // order and gives a different image.
                        bMap = rotate(bMap, 90);
                        bMap = mirror(bMap, 1);
                        break;
                    case 7:
                        bMap = mirror(bMap, 1);
                        bMap = rotate(bMap, 90);
                        break;
                }

            } else {
                // i stays 1 when the bounds already fit or could not be read, so the file is
                // decoded at full size with decodeFile.
                String defaultMsg = "PreviewBigPic scale=1 ____" + i;
                DebugLog.markBegin();
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inDither = false;
                options.inPreferredConfig = cfg;
                bMap = BitmapFactory.decodeFile(PicPathName, options);
            }
            return bMap;
        } catch (java.io.FileNotFoundException e) {
            com.renvozo.kankan.mtxx.DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Decodes an asset by name using the shared ShareState.bitmapConfig. A failure to open the
     * asset is logged and gives null.
     */
    public static Bitmap loadAssetBitmap(String fileName, AssetManager am) {
        Bitmap bMap = null;
        try {
            long startTime = System.currentTimeMillis();
            String pathMsg = "LoadAssertsPic path=" + fileName;
            DebugLog.markEnd();
            InputStream is = am.open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = ShareState.bitmapConfig;
            bMap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            String timeMsg = "LoadAssertsPic time=" + (System.currentTimeMillis() - startTime);
            DebugLog.markBegin();
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return bMap;
    }

    /**
     * Follows the same flow as loadPreviewBitmap, but with a fixed limit of 800 on both sides. For
     * 1600x1200 the loop gives 800x600 (i=2) and then 400x300 (i=4), since 800 is not below 800.
     */
    public static Bitmap loadPreviewBitmapFixed(String PicPathName, Config cfg) {
        Bitmap bMap = null;
        int i = 1;
        File PicFile = new File(PicPathName);
        try {
            DebugLog.markStep();
            FileInputStream is = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            is = new FileInputStream(PicFile);
            BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (IOException e) {
                com.renvozo.kankan.mtxx.DebugLog.logException(e);
            }
            int width_tmp = opt.outWidth;
            int height_tmp = opt.outHeight;
            String sizeMsg = "width_tmp=" + width_tmp + " height_tmp=" + height_tmp;
            DebugLog.markBegin();
            while (true) {
                if (width_tmp >= 800 || height_tmp >= 800 )
                {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    i *= 2;
                } else {
                    break;
                }
            }
            String scaleMsg = "PreviewBigPic___ scale=" + i + " width_tmp=" + width_tmp + " height_tmp=" + height_tmp;
            DebugLog.markBegin();
            DebugLog.markStep();

            if (i > 1) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = i;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = cfg;
                String sampleMsg = "PreviewBigPic scale=" + i + " width_tmp=" + width_tmp + " height_tmp=" + height_tmp;
                DebugLog.markEnd();
                FileInputStream is2 = new FileInputStream(PicFile);
                bMap = BitmapFactory.decodeStream(is2, null, options);
                try {
                    is2.close();
                } catch (IOException e) {
                    com.renvozo.kankan.mtxx.DebugLog.logException(e);
                }
                if (bMap == null) {
                    return null;
                }
                if (bMap.getHeight() > bMap.getWidth() * 3) {
                    int w = bMap.getWidth();
                    int h = bMap.getHeight();
                    int l = w * 3;
                    bMap = crop(bMap, 0, (h - l) / 2, w, (h - l) / 2 + l);
                }

                String strOrival = "1";
                if ((Integer.valueOf(android.os.Build.VERSION.SDK)).intValue() >= android.os.Build.VERSION_CODES.ECLAIR) {
                    strOrival = PuzzleBitmapUtils.readExifOrientation(PicPathName);
                    String orientationMsg = "__PreviewBigPicTemplate0  strOrival=" + strOrival;
                    DebugLog.trace();

                }
                // Apply the EXIF orientation
                switch (DeviceUtil.parseIntSafe(strOrival)) {
                    case 1:
                        break;
                    case 8:
                        bMap = rotate(bMap, 270);

                        break;
                    case 3:
                        bMap = rotate(bMap, 180);

                        break;
                    case 6:
                        bMap = rotate(bMap, 90);

                        break;
                    case 2:
                        bMap = mirror(bMap, 1);
                        break;
                    case 4:
                        bMap = mirror(bMap, 2);
                        break;
                    case 5:
                        bMap = rotate(bMap, 90);
                        bMap = mirror(bMap, 1);
                        break;
                    case 7:
                        bMap = mirror(bMap, 1);
                        bMap = rotate(bMap, 90);
                        break;
                }
                String resultMsg = "PreviewBigPic bmpReturn w=" + bMap.getWidth() + " h=" + bMap.getHeight();
                DebugLog.markEnd();
                DebugLog.markStep();
            } else {
                String defaultMsg = "PreviewBigPic scale=1 ____" + i;
                DebugLog.markBegin();
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inDither = false;
                options.inPreferredConfig = cfg;

                bMap = BitmapFactory.decodeFile(PicPathName, options);
            }
            return bMap;
        } catch (java.io.FileNotFoundException e) {
            com.renvozo.kankan.mtxx.DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Encodes the bitmap according to iQuality: 1 is JPEG at 95, 2 is PNG (lossless, so the 100
     * only fills the parameter), 3 is JPEG at 75 and 5 is JPEG at 100. Any other value writes no
     * bytes and leaves an empty file. A path that cannot be opened is logged and nothing is
     * written.
     */
    public static void saveBitmap(String PicPathName, Bitmap image, int iQuality) {
        BufferedOutputStream fosOut = null;
        File PicFile = new File(PicPathName);
        try {
            fosOut = new BufferedOutputStream(new FileOutputStream(PicFile));
            DebugLog.recordTimestamp();
            if (iQuality == 1) {
                image.compress(CompressFormat.JPEG, 95, fosOut);
                DebugLog.trace();

            } else if (iQuality == 2) {
                DebugLog.trace();
                image.compress(CompressFormat.PNG, 100, fosOut);
            } else if (iQuality == 3) {
                DebugLog.trace();
                image.compress(CompressFormat.JPEG, 75, fosOut);
            } else if (iQuality == 5) {
                image.compress(CompressFormat.JPEG, 100, fosOut);
                DebugLog.trace();
            }
            String msg = "savePic quality=" + iQuality + " path=" + PicPathName;
            DebugLog.checkTimestamps();

            try {
                fosOut.flush();
                fosOut.close();
            } catch (IOException e) {
                com.renvozo.kankan.mtxx.DebugLog.logException(e);
            }
        } catch (FileNotFoundException e) {
            com.renvozo.kankan.mtxx.DebugLog.logException(e);
        }
    }

    /**
     * Computes the fit-inside size for sw by sh in a w by h box, as scaleToFit does, without
     * needing a bitmap. dxdyds needs at least three slots and receives the width, height and
     * scale; for 400x200 into 100x100 it gets 100, 50 and 0.25. The method returns true in every
     * case, including after a logged exception.
     */
    public static boolean computeFitSize(int sw, int sh, int w, int h, float[] dxdyds) {
        try {
            int dw = 0;
            int dh = 0;
            int srcW = sw;
            int srcH = sh;

            if (((srcW * h > srcH * w))) {
                dw = w;
                dh = (srcH * w / srcW);
                dxdyds[0] = dw;
                dxdyds[1] = dh;
                dxdyds[2] = (float) w / srcW;
            } else {
                dw = (srcW * h / srcH);
                dh = h;
                dxdyds[0] = dw;
                dxdyds[1] = dh;
                dxdyds[2] = (float) h / srcH;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return true;
    }

    /**
     * Returns true only when it actually recycled the bitmap; a null or already recycled bitmap
     * gives false.
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        boolean b = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            b = true;
        }
        return b;
    }

    /**
     * Overwrites the rectangle with one constant ARGB color, using a pixel array of rect.width by
     * rect.height with stride rect.width. setPixels needs a mutable bitmap and a rectangle inside
     * its bounds, and throws otherwise.
     */
    public static boolean fillRect(Bitmap src, Rect rect) {
        int len = rect.width() * rect.height();
        int[] colores = new int[len];
        for (int i = 0; i < len; i++) {
            colores[i] = 0x110000FF;
        }
        src.setPixels(colores, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());

        return true;
    }

    /**
     * Writes the raw format that readPicBuffer reads: the width and height as big-endian ints,
     * then the pixel bytes. The buffer holds four bytes per pixel, and the method returns true
     * even when the write fails with a logged IOException.
     */
    public static boolean saveBitmapBuffer(String path, Bitmap bm) {
        DebugLog.markStartTime();
        ByteBuffer byteBuffer = ByteBuffer.allocate(bm.getWidth() * bm.getHeight() * 4);
        bm.copyPixelsToBuffer(byteBuffer);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            fileOutputStream.write(intToBytes(bm.getWidth()));
            fileOutputStream.write(intToBytes(bm.getHeight()));
            fileOutputStream.write(byteBuffer.array());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        String msg = "savePicBuffer path=" + path;
        DebugLog.checkStartTime();
        return true;
    }

    /**
     * Splits an int into four big-endian bytes by shifting and masking, so 300 becomes 0, 0, 1,
     * 44, which bytesToInt turns back into 300.
     */
    private static byte[] intToBytes(final int i) {

        byte[] b = new byte[4];
        b[0] = (byte) ((i >> 24) & 0xff);
        b[1] = (byte) ((i >> 16) & 0xff);
        b[2] = (byte) ((i >> 8) & 0xff);
        b[3] = (byte) (i & 0xff);
        String msg = "int2bytes i=" + i + " b0=" + b[0] + " b1=" + b[1] + " b2=" + b[2] + " b3=" + b[3];
        DebugLog.trace();
        return b;
    }

    // Crops the center to a 5:7 width-to-height ratio
    public static Bitmap cropToAspectRatio(Bitmap bitmap) {
        Bitmap dstBitmap = null;
        // The constant is 5/7 as a float. A bitmap narrower than 5:7 loses its top and bottom:
        // 500x1000 gives yOffset (1000 - 700) / 2 = 150, so rows 150 to 850 are kept. Otherwise
        // the sides are trimmed, and the truncations make the ratio approximate: 1000x1000 gives
        // xOffset 142 and columns 142 to 858. crop recycles the input.
        if (bitmap.getWidth() < bitmap.getHeight() * 0.71428573f) {
            int yOffset = (int) (bitmap.getHeight() - bitmap.getWidth() / 0.71428573f) / 2;
            dstBitmap = crop(bitmap, 0, yOffset, bitmap.getWidth(), bitmap.getHeight() - 2 * yOffset + yOffset);
        } else {
            int xOffset = (int) (bitmap.getWidth() - bitmap.getHeight() * 0.71428573f) / 2;
            dstBitmap = crop(bitmap, xOffset, 0, bitmap.getWidth() - 2 * xOffset + xOffset, bitmap.getHeight());
        }
        return dstBitmap;
    }

    /**
     * Works like scale but rounds sizes up unless they are already whole: 101 at 0.5 gives 50.5 +
     * 0.99, which is 51, while 100 gives 50.99, which is 50. The 1.0 path copies into
     * ShareState.bitmapConfig rather than the source's config, and the source is never recycled.
     */
    public static Bitmap scaleCeil(Bitmap src, float scale) {
        Bitmap bitmap = null;
        try {
            if (scale == 1.0f) {
                bitmap = src.copy(ShareState.bitmapConfig, true);
                DebugLog.markBegin();
            } else {
                int dstWidth = (int) (src.getWidth() * scale + 0.99f);
                int dstHeight = (int) (src.getHeight() * scale + 0.99f);
                dstWidth = dstWidth > 0 ? dstWidth : 1;
                dstHeight = dstHeight > 0 ? dstHeight : 1;
                bitmap = createScaledBitmap(src, dstWidth, dstHeight, src.getConfig());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }
    
    /**
     * Stretches the source to exactly width by height without keeping the aspect ratio. Input that
     * is already that size is copied into ShareState.bitmapConfig, and the source is not recycled.
     */
    public static Bitmap resizeTo(Bitmap src, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (width == src.getWidth() && height == src.getHeight()) {
                bitmap = src.copy(ShareState.bitmapConfig, true);
                DebugLog.markBegin();
            } else {
                bitmap = createScaledBitmap(src, width, height, src.getConfig());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return bitmap;
    }
}
