/*
 * Tests cropping along the paths by which the app reaches it: a wallpaper request, a GET_CONTENT
 * pick with crop extras, the picture grid's long-press menu, and a direct crop action with extras.
 * Each flow walks real intents. A screen is started, the next started intent is read from its
 * shadow, and the following screen is built with that intent. Results are then handed back up with
 * receiveResult until the first caller finishes. Every test runs on a fresh card that holds one
 * 64x48 red JPEG, so the box sizes follow from its 48-pixel height.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Crop, for a pick from another app, for the wallpaper and from the grid's menu; the crop screen
 * is reached as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
    private File card;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Clears the card first, so the folder counts later see only this picture and whatever the
        // crop writes.
        card = EmulatedDevice.insertEmptyCard();
        picture = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/p.jpg"), Color.RED);
    }

    /** Starts the activity that the system resolves for the intent from the manifest. */
    private static Activity start(Intent intent) throws Exception {
        // build takes the first activity that the package manager resolves and starts it with an
        // explicit copy of the intent.
        return EmulatedDevice.build(intent).setup().get();
    }

    /** Waits until the crop screen has placed its box. */
    static CropImageActivity startCrop(Intent intent) throws Exception {
        // The box may be placed only after setup, so it is polled for on the main looper rather
        // than read at once.
        final CropImageActivity crop = (CropImageActivity) start(intent);
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return crop.selectedHighlight != null;
            }
        });
        return crop;
    }

    static void save(final CropImageActivity crop) throws Exception {
        // The screen finishes only once its crop is done, so waiting on isFinishing also waits for
        // the file or the result data.
        crop.findViewById(R.id.save).performClick();
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        });
    }

    /**
     * Kept by openCrop so that finishPick can hand each screen's result back under the intent that
     * started it.
     */
    private ImageGalleryActivity grid;
    private Intent toGrid;
    private Intent toCrop;

    /** The picker's folder tap and the grid's picture tap, as far as the crop screen. */
    private CropImageActivity openCrop(GalleryPickerActivity picker) throws Exception {
        // The folder list is filled only after its scan thread ends and the work it posted has
        // run.
        EmulatedDevice.finishScan(picker);
        grid = EmulatedDevice.openFolder(picker, 0);
        toGrid = grid.getIntent();
        // Zero millis makes this a tap, which in a pick starts the crop screen.
        EmulatedDevice.touchCell(grid.gridView, 0, 0);
        toCrop = shadowOf(grid).getNextStartedActivity();
        return startCrop(toCrop);
    }

    /**
     * Saves the crop and hands each result back to its caller; returns the picker's own result,
     * which must be OK.
     */
    private Intent finishPick(GalleryPickerActivity picker, CropImageActivity crop)
            throws Exception {
        save(crop);
        // Results go back up the chain in order, from crop to grid and then from grid to picker,
        // and each receiver must finish once it gets its result.
        shadowOf(grid).receiveResult(toCrop, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        assertTrue(grid.isFinishing());
        shadowOf(picker).receiveResult(toGrid, shadowOf(grid).getResultCode(),
                shadowOf(grid).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private Intent pickAndCrop(GalleryPickerActivity picker) throws Exception {
        return finishPick(picker, openCrop(picker));
    }

    /**
     * Sends a down at the start point, then a move and an up at the end point, 50 ms apart and
     * sharing one down time, as a single-finger drag.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = i == 0 ? fromX : toX;
            float y = i == 0 ? fromY : toY;
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void setWallpaperPicksCropsAndSetsTheWallpaperAndEachScreenAnswersOk() throws Exception {
        // The wallpaper request resolves to an activity that at once starts the picker for a
        // result.
        Activity wallpaper = start(new Intent(Intent.ACTION_SET_WALLPAPER));
        Intent toPicker = shadowOf(wallpaper).getNextStartedActivity();
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class,
                toPicker).setup().get();
        // The picker opened for the wallpaper shows this title.
        assertEquals("选择文件", picker.titleText.getText().toString());

        Intent picked = pickAndCrop(picker);
        // The picker's OK result is handed to the wallpaper screen, which then sets the wallpaper
        // and finishes.
        shadowOf(wallpaper).receiveResult(toPicker, Activity.RESULT_OK, picked);

        assertTrue(wallpaper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
        // the crop box, four fifths of the picture's height, became the wallpaper
        Bitmap set = shadowOf(WallpaperManager.getInstance(wallpaper))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Four fifths of 48 is 38.4, so the square box comes out at 38 by 38.
        assertEquals(38, set.getWidth());
        assertEquals(38, set.getHeight());
        // The folder still holds only the original, so the wallpaper crop wrote no picture beside
        // it.
        assertEquals(1, picture.getParentFile().list().length);
    }

    @Test
    public void backingOutOfTheWallpaperPickerCancels() throws Exception {
        Activity wallpaper = start(new Intent(Intent.ACTION_SET_WALLPAPER));
        Intent toPicker = shadowOf(wallpaper).getNextStartedActivity();
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class,
                toPicker).setup().get();

        // Backing out with nothing picked leaves the picker's result cancelled, and that result is
        // handed up unchanged.
        EmulatedDevice.pressBack(picker);
        assertTrue(picker.isFinishing());
        shadowOf(wallpaper).receiveResult(toPicker, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());

        assertTrue(wallpaper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wallpaper).getResultCode());
        assertNull(shadowOf(WallpaperManager.getInstance(wallpaper))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aPickWithSquareCropReturnsTheSquareCropAndSetsNoWallpaper() throws Exception {
        // aspectX and aspectY of 1 ask for a square box, and this start resolves to the picker.
        GalleryPickerActivity picker = (GalleryPickerActivity) start(new Intent(
                Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true")
                .putExtra("aspectX", 1).putExtra("aspectY", 1));

        CropImageActivity crop = openCrop(picker);
        // the box keeps its square as its right edge is dragged out
        Rect box = crop.selectedHighlight.drawRect;
        // Drags the midpoint of the right edge 15 pixels outward, in view coordinates.
        drag(crop.imageView, box.right, box.centerY(), box.right + 15, box.centerY());
        Rect cropped = crop.selectedHighlight.getCropRect();
        // The square grew on both sides to 48, the picture's whole height.
        assertEquals(48, cropped.height());
        assertEquals(48, cropped.width());
        Intent picked = finishPick(picker, crop);

        assertTrue(picked.getBooleanExtra("newPic", false));
        // The result carries the new file's URI in its action, not in its data.
        File file = new File(Uri.parse(picked.getAction()).getPath());
        // The crop is saved as a new file beside the original, named after it with -1 added.
        assertEquals(new File(picture.getParentFile(), "p-1.jpg"), file);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        assertNull(shadowOf(WallpaperManager.getInstance(picker))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aPickWithCropOfAnOutputSizeReturnsTheBitmapOfThatSize() throws Exception {
        GalleryPickerActivity picker = (GalleryPickerActivity) start(new Intent(
                Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true")
                .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 96)
                .putExtra("outputY", 96).putExtra("return-data", true));

        // outputX and outputY of 96, with return-data, ask for a 96x96 bitmap in the result's data
        // extra.
        Intent picked = pickAndCrop(picker);

        Bitmap bitmap = picked.getParcelableExtra("data");
        assertEquals(96, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        // The middle pixel is checked against margins because a JPEG need not decode to exact red.
        assertTrue(Color.red(bitmap.getPixel(48, 48)) > 200);
        assertTrue(Color.green(bitmap.getPixel(48, 48)) < 50);
        // Returned as data, the crop adds no file to the folder.
        assertEquals(1, picture.getParentFile().list().length);
    }

    @Test
    public void theMenuCropWritesANewPictureBesideTheOldOneAndDiscardCancels() throws Exception {
        ImageGalleryActivity grid = EmulatedDevice.openFolder(EmulatedDevice.startFolderList(), 0);

        // Holding for 1500 ms makes a long press, which opens the picture's menu, and the crop
        // entry is then chosen from it.
        EmulatedDevice.touchCell(grid.gridView, 0, 1500);
        EmulatedDevice.choose("裁剪");
        Intent toCrop = shadowOf(grid).getNextStartedActivity();
        CropImageActivity crop = startCrop(toCrop);
        save(crop);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertTrue(result.getBooleanExtra("newPic", false));
        File file = new File(picture.getParentFile(), "p-1.jpg");
        // The returned URI points at p-1.jpg beside the original, and the original is kept.
        assertEquals(Uri.fromFile(file), Uri.parse(result.getAction()));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // The box is 38 pixels wide, four fifths of 48, and the pixel at its centre, 19, is red.
        assertEquals(38, bitmap.getWidth());
        assertTrue(Color.red(bitmap.getPixel(19, 19)) > 200);
        assertTrue(picture.exists());

        EmulatedDevice.touchCell(grid.gridView, 0, 1500);
        EmulatedDevice.choose("裁剪");
        crop = startCrop(shadowOf(grid).getNextStartedActivity());
        // Discard finishes at once with a cancel, so no wait is needed.
        crop.findViewById(R.id.discard).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // The folder holds two files, the original and the first crop's p-1.jpg, because the
        // discarded crop wrote none.
        assertEquals(2, picture.getParentFile().list().length);
    }

    private static CropImageActivity cropWith(File picture, Bundle extras) throws Exception {
        // Starts the crop screen directly from its action with a file URI, without going through
        // the picker or the grid.
        return startCrop(new Intent("com.renvozo.kankan.action.CROP")
                .setDataAndType(Uri.fromFile(picture), "image/*").putExtras(extras));
    }

    @Test
    public void theCropBoxTakesTheAspectAndTheCropTakesTheOutputSize() throws Exception {
        // a 64x48 picture: the box's long side is four fifths of 48, and it is centred
        Bundle wide = new Bundle();
        wide.putInt("aspectX", 16);
        wide.putInt("aspectY", 9);
        // For 16:9 the width is 38 and the height is 38*9/16 = 21.375, cut to 21; centred, x is
        // (64-38)/2 = 13 and y is (48-21)/2 = 13.5, cut to 13.
        assertEquals(new Rect(13, 13, 51, 34), cropWith(picture, wide).selectedHighlight
                .getCropRect());
        Bundle tall = new Bundle();
        tall.putInt("aspectX", 3);
        tall.putInt("aspectY", 4);
        // For 3:4 the height is 38 and the width is 38*3/4 = 28.5, cut to 28; centred, x is
        // (64-28)/2 = 18 and y is (48-38)/2 = 5.
        assertEquals(new Rect(18, 5, 46, 43), cropWith(picture, tall).selectedHighlight
                .getCropRect());

        // unscaled: the middle of the box on a canvas of the output size
        Bundle unscaled = new Bundle();
        unscaled.putInt("outputX", 20);
        unscaled.putInt("outputY", 60);
        // With scale false, the box is placed unscaled on a canvas of outputX by outputY instead
        // of being stretched to fit it.
        unscaled.putBoolean("scale", false);
        unscaled.putBoolean("return-data", true);
        CropImageActivity crop = cropWith(picture, unscaled);
        save(crop);
        Bitmap bitmap = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(20, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        assertTrue(Color.red(bitmap.getPixel(10, 30)) > 200);
        // The 60-pixel-tall canvas is taller than the 48-pixel picture, so its top rows get no
        // picture and stay black, while its middle is red.
        assertEquals(Color.BLACK, bitmap.getPixel(10, 5));
    }
}
