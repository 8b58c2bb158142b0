/*
 * Static helpers that decode, scale and rotate bitmaps and apply photo styles through a shared JNI
 * object. Each style method copies the input's pixels into an int array, recycles the input, and
 * passes the array to a native routine; some routines also get overlay pixels or asset bytes. Each
 * then builds an ARGB_8888 bitmap from that same array and rotates it back when the angle is 90 or
 * 270. The bitmap a caller passes in is recycled, so the caller must not use it afterwards.
 * Exceptions are caught, and the method returns whatever result it had built so far, often null.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.image.tt.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageStyleProcessor
{
    /**
     * One native helper shared by every style method.
     */
    private static JNI jni = new JNI( );

    /**
     * Returns an i by j copy made by drawScaledCopy and recycles the source, so callers must keep
     * only the returned bitmap.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int i, int j)
    {
        Bitmap bitmap1 = null;
        try
        {
            bitmap1 = drawScaledCopy(bitmap, i, j, bitmap.getConfig( ));
            bitmap.recycle( );
        } catch(Exception e)
        {
        }
        return bitmap1;
    }



    private static Bitmap rotate90(Bitmap bitmap) {
        Bitmap bitmap1 = null;
        try
        {
            // The target is allocated with width and height swapped to fit the turned image.
            bitmap1 = Bitmap.createBitmap(bitmap.getHeight( ), bitmap.getWidth( ), bitmap.getConfig( ));
            Canvas canvas = new Canvas(bitmap1);
            Paint paint = new Paint( );
            paint.setDither(false);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix( );
            int i = bitmap.getWidth( );
            int j = bitmap.getHeight( );
            matrix.preRotate(90F, i / 2, j / 2);
            // The image is turned about the source centre and then shifted by half the size
            // difference. Example: a 400x300 source rotated about (200,150) spans x 50..350 and y
            // -50..350; the shift (-50, 50) moves it to 0..300 by 0..400, exactly filling the
            // 300x400 target.
            matrix.postTranslate((j - i) / 2, -(j - i) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
            bitmap.recycle( );
            return bitmap1;
        } catch(Exception e)
        {
            return bitmap1;
        }
    }


    private static Bitmap rotateMinus90( Bitmap bitmap ){
        Bitmap bitmap1 = null;
        try {
            // This matches rotate90 except for the direction. Turning about the centre gives the
            // same bounds either way, so the same shift fits.
            bitmap1 = Bitmap.createBitmap(bitmap.getHeight( ), bitmap.getWidth( ), bitmap.getConfig( ));
            Canvas canvas = new Canvas(bitmap1);
            Paint paint = new Paint( );
            paint.setDither(false);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix( );
            int i = bitmap.getWidth( );
            int j = bitmap.getHeight( );
            matrix.preRotate(-90F, i / 2, j / 2);
            matrix.postTranslate((j - i) / 2, -(j - i) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
            bitmap.recycle( );
            return bitmap1;
        } catch(Exception e)
        {
            return bitmap1;
        }

    }


    private static byte[] readAssetBytes(String s, Context context) {
        byte abyte0[] = null;
        try
        {
            InputStream inputstream = context.getResources( ).getAssets( ).open(s);
            // The array is sized from available() and filled with one read. The result is null if
            // the asset cannot be opened.
            abyte0 = new byte[inputstream.available( )];
            inputstream.read(abyte0);
            return abyte0;
        } catch(Exception e)
        {
            return abyte0;
        }
    }

    private static Bitmap createBitmapFromPixels( int aint[], int i, int j ) {
        try {
            // The result is null when the array length is not width times height, when the array
            // is empty, or when creation fails.
            if (aint.length != i * j)
                return null;
            if (aint.length > 0) {
                Bitmap bitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
                if (bitmap == null)
                    return null;
                // The pixels are row-major with a stride equal to the width.
                bitmap.setPixels(aint, 0, i, 0, 0, i, j);
                return bitmap;
            }
        } catch(Exception e) {
        }
        return null;
    }

    // 应用复古效果
    public static Bitmap applyLomoC( Bitmap bitmap, int i ){
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            // The input is recycled as soon as its pixels are copied, so only the int array holds
            // the image during the native call.
            bitmap.recycle( );

            // The output bitmap is built from this same array afterwards, so any changes the
            // native call makes to the array are what end up in the result.
            jni.StyleLomoC( ai, j, k );

            // 生成位图并按角度旋转回来
            bitmap1 = createBitmapFromPixels(ai, j, k);
            // An angle of 90 or 270 turns the styled result back; any other value returns it as
            // is.
            if(i == 90) {
                bitmap1 = rotate90(bitmap1);
                // After rotation the bitmap is already k by j, so this resize is a same-size copy
                // that also recycles the rotated bitmap.
                bitmap1 = resizeBitmap(bitmap1, k, j);
            } else {
                if(i == 270) {
                    bitmap1 = rotateMinus90(bitmap1);
                    bitmap1 = resizeBitmap(bitmap1, k, j);
                }
            }
        } catch(Exception e) {
        }

        return bitmap1;
    }

    // 应用黑白
    public static Bitmap applyGrayStyle( Bitmap bitmap, int i ) {
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            bitmap.recycle( );
            jni.StyleGray( ai, j, k );
            bitmap1 = createBitmapFromPixels(ai, j, k);
            if(i == 90) {
                bitmap1 = rotate90(bitmap1);
                bitmap1 = resizeBitmap(bitmap1, k, j);
            } else {
                if(i == 270) {
                    bitmap1 = rotateMinus90(bitmap1);
                    bitmap1 = resizeBitmap(bitmap1, k, j);
                }
            }
        } catch(Exception e) {
        }
        return bitmap1;
    }

    public static Bitmap applyLomoBrightRedStyle( Bitmap bitmap, Context context, int i ) {
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            bitmap.recycle( );
            // The overlay is turned the opposite way from the final rotation and resized to the
            // input's width and height, so its pixel array lines up with ai index for index.
            Bitmap bitmap4 = decodeAsset("res/lianghong_001.jpg", context.getAssets( ));
            if(i == 90) {
                bitmap4 = resizeBitmap(rotateMinus90(bitmap4), j, k);
            } else {
                if(i == 270) {
                    bitmap4 = resizeBitmap(rotate90(bitmap4), j, k);
                } else  {
                    bitmap4 = resizeBitmap(bitmap4, j, k);
                }
            }
            int ai1[] = getPixelArray(bitmap4);
            bitmap4.recycle( );
            // Both arrays are passed with the input's width and height.
            jni.StyleLomoBrightRed(ai, ai1, j, k);
            // This asks the VM for a garbage collection before the output bitmap is allocated.
            System.gc( );

            bitmap1 = createBitmapFromPixels(ai, j, k);
            if(i == 90) {
                bitmap1 = rotate90(bitmap1);
                bitmap1 = resizeBitmap(bitmap1, k, j);
            } else {
                if(i == 270) {
                    bitmap1 = rotateMinus90(bitmap1);
                    bitmap1 = resizeBitmap(bitmap1, k, j);
                }
            }
        } catch(Exception e) {

        }
        return bitmap1;
    }

    public static Bitmap applyElegantStyle( Bitmap bitmap, int i ) {
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            bitmap.recycle( );
            jni.StyleElegant( ai, j, k );
            bitmap1 = createBitmapFromPixels(ai, j, k);

            if(i == 90) {
                bitmap1 = rotate90( bitmap1 );
                bitmap1 = resizeBitmap( bitmap1, k, j );
            } else {
                if(i == 270) {
                    bitmap1 = rotateMinus90( bitmap1 );
                    bitmap1 = resizeBitmap( bitmap1, k, j );
                }
            }
        } catch(Exception e) {

        }
        return bitmap1;
    }

    public static Bitmap applyCartoonStyle( Bitmap bitmap, Context context, int i ) {
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            // The routine receives two separate copies of the same pixels, plus the asset's bytes
            // and their length.
            int ai1[] = (int[])ai.clone( );
            bitmap.recycle( );

            byte abyte0[] = readAssetBytes("res/Cartoon.eb", context);
            // The byte count passed to the routine comes from the asset array read above.
            jni.StyleRouguang( ai, ai1, j, k, abyte0, abyte0.length );
            System.gc( );
            bitmap1 = createBitmapFromPixels(ai, j, k);

            if(i == 90) {
                bitmap1 = rotate90( bitmap1 );
                bitmap1 = resizeBitmap( bitmap1, k, j );
            } else {
                if(i == 270) {
                    bitmap1 = rotateMinus90( bitmap1 );
                    bitmap1 = resizeBitmap( bitmap1, k, j );
                }
            }
        } catch(Exception e) {
        }
        return bitmap1;
    }

    public static Bitmap applyLomoHdrStyle( Bitmap bitmap, int i ) {
        Bitmap bitmap1 = null;
        try {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray(bitmap);
            bitmap.recycle( );

            jni.StyleLomoHDR( ai, j, k );
            bitmap1 = createBitmapFromPixels(ai, j, k);
            if(i == 90) {
                bitmap1 = rotate90( bitmap1 );
                bitmap1 = resizeBitmap( bitmap1, k, j );
            } else if( i == 270) {
                bitmap1 = rotateMinus90( bitmap1 );
                bitmap1 = resizeBitmap(bitmap1, k, j);
            }
        } catch(Exception e) {

        }
        return bitmap1;
    }

    public static Bitmap applyFpStyle( Bitmap bitmap, Context context, int i ) {
        Bitmap bitmap1 = null;
        try
        {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            Bitmap bitmap3 = decodeAsset("res/lomo4.jpg", context.getAssets( ));
            // Here the overlay's orientation follows the input's shape, not the angle: landscape
            // inputs (width greater than height) get the overlay rotated 90 degrees, then it is
            // resized to width by height.
            if(j > k) {
                bitmap3 = resizeBitmap(rotate90( bitmap3 ), j, k);
            } else {
                bitmap3 = resizeBitmap( bitmap3, j, k );
            }
            int ai[] = getPixelArray( bitmap );
            bitmap.recycle( );
            int ai1[] = getPixelArray( bitmap3 );
            bitmap3.recycle( );

            // The first pass blends with the first overlay; ai then carries into the second pass.
            jni.StyleFP1(ai, ai1, j, k);
            bitmap3 = decodeAsset("res/lomo1_2.jpg", context.getAssets( ));
            if(j > k)
                bitmap3 = resizeBitmap(rotate90( bitmap3 ), j, k);
            else
                bitmap3 = resizeBitmap( bitmap3, j, k );

            // ai1 is reused for the second overlay's pixels, while ai keeps the first pass's
            // output.
            ai1 = getPixelArray( bitmap3 );
            bitmap3.recycle( );
            jni.StyleFP2( ai, ai1, j, k );

            bitmap1 = createBitmapFromPixels(ai, j, k);
            if(i == 90)
            {
                bitmap1 = rotate90(bitmap1);
                bitmap1 = resizeBitmap(bitmap1, k, j);
            } else
            if(i == 270)
            {
                bitmap1 = rotateMinus90(bitmap1);
                bitmap1 = resizeBitmap(bitmap1, k, j);
            }
        }
        catch(Exception e){}

        return bitmap1;
    }

    public static Bitmap applyFilmStyle( Bitmap bitmap , int i) {
        Bitmap bitmap2 = null;
        try {
            int j = bitmap.getWidth( );
            int k = bitmap.getHeight( );
            int ai[] = getPixelArray( bitmap );
            bitmap.recycle( );
            // Same flow as the other single-array styles, except a failure prints its stack trace.
            jni.StyleFilm( ai, j, k );
            bitmap2 = createBitmapFromPixels(ai, j, k);

            if(i == 90)
            {
                bitmap2 = rotate90(bitmap2);
                bitmap2 = resizeBitmap(bitmap2, k, j);
            } else
                if(i == 270)
                {
                    bitmap2 = rotateMinus90(bitmap2);
                    bitmap2 = resizeBitmap(bitmap2, k, j);
                }
        } catch(Exception e) {
            e.printStackTrace( );
        }

        return bitmap2;
    }

    private static Bitmap drawScaledCopy( Bitmap bitmap, int i, int j, Bitmap.Config config ) {
        Bitmap bitmap1 = null;
        try
        {
            Paint paint = new Paint( );
            paint.setDither(false);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Sizes of zero or less are raised to 1 so createBitmap gets valid dimensions.
            if(i <= 0)
                i = 1;
            if(j <= 0)
                j = 1;
            bitmap1 = Bitmap.createBitmap(i, j, config);
            Canvas canvas = new Canvas(bitmap1);
            Rect rect = new Rect(0, 0, bitmap.getWidth( ), bitmap.getHeight( ));
            Rect rect1 = new Rect(0, 0, i, j);
            // The whole source is drawn with filtering into the full target. The source is not
            // recycled here; callers do that.
            canvas.drawBitmap(bitmap, rect, rect1, paint);
        } catch(Exception e) {
        }
        return bitmap1;
    }

    // 返回与bitmap像素一一对应的数组
    private static int[] getPixelArray( Bitmap bitmap ) {
        int ai[] = null;
        try
        {
            int i = bitmap.getWidth( );
            int j = bitmap.getHeight( );
            // The array is row-major, so pixel (x, y) is at index y times width plus x.
            ai = new int[i * j];
            bitmap.getPixels(ai, 0, i, 0, 0, i, j);
        } catch(Exception e){ }

        // The result is null if the bitmap is null.
        return ai;
    }

    private static Bitmap decodeAsset( String s, AssetManager assetmanager ) {
        Bitmap bitmap = null;
        try {
            InputStream inputstream = assetmanager.open(s);
            BitmapFactory.Options options = new BitmapFactory.Options( );
            options.inDither = false;   //设置为 true 表示开启图片抖动
            // Asset overlays are decoded as ARGB_8888 so their pixel arrays match the style
            // arrays. The result is null if the asset cannot be opened.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputstream, null, options);
            inputstream.close( );
        } catch(IOException ioexception) {
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap( Bitmap bitmap, int i, int j ) {
        Bitmap bitmap1 = null;
        try
        {
            int k = bitmap.getWidth( );
            int l = bitmap.getHeight( );
            // This fits the bitmap inside i by j keeping its aspect ratio; it scales up as well as
            // down. Example: 800x600 into 400x400 gives 800*400 > 600*400, so j becomes
            // 600*400/800 = 300 and the result is 400x300.
            if(k * j > l * i) {
                j = (l * i) / k;
            } else {
                i = (k * j) / l;
            }
            // When the size is unchanged, a mutable copy is made instead of a redraw; the input is
            // recycled either way.
            if(k == i && l == j)
                bitmap1 = bitmap.copy(bitmap.getConfig( ), true);
            else
                bitmap1 = drawScaledCopy(bitmap, i, j, bitmap.getConfig( ));
            bitmap.recycle( );
        } catch(Exception e) {
            e.printStackTrace( );
        }
        return bitmap1;
    }

    // 对bitmap大小进行调整
    public static Bitmap decodeFileSampled( String s, Bitmap.Config config ) {
        Bitmap bitmap = null;
        File file = new File(s);
        try
        {
            /*	Upon this call, the decoder will read the image's dimension only,
                rather than the entire image to avoid the OOM*/
            BitmapFactory.Options options = new BitmapFactory.Options( );
            // If the file is not a decodable image, outWidth and outHeight stay -1, so k stays 1
            // and the full decode path runs.
            options.inJustDecodeBounds = true;
            FileInputStream fileinputstream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileinputstream, null, options);
            try
            {
                fileinputstream.close( );
            } catch(IOException ioexception) {
                ioexception.printStackTrace( );
            }

            int i = options.outWidth;
            int j = options.outHeight;
            int k = 1;
            // The size is halved until both sides are under 1200, doubling k each time. Example:
            // 4000x3000 becomes 2000x1500, then 1000x750, so k is 4.
            for(; i >= 1200 || j >= 1200; k *= 2) {
                i /= 2;
                j /= 2;
            }

            if(k > 1) {
                // Down-sampling the image
                BitmapFactory.Options options1 = new BitmapFactory.Options( );
                options1.inSampleSize = k;
                options1.inJustDecodeBounds = false;
                options1.inDither = false;
                options1.inPreferredConfig = config;
                FileInputStream fileinputstream1 = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fileinputstream1, null, options1);
                try
                {
                    fileinputstream1.close( );
                } catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace( );
                }

                return bitmap;
            } else {
                // With k equal to 1, the file is decoded at full size by path; both branches use
                // the requested config with dithering off.
                BitmapFactory.Options options2 = new BitmapFactory.Options( );
                options2.inDither = false;
                options2.inPreferredConfig = config;
                return BitmapFactory.decodeFile(s, options2);
            }
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
            return null;
        }
    }

}
