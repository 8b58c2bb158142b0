/*
 * Decodes a downsampled Bitmap for an image file. For files whose header parse reports type 31, it
 * keeps the Exif-embedded thumbnail unless a subsampled decode of the full file would be wider.
 * Otherwise, or when that path gives no bitmap, it decodes the file through a descriptor using
 * computeSampleSize. It returns null when the bounds cannot be read or decoding fails.
 */
package com.renvozo.kankan.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class ThumbnailLoader {
  /**
   * Computes the sample size for decoding a thumbnail from the decoded bounds.
   */
  private static int computeSampleSize(BitmapFactory.Options options) {
    double w = options.outWidth;
    double h = options.outHeight;
    int maxNumOfPixels = 196608;
    int minSideLength = 320;
    int roundedSize;

    // Takes the larger of two estimates: the sample that keeps the pixel count at or under 196608,
    // and floor(side/320) on the shorter side. For 4000x3000 these are ceil(7.81)=8 and
    // min(12,9)=9, so 9 is used and rounded to 16; for 1024x768 both are 2.
    int initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    int initialSize2 = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
    if (initialSize2 < initialSize) {
      initialSize2 = initialSize;
    }

    if (initialSize2 <= 8) {
      // The empty-bodied loop doubles up to the next power of two, so 3 becomes 4 and 5 becomes 8;
      // above 8 the value is rounded up to a multiple of 8.
      for (roundedSize = 1; roundedSize < initialSize2; roundedSize <<= 1);
    } else {
      roundedSize = (initialSize2 + 7) / 8 * 8;
    }
    return roundedSize;
  }

  static public Bitmap loadThumbnail(String path) {
    Bitmap bitmap = null;
    ThumbnailResult result = new ThumbnailResult();
    // files of type 31 may use the thumbnail embedded in the Exif data
    FileHeader head = FileHeaderParser.parseHeader(path);
    // head is null when the header parse fails, and then only the descriptor path below runs.
    if (head != null && head.type == 31) {
      if (path != null) {
        byte[] array = null;
        try {
          ExifInterface exif = new ExifInterface(path);
          array = exif.getThumbnail();
        } catch (IOException ex) {
          Log.w("ThumbnailUtils", ex);
        }

        BitmapFactory.Options optionsFullThumb = new BitmapFactory.Options();
        BitmapFactory.Options optionsExifThumb = new BitmapFactory.Options();
        int width = 0;

        if (array != null) {
          optionsExifThumb.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(array, 0, array.length,
              optionsExifThumb);

          // width is the embedded thumbnail's width after subsampling, and it stays 0 when there
          // is no embedded thumbnail.
          optionsExifThumb.inSampleSize = computeSampleSize(optionsExifThumb);

          width = optionsExifThumb.outWidth
              / optionsExifThumb.inSampleSize;
        }

        optionsFullThumb.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, optionsFullThumb);
        optionsFullThumb.inSampleSize = computeSampleSize(optionsFullThumb);

        // Lets decide which one to use.
        int targetSize = width;

        // An embedded 160-pixel thumbnail loses to a 4000-pixel image at sample 16, since 160 <
        // 250, so the full file is decoded.
        if (array == null || targetSize < optionsFullThumb.outWidth
            / optionsFullThumb.inSampleSize) {
          // Use the bitmap created from original image
          optionsFullThumb.inJustDecodeBounds = false;
          result.bitmap = BitmapFactory.decodeFile(path, optionsFullThumb);
        } else {
          // Use the embedded one.
          int tempWidth = optionsExifThumb.outWidth;
          int tempHeight = optionsExifThumb.outHeight;
          optionsExifThumb.inJustDecodeBounds = false;
          result.bitmap = BitmapFactory.decodeByteArray(array, 0,
                  array.length, optionsExifThumb);

          // The extra result fields are filled only for the embedded path; only result.bitmap
          // leaves this method.
          if (result.bitmap != null) {
            result.data = array;
            result.width = tempWidth;
            result.height = tempHeight;
          }
        }
      }

      bitmap = result.bitmap;
    }

    // Runs for every file not of type 31, and also for type 31 when the earlier decode produced no
    // bitmap.
    if (bitmap == null) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(path);
        FileDescriptor fd = fis.getFD();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, opts);
        // if we are just decoding bounds the bitmap won't have been initialised.
        if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
          return null;
        }
          // SCALE
          opts.inSampleSize = computeSampleSize(opts);
          opts.inJustDecodeBounds = false;
          opts.inDither = false;
          opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
          Bitmap b = BitmapFactory.decodeFileDescriptor(fd, null, opts);
          bitmap = b;
      } catch (IOException e) {
        String message = e + "";
        DebugLog.trace();
      } finally {
        // The stream is closed on every path, including the early null return inside the try.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            DebugLog.trace();
          }
        }
      }
    }
    return bitmap;
  }
}
