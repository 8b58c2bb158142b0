/*
 * Lets the user mark a rectangle or circle on a picture and turns it into the caller's result.
 * onCreate reads the options from the extras, takes the bitmap from the "data" extra or else loads
 * it from filepath or the intent's uri, and closes at once when there is none. CropImageView
 * shares selectedHighlight, multipleFaces and saving with this activity: touches choose and shape
 * the box, and saving turns touches off. onSaveClicked cuts the box with cropSelection, then
 * either returns it inline or hands it to saveOutput behind a progress dialog.
 */
package com.renvozo.kankan;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 剪切图片：a crop box over the picture, placed on a face where one is found. Started from the
 * pick (and wallpaper) flow with outputX/Y, aspectX/Y, scale, noFaceDetection, setWallpaper,
 * return-data, circleCrop and filepath, or with the crop action from the image menu. The result is
 * the cropped bitmap ("data"), the output uri, the wallpaper, or a new picture beside the old one
 * whose uri is the result's action (with "newPic").
 */
public class CropImageActivity extends MonitoredActivity {
    /**
     * Set only when the picture came from a path, and null when the bitmap came in the "data"
     * extra; null makes onSaveClicked return the crop inline.
     */
    MediaFile image;
    /**
     * The picture being cropped; on save it is recycled and replaced by the crop.
     */
    Bitmap bitmap;
    final Handler handler = new Handler();
    Runnable afterLoadTask;
    CropImageView imageView;
    /**
     * While true, touches choose among face boxes instead of dragging; CropImageView clears it
     * once a face is chosen.
     */
    boolean multipleFaces = false;
    boolean circleCrop = false;
    boolean faceDetectionEnabled = true;
    /**
     * Set by the first save; it blocks a second save and all touches in CropImageView.
     */
    boolean saving = false;
    /**
     * Zero when the extra is absent, since Bundle.getInt defaults to 0; circleCrop forces 1:1.
     */
    int aspectX;
    int aspectY;
    HighlightView selectedHighlight;

