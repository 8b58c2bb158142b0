/*
 * Reads and rewrites Android bitmaps through int ARGB pixel arrays that the native JNI object
 * edits, then writes back with setPixels. The two-half frame methods copy the top rows of the
 * bitmap and the overlay, run the native routine, write them back, and then repeat for the bottom
 * rows, so only one half of each image is held as an int array at a time. The file also unpacks
 * raw little-endian pixel bytes, reads image bounds and EXIF orientation, computes a rotated and
 * scaled bounding rect, and draws a bitmap centre-cropped into a canvas rect.
 */
package com.mt.mtxx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.renvozo.kankan.mtxx.ShareState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class PuzzleBitmapUtils {
    /**
     * Holds 101 entries that rise from 0.0 at index 0, left at the array default, to 1.0 at index
     * 50 and 10.0 at index 100.
     */
    private static float[] scaleTable;
    /**
     * Shared by every frame method; it is created once in the static initialiser below.
     */
    private static com.mt.mtxx.image.JNI jni;

    static {
        float[] values = new float[101];
        values[1] = 0.01F;
        values[2] = 0.02F;
        values[3] = 0.04F;
        values[4] = 0.05F;
        values[5] = 0.06F;
        values[6] = 0.07F;
        values[7] = 0.08F;
        values[8] = 0.1F;
        values[9] = 0.11F;
        values[10] = 0.12F;
        values[11] = 0.14F;
        values[12] = 0.15F;
        values[13] = 0.16F;
        values[14] = 0.17F;
        values[15] = 0.18F;
        values[16] = 0.2F;
        values[17] = 0.21F;
        values[18] = 0.22F;
        values[19] = 0.24F;
        values[20] = 0.25F;
        values[21] = 0.27F;
        values[22] = 0.28F;
        values[23] = 0.3F;
        values[24] = 0.32F;
        values[25] = 0.34F;
        values[26] = 0.36F;
        values[27] = 0.38F;
        values[28] = 0.4F;
        values[29] = 0.42F;
        values[30] = 0.44F;
        values[31] = 0.46F;
        values[32] = 0.48F;
        values[33] = 0.5F;
        values[34] = 0.53F;
        values[35] = 0.56F;
        values[36] = 0.59F;
        values[37] = 0.62F;
        values[38] = 0.65F;
        values[39] = 0.68F;
        values[40] = 0.71F;
        values[41] = 0.74F;
        values[42] = 0.77F;
        values[43] = 0.8F;
        values[44] = 0.83F;
        values[45] = 0.86F;
        values[46] = 0.89F;
        values[47] = 0.92F;
        values[48] = 0.95F;
        values[49] = 0.98F;
        values[50] = 1.0F;
        values[51] = 1.06F;
        values[52] = 1.12F;
        values[53] = 1.18F;
        values[54] = 1.24F;
        values[55] = 1.3F;
        values[56] = 1.36F;
        values[57] = 1.42F;
        values[58] = 1.48F;
        values[59] = 1.54F;
        values[60] = 1.6F;
        values[61] = 1.66F;
        values[62] = 1.72F;
        values[63] = 1.78F;
        values[64] = 1.84F;
        values[65] = 1.9F;
        values[66] = 1.96F;
        values[67] = 2.0F;
        values[68] = 2.12F;
        values[69] = 2.25F;
        values[70] = 2.37F;
        values[71] = 2.5F;
        values[72] = 2.62F;
        values[73] = 2.75F;
        values[74] = 2.87F;
        values[75] = 3.0F;
        values[76] = 3.2F;
        values[77] = 3.4F;
        values[78] = 3.6F;
        values[79] = 3.8F;
        values[80] = 4.0F;
        values[81] = 4.3F;
        values[82] = 4.7F;
        values[83] = 4.9F;
        values[84] = 5.0F;
        values[85] = 5.5F;
        values[86] = 6.0F;
        values[87] = 6.5F;
        values[88] = 6.8F;
        values[89] = 7.0F;
        values[90] = 7.3F;
        values[91] = 7.5F;
        values[92] = 7.8F;
        values[93] = 8.0F;
        values[94] = 8.4F;
        values[95] = 8.7F;
        values[96] = 9.0F;
        values[97] = 9.4F;
        values[98] = 9.6F;
        values[99] = 9.8F;
        values[100] = 10.0F;
        scaleTable = values;
        jni = new com.mt.mtxx.image.JNI();
    }

    // Processes the top half first, then the bottom half (including an odd last row).
    public static Bitmap addPuzzleFrame(Bitmap bitmap, Bitmap bitmap2) {
        Bitmap result;
        try {
            DebugLog.traceEnd();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Integer halving. For a height of 7, h is 3, so the top pass covers rows 0 to 2 and
            // the bottom pass covers rows 3 to 6.
            h /= 2;
            int[] overlayPixels = getPixelRegion(bitmap2, 0, w, h);
            int[] pixels = getPixelRegion(bitmap, 0, w, h);
            // The native call works on the pixels array, and the same array is then written back
            // into the bitmap's top rows.
            jni.PTAddPuzzleFrame(pixels, overlayPixels, w, h);
            applyPixelsRegion(bitmap, pixels, 0, w, h);
            // i is 1 only for an odd height, so the bottom pass takes the extra row and the two
            // passes together cover every row exactly once.
            int i = bitmap.getHeight() % 2;
            overlayPixels = getPixelRegion(bitmap2, h, w, h + i);
            DebugLog.traceEnd();
            // The overlay is recycled only after both of its halves have been copied out, so it
            // cannot be read again below. Callers must not use it after this call, even when the
            // method returns null.
            BitmapUtils.recycleBitmap(bitmap2);
            System.gc();

            pixels = getPixelRegion(bitmap, h, w, h + i);
            jni.PTAddPuzzleFrame(pixels, overlayPixels, w, h + i);
            applyPixelsRegion(bitmap, pixels, h, w, h + i);
            System.gc();
            result = bitmap;
        } catch (Exception e) {
            // Any failure part way through leaves the bitmap with its top half already changed and
            // returns null.
            result = null;
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * Has the same two-pass layout as addPuzzleFrame, but calls the white native variant, and the
     * overlay is recycled only when recycleOverlay is true.
     */
    public static Bitmap addPuzzleFrameWhite(Bitmap bitmap, Bitmap overlay, boolean recycleOverlay) {
        Bitmap result;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            h /= 2;
            int[] overlayPixels = getPixelRegion(overlay, 0, w, h);
            int[] pixels = getPixelRegion(bitmap, 0, w, h);
            jni.PTAddPuzzleFrameWhite(pixels, overlayPixels, w, h);
            applyPixelsRegion(bitmap, pixels, 0, w, h);
            int i = bitmap.getHeight() % 2;
            overlayPixels = getPixelRegion(overlay, h, w, h + i);
            DebugLog.traceEnd();
            if (recycleOverlay) {
                BitmapUtils.recycleBitmap(overlay);
                System.gc();
            }
            pixels = getPixelRegion(bitmap, h, w, h + i);

            jni.PTAddPuzzleFrameWhite(pixels, overlayPixels, w, h + i);
            applyPixelsRegion(bitmap, pixels, h, w, h + i);
            result = bitmap;
        } catch (Exception e) {
            result = null;
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * Writes a full-size pixel array back. It returns the bitmap only when the array length equals
     * width times height and is non-zero; otherwise it returns null and leaves the bitmap
     * unchanged.
     */
    private static Bitmap applyPixels(Bitmap bitmap, int[] pixels) {
        Bitmap result;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (pixels.length != w * h) {
                result = null;
                return result;
            }
            if (pixels.length > 0) {
                if (bitmap != null) {
                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                    result = bitmap;
                    return result;
                }
                result = null;
                return result;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        result = null;
        return result;
    }

    /**
     * Writes a band of h full-width rows starting at row top. A length that is not w times h, or
     * an empty array, returns null without touching the bitmap.
     */
    private static Bitmap applyPixelsRegion(Bitmap bitmap, int[] pixels, int top, int w, int h) {
        Bitmap result;
        try {
            if (pixels.length != w * h) {
                result = null;
                return result;
            }
            if (pixels.length > 0) {
                if (bitmap != null) {
                    bitmap.setPixels(pixels, 0, w, 0, top, w, h);
                    result = bitmap;
                    return result;
                }
                result = null;
                return result;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        result = null;
        return result;
    }

    /**
     * Builds a bitmap from raw pixel bytes, four bytes per pixel in row order. It returns null
     * when the data is empty, its length is not width times height times 4, creation fails, or an
     * exception is thrown.
     */
    public static Bitmap argbBytesToBitmap(byte[] data, int width, int height) {
        Bitmap result;
        try {
            int[] pixels;
            int j;
            int i;
            if (data.length > 0) {
                if (data.length != width * height * 4) {
                    String message = "bytesARGB2Bimap data.length=" + data.length + " w*h*4=" + width * height * 4;
                    DebugLog.markSegment();
                    result = null;
                } else {
                    // The bitmap uses the config shared in ShareState, not one derived from the
                    // byte layout.
                    result = Bitmap.createBitmap(width, height, ShareState.bitmapConfig);
                    if (result != null) {
                        pixels = new int[width * height];
                        j = 0;
                        i = 0;
                        // j steps four bytes at a time through data, and i steps one pixel through
                        // the int array, so they stay in step across rows.
                        int k = 0;
                        while (true) {
                            if (k < height) {
                                int m = 0;
                                while (m < width) {
                                    // Little-endian bytes: blue/low byte first, alpha/high byte last.
                                    pixels[i] = (0xFF & data[j]) + ((0xFF & data[(j + 1)]) << 8) + ((0xFF & data[(j + 2)]) << 16) + ((0xFF & data[(j + 3)]) << 24);
                                    m += 1;
                                    j += 4;
                                    i += 1;
                                }
                                k += 1;
                            } else {
                                // All pixels are written in one call after the whole array is
                                // filled.
                                result.setPixels(pixels, 0, width, 0, 0, width, height);
                                return result;
                            }
                        }
                    }
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            result = null;
            DebugLog.logException(e);

        }
        return result;
    }

    public static String readExifOrientation(String path) {
        return ExifReader.readOrientation(path);
    }

    // Bounding box of the source rotated by the angle, scaled around the centre of the current rect.
    public static boolean computeFittingRect(int w, int h, int curW, int curH, int left, int top, float scale, float angle, float[] out) {
        boolean result;
        int x = left + curW / 2;
        int y = top + curH / 2;
        String puzzleW = "___GetFittingSize midX=" + x + " midY=" + y + " curW=" + curW + " curH=" + curH;
        DebugLog.trace();
        String puzzleW1 = "___GetFittingSize midX=" + x + " midY=" + y;
        DebugLog.trace();
        int[] rotatedSize = new int[2];
        puzzleW1 = "_____________________________GetRotateSize srcW=" + w + " srcH=" + h;
        DebugLog.trace();
        float radians = 0.0F;
        // Angles of 0, 180 and 360 keep the source size, and 90 and 270 swap it. Any other angle
        // in range uses the projected extents.
        if ((angle == 0.0F) || (angle == 180.0F) || (angle == 360.0F)) {
            DebugLog.markEnd();
            rotatedSize[0] = w;
            rotatedSize[1] = h;
        } else if ((angle != 90.0F) && (angle != 270.0F)) {
            // For w=100, h=50 and an angle of 30, hs=25, wc=86, ws=50 and hc=43 after truncation,
            // which gives a 111 by 93 box. Negative angles also land in this branch.
            if ((angle < 90.0F) || ((angle > 180.0F) && (angle < 270.0F))) {
                radians = (float) (angle * Math.PI / 180.0D);
                int hs = (int) Math.abs(h * Math.sin(radians));
                int wc = (int) Math.abs(w * Math.cos(radians));
                int ws = (int) Math.abs(w * Math.sin(radians));
                int hc = (int) Math.abs(h * Math.cos(radians));
                puzzleW = "hs0=" + hs + " wc=" + wc + " ws=" + ws + " hc=" + hc;
                DebugLog.trace();
                rotatedSize[0] = (hs + wc);
                rotatedSize[1] = (hc + ws);
            } else if (((angle > 90.0F) && (angle < 180.0F)) || ((angle > 270.0F) && (angle < 360.0F))) {
                radians = (float) (angle * Math.PI / 180.0D);
                int hs = (int) Math.abs(h * Math.sin(radians));
                int wc = (int) Math.abs(w * Math.cos(radians));
                int ws = (int) Math.abs(w * Math.sin(radians));
                int hc = (int) Math.abs(h * Math.cos(radians));
                puzzleW = "hs1=" + hs + " wc=" + wc + " ws=" + ws + " hc=" + hc;
                DebugLog.trace();
                rotatedSize[0] = (hs + wc);
                rotatedSize[1] = (hc + ws);
            }
        } else {
            rotatedSize[0] = h;
            rotatedSize[1] = w;
        }
        // Integer halving drops an odd pixel before scaling: a half-width of 111 becomes 55. With
        // scale 2, the rect spans the centre x minus 110 to the centre x plus 110.
        int halfW = rotatedSize[0] / 2;
        int halfH = rotatedSize[1] / 2;
        puzzleW = "optHalfW=" + halfW + " optHalfH=" + halfH;
        DebugLog.markFinish();
        out[0] = x - halfW * scale;
        out[1] = y - halfH * scale;
        out[2] = x + halfW * scale;
        out[3] = y + halfH * scale;
        out[4] = scale;
        puzzleW1 = "x=" + out[0] + " y=" + out[1] + " l=" + out[2] + " b=" + out[3];
        DebugLog.markFinish();
        result = true;
        return result;
    }

    /**
     * Applies the native alpha frame to the whole bitmap, using the four region arrays with
     * x.length as the count. The result is always true, even when an exception was caught and
     * logged.
     */
    public static boolean addPuzzleFrameAlpha(Bitmap bitmap, int[] x, int[] y, int[] right, int[] bottom) {
        try {
            int[] inPixels = getPixels(bitmap);
            String puzzleW = "AddPuzzleFrameAlphaNew srcW=" + bitmap.getWidth() + " srch=" + bitmap.getHeight() + " x=" + x.toString() + " y=" + y + " r=" + right + " b=" + bottom + " len=" + x.length;
            DebugLog.markFinish();
            jni.PTAddPuzzleFrameAlphaNew(inPixels, bitmap.getWidth(), bitmap.getHeight(), x, y, right, bottom, x.length);
            applyPixels(bitmap, inPixels);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return true;
    }

    public static boolean drawBitmapCentered(Canvas dst, Bitmap src, Rect dstRect) {
        boolean result;
        Rect srcRect;
        try {
            // A source narrower than the target is first scaled to the target width with its
            // aspect ratio kept. For example, 200x100 into 400x300 becomes 400x200.
            boolean flag = src.getWidth() < dstRect.width();
            if (flag) {
                int height = src.getHeight() * dstRect.width() / src.getWidth();
                src = BitmapUtils.resizeTo(src, dstRect.width(), height);
            }

            // A centre-crop offset. For a 600x400 source and a 400x300 rect, the offsets are 100
            // and 50, so srcRect is (100,50,500,350). When the source is shorter than the rect,
            // the offset is negative.
            int w = (src.getWidth() - dstRect.width()) / 2;
            int h = (src.getHeight() - dstRect.height()) / 2;
            String puzzleW = "drawBmpMidToCanvas  dw=" + w + " dh=" + h + " rect=" + dstRect + " bmp W=" + src.getWidth() + " h=" + src.getHeight();

            DebugLog.trace();
            // Clamps the crop's right and bottom edges to the source size so that they never pass
            // the bitmap's edge.
            int pad = w + dstRect.width();
            if (pad > src.getWidth()) {
                pad = src.getWidth();
            }

            int pad2 = h + dstRect.height();
            if (pad2 > src.getHeight()) {
                pad2 = src.getHeight();
            }

            srcRect = new Rect(w, h, pad, pad2);
            dst.drawBitmap(src, srcRect, dstRect, null);
            // Only the scaled copy made above is recycled here; a source drawn without resizing is
            // left alone.
            if (flag) {
                src.recycle();
                result = true;
            } else {
                result = true;
            }
        } catch (Exception e) {
            // Failures are logged, but the method still reports true.
            result = true;
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * Copies the whole bitmap into a new array. The result is null if an exception is thrown
     * before the allocation.
     */
    private static int[] getPixels(Bitmap bitmap) {
        int[] i = null;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            i = new int[w * h];
            bitmap.getPixels(i, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return i;
    }

    /**
     * Reads a band of height rows starting at row top, with x from 0 and stride w. If getPixels
     * throws, the allocated array comes back with no pixels copied into it.
     */
    private static int[] getPixelRegion(Bitmap bitmap, int top, int w, int height) {
        int[] i = null;
        int j = w * height;
        try {
            i = new int[j];
            bitmap.getPixels(i, 0, w, 0, top, w, height);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return i;
    }

    /**
     * Processes the whole bitmap in one pass rather than in halves, leaves the overlay unrecycled,
     * and only logs the elapsed time.
     */
    public static Bitmap addPuzzleFrameTimed(Bitmap bitmap, Bitmap overlay) {
        Bitmap result;
        long startTime;
        try {
            startTime = System.currentTimeMillis();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = getPixels(bitmap);
            int[] overlayPixels = getPixels(overlay);
            jni.PTAddPuzzleFrame(pixels, overlayPixels, w, h);
            applyPixels(bitmap, pixels);
        } catch (Exception e) {
            result = null;
            DebugLog.logException(e);
            return result;
        }
        result = bitmap;
        try {
            long endTime = System.currentTimeMillis();
            String puzzleW = "AddPuzzleFrame time=" + (endTime - startTime);
            DebugLog.markBegin();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * Get the picture size, with the height capped at three times the width and
     * the sides swapped for EXIF orientations 5 to 8.
     */
    public static Point getPicSize(String path) {
        Point thumbRect = new Point(0, 0);
        try {
            String puzzleW = "getPicSize path=" + path;
            DebugLog.markBegin();
            File f = new File(path);
            puzzleW = "getPicSize path2=" + path;
            DebugLog.markBegin();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the header is decoded, so outWidth and outHeight are filled in without
            // allocating pixel memory.
            opts.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            thumbRect.x = (opts.outWidth);
            thumbRect.y = (opts.outHeight);

            // Caps tall images. A 1000x5000 image is reported as 1000x3000.
            if (thumbRect.y > thumbRect.x * 3) {
                thumbRect.y = (thumbRect.x * 3);
            }

            // This stays "1", so no swap happens, when the SDK check below is false.
            String strOrival = "1";

            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
                strOrival = ExifReader.readOrientation(path);
                String templateW = "__getPicSizeTemplate  strOrival=" + strOrival;
                DebugLog.trace();
            }
            // Orientations 5 to 8 swap the sides after the height cap. A 1000x5000 image with
            // orientation 6 becomes 3000x1000.
            switch (DeviceUtil.parseIntSafe(strOrival)) {
                case 5:
                case 6:
                case 7:
                case 8:
                    int swap = thumbRect.y;
                    thumbRect.y = thumbRect.x;
                    thumbRect.x = swap;
                    break;
            }
        } catch (IOException e) {
            // A missing or unreadable file returns the point as it was when the exception was
            // thrown, which is (0,0) if the open itself failed.
            DebugLog.logException(e);
            return thumbRect;
        }
        return thumbRect;
    }
}