    /**
     * Wanted size of the result; 0 in either one keeps the box's own size.
     */
    private int outputX;
    private int outputY;
    /**
     * Defaults to true; false copies the middle of the box unscaled onto an outputX x outputY
     * canvas.
     */
    private boolean scale;
    /**
     * When false, a crop smaller than the output in both sides is not enlarged.
     */
    private boolean scaleUp = true;
    private boolean setWallpaper;
    /**
     * When set, it wins over setWallpaper and over saving beside the picture.
     */
    private Uri saveUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);
        imageView = (CropImageView) findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String path = null;
        if (extras != null) {
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            // Only the presence of the circleCrop string counts; it turns on the circle and forces
            // a square box.
            if (extras.getString("circleCrop") != null) {
                circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUp = extras.getBoolean("scaleUpIfNeeded", true);
            faceDetectionEnabled = !extras.getBoolean("noFaceDetection", false);
            setWallpaper = extras.getBoolean("setWallpaper");
            saveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            bitmap = (Bitmap) extras.getParcelable("data");
            path = extras.getString("filepath");
        }
        // With no bitmap passed in, the picture comes from filepath, or else from the intent's
        // data uri.
        if (bitmap == null) {
            Uri uri = intent.getData();
            if (path == null && uri != null) {
                // A file uri gives its path directly; other schemes are looked up through
                // ShareIntents.queryPath.
                path = "file".equals(uri.getScheme()) ? uri.getPath() : ShareIntents.queryPath(getContentResolver(), uri);
                if (path == null) {
                    // MediaFile reads a "content" path through the resolver
                    path = uri.toString();
                }
            }
            if (path != null) {
                image = new MediaFile(getContentResolver());
                image.path = path;
                bitmap = image.getThumbnail(true);
            }
        }
        // Nothing to crop: the activity closes without setting any result.
        if (bitmap == null) {
            finish();
            return;
        }
        findViewById(R.id.discard).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
        afterLoadTask = new FaceDetectTask(this);
        startFaceDetection();
    }

    /**
     * Shows the quick bitmap, then loads the full picture and looks for faces behind a progress
     * dialog (CropBitmapLoader, FaceDetectTask, FaceCropTask).
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }
        imageView.setRotatedBitmap(new RotatedBitmap(bitmap, 0), true);
        ShareIntents.runWithProgress(this, getResources().getString(R.string.runningFaceDetection),
                new CropBitmapLoader(this), handler);
    }

    /**
     * Cuts the selected box out of the bitmap, at outputX x outputY when asked: scaled, or
     * without scale the middle of the box on a canvas of that size.
     */
    private Bitmap cropSelection() {
        Rect r = selectedHighlight.getCropRect();
        Bitmap cropped;
        // Fixed size without scale copies the box's middle 1:1. Example: box 400x300, output
        // 200x200 gives dx 100 and dy 50, so r shrinks to its middle 200x200 and dst stays whole;
        // box 100x100 gives dx -50 and dy -50, so dst shrinks to its middle 100x100 and the border
        // stays as created.
        if (outputX != 0 && outputY != 0 && !scale) {
            cropped = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(cropped);
            Rect dst = new Rect(0, 0, outputX, outputY);
            int dx = (r.width() - dst.width()) / 2;
            int dy = (r.height() - dst.height()) / 2;
            r.inset(Math.max(0, dx), Math.max(0, dy));
            dst.inset(Math.max(0, -dx), Math.max(0, -dy));
            canvas.drawBitmap(bitmap, r, dst, null);
        } else {
            // The floor of 1 keeps createBitmap from getting a zero size when the box is empty.
            int width = Math.max(1, r.width());
            int height = Math.max(1, r.height());
            // A circle needs the alpha channel around it
            cropped = Bitmap.createBitmap(width, height,
                    circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(cropped);
            canvas.drawBitmap(bitmap, r, new Rect(0, 0, width, height), null);
            if (circleCrop) {
                // INVERSE_WINDING fills everything outside the circle, and CLEAR makes that part
                // transparent; the radius is half the width.
                Path outside = new Path();
                outside.setFillType(Path.FillType.INVERSE_WINDING);
                outside.addCircle(width / 2.0F, height / 2.0F, width / 2.0F, Path.Direction.CW);
                Paint clear = new Paint();
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(outside, clear);
            }
            // Scales to the output when scaleUp allows enlarging or when the crop is larger in
            // some side. Example: crop 100x100, output 200x200 and scaleUp false: no side is
            // larger, so it stays 100x100.
            if (outputX != 0 && outputY != 0 && scale
                    && (scaleUp || width > outputX || height > outputY)) {
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
                // createScaledBitmap can return the same bitmap when the size already matches, and
                // that one must not be recycled.
                if (scaled != cropped) {
                    cropped.recycle();
                }
                cropped = scaled;
            }
        }
        return cropped;
    }

    void onSaveClicked() {
        // Ignored while no box has been chosen or while a save is already running.
        if (selectedHighlight == null || saving) {
            return;
        }
        saving = true;
        Bitmap cropped = cropSelection();
        // The view shows the crop and drops its boxes before the old bitmap is recycled, so it
        // does not draw a recycled bitmap.
        imageView.setRotatedBitmap(new RotatedBitmap(cropped, 0), true);
        imageView.highlightViews.clear();
        bitmap.recycle();
        bitmap = cropped;

        Bundle extras = getIntent().getExtras();
        // Returns inline when the picture has no file, when a bitmap was passed in, or when
        // return-data asks for it.
        if (image == null || (extras != null && (extras.getParcelable("data") != null
                || extras.getBoolean("return-data")))) {
            Intent result = new Intent("inline-data");
            result.putExtra("data", cropped);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        ShareIntents.runWithProgress(this, getResources().getString(R.string.savingImage),
                new BitmapUpdateTask(this, cropped), handler);
    }

    /**
     * Runs behind the progress dialog: writes the crop to the output uri, sets it as wallpaper,
     * or saves it as name-N.jpg beside the picture.
     */
    void saveOutput(Bitmap cropped) {
        if (saveUri != null) {
            OutputStream output = null;
            try {
                output = getContentResolver().openOutputStream(saveUri);
                if (output != null) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 75, output);
                }
            } catch (IOException e) {
                DebugLog.logException(e);
            } finally {
                ShareIntents.closeQuietly(output);
            }
            // The result's action carries the output uri.
            setResult(RESULT_OK, new Intent(saveUri.toString()));
        } else if (setWallpaper) {
            try {
                WallpaperManager.getInstance(this).setBitmap(cropped);
                setResult(RESULT_OK);
            } catch (IOException e) {
                DebugLog.logException(e);
                setResult(RESULT_CANCELED);
            }
        } else {
            // Takes the first free name-N.jpg in the picture's folder. Example: photo.png with
            // photo-1.jpg present gives photo-2.jpg.
            File old = new File(image.path);
            String name = old.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that starts with its only dot, such as .nomedia, whole.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            File file;
            int n = 0;
            do {
                n++;
                file = new File(old.getParent(), name + "-" + n + ".jpg");
            } while (file.exists());
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                cropped.compress(Bitmap.CompressFormat.JPEG, 75, output);
                // Closing here lets a failed close count as a failed save; nulling output stops
                // the finally block from closing it again.
                output.close();
                output = null;
                Intent result = new Intent(Uri.fromFile(file).toString());
                result.putExtra("newPic", true);
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                DebugLog.logException(e);
            } finally {
                ShareIntents.closeQuietly(output);
            }
        }
        // Posted to the handler, so BitmapRecycleTask runs on the handler's thread after this
        // method returns.
        handler.post(new BitmapRecycleTask(this, cropped));
        finish();
    }
}
