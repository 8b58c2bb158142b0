/*
 * Drives the picture viewer as a user would. It opens from the folder list and its grid, then
 * swipes, taps, pinches, uses the popup and bottom-bar actions, runs slideshows and deletes
 * pictures. Which picture a page shows is judged by the colour at its centre. The host draws no
 * frames and runs background work on real threads, so helpers dispatch raw MotionEvents, draw the
 * root view by hand, idle the main looper and poll with EmulatedDevice.await. A small GIF encoder
 * builds animated files for the decoder and playback tests.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.kankan.gif.GifDecoder;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The single-picture viewer, opened from the launcher, a folder and its grid as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageActivityTest {
    /** The camera folder's pictures as the grid lists them, newest first. */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    private File card;
    private File[] pictures;

    @Before
    public void setUp() throws Exception {
        card = EmulatedDevice.insertEmptyCard();
        pictures = new File[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            pictures[i] = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/p" + i + ".jpg"),
                    COLORS[i]);
            // Picture i is i minutes older than the base time, so newest first the grid lists p0,
            // p1 and p2, the order of COLORS.
            pictures[i].setLastModified(1300000000000L - i * 60000L);
        }
    }

    /** Which of COLORS the view shows in its middle, or -1. */
    static int shown(View view) {
        // Returns -1 while the page has no bitmap yet or its bitmap was recycled, so a polling
        // caller keeps waiting instead of failing.
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int i = 0; i < COLORS.length; i++) {
            // A tolerance of 30 per channel accepts colours that are close but not exact, while
            // still telling red, green and blue apart.
            if (Math.abs(Color.red(pixel) - Color.red(COLORS[i])) < 30
                    && Math.abs(Color.green(pixel) - Color.green(COLORS[i])) < 30
                    && Math.abs(Color.blue(pixel) - Color.blue(COLORS[i])) < 30) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the first folder's grid, then the viewer at index, and waits until the middle page,
     * touchViews[1], shows that picture.
     */
    private ViewImageActivity openPicture(final int index) throws Exception {
        final ViewImageActivity viewer = EmulatedDevice.openViewer(
                EmulatedDevice.openFolder(EmulatedDevice.startFolderList(), 0), index);
        Callable<Boolean> showing = new Callable<Boolean>() {
            public Boolean call() {
                return shown(viewer.touchViews[1]) == index;
            }
        };
        EmulatedDevice.await(showing);
        // The page's PreloadTask posts its last refresh from the background, as a device does
        // at once
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so by the time this runnable counts
        // down, every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await();
        // Waits again, so that what those tasks posted back has been applied before the viewer is
        // returned.
        EmulatedDevice.await(showing);
        return viewer;
    }

    /**
     * A single-pointer event with the given down time. It is recycled after dispatch because
     * obtain takes it from a shared pool.
     */
    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A horizontal drag at y 200 in three 20 ms steps, with the moves a third and two thirds of
     * the way. For example, 250 to 40 passes 180 and 110.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, fromX, 200);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 200);
        touch(view, t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 200);
        touch(view, t, t + 60, MotionEvent.ACTION_UP, toX, 200);
        // The pager scrolls to the page in computeScroll, one drawn frame after another; the
        // host draws no frames of its own
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Forty frames of 16 ms, 640 ms in all, give the scroll time to settle on the new page.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.getRootView().draw(canvas);
        }
    }

    /** Two-finger touch: pointer 0 at (x0, y), pointer 1 at (x1, y). */
    private static void touch2(View view, long down, long time, int action, float x0, float x1,
            float y) {
        // Both pointers share the same y and have ids 0 and 1. The obtain call passes a pointer
        // count of 2, no meta or button state, precisions of 1, and zero for device, edge flags,
        // source and flags.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        MotionEvent event = MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0,
                1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two taps 150 ms apart, each held 50 ms. Idling 400 ms afterwards lets any delayed tap
     * handling and zoom run out before the scale is read.
     */
    private static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * The matrix's X translation, which is the image's left edge and shifts when the zoomed image
     * is panned.
     */
    private static float left(ImageViewTouch view) {
        float[] values = new float[9];
        view.getImageViewMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void openShowsThePictureAndItsNumberAndSwipesGoToTheNextAndBack() throws Exception {
        final ViewImageActivity viewer = openPicture(1);
        // Index 1 opens the second of three pictures.
        assertEquals("2/3", viewer.positionText.getText().toString());

        // A drag of 210 pixels to the left moves to the next picture, and the same drag to the
        // right comes back.
        swipe(viewer.pager, 250, 40);
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(viewer.touchViews[1]) == 2;
            }
        });
        assertEquals("3/3", viewer.positionText.getText().toString());

        swipe(viewer.pager, 40, 250);
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(viewer.touchViews[1]) == 1;
            }
        });
        assertEquals("2/3", viewer.positionText.getText().toString());
    }

    @Test
    public void doubleTapZoomsToTheMaximumAndBackDragPansAndPinchZoomsUpToTheMaximum()
            throws Exception {
        ViewImageActivity viewer = openPicture(0);
        ImageViewTouch page = viewer.touchViews[1];

        doubleTap(viewer.pager, 160, 235);
        assertEquals(page.maxZoom(), page.getScale(), 0.01F);
        float before = left(page);
        long t = SystemClock.uptimeMillis();
        touch(viewer.pager, t, t, MotionEvent.ACTION_DOWN, 100, 235);
        touch(viewer.pager, t, t + 100, MotionEvent.ACTION_MOVE, 130, 235);
        touch(viewer.pager, t, t + 200, MotionEvent.ACTION_MOVE, 160, 235);
        touch(viewer.pager, t, t + 300, MotionEvent.ACTION_UP, 160, 235);
        // The drag covers 60 pixels, from 100 to 160. While zoomed, the image's left edge moves by
        // those 60, and the pager stays on the same picture.
        assertEquals(before + 60, left(page), 1F);
        assertEquals("1/3", viewer.positionText.getText().toString());
        doubleTap(viewer.pager, 160, 235);
        // A second double tap returns to the unzoomed scale of 1.
        assertEquals(1F, page.getScale(), 0.01F);

        t = SystemClock.uptimeMillis();
        touch(viewer.pager, t, t, MotionEvent.ACTION_DOWN, 110, 235);
        // The action's pointer index is 1, so this is the second finger going down 100 pixels from
        // the first, starting the pinch at a span of 100.
        touch2(viewer.pager, t, t + 100, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 235);
        // Spreading to 500 pixels, five times the starting span, takes the scale past maxZoom
        // while the fingers are still down.
        touch2(viewer.pager, t, t + 400, MotionEvent.ACTION_MOVE, 110, 610, 235);
        assertTrue(page.getScale() > page.maxZoom());
        touch2(viewer.pager, t, t + 1000, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 610, 235);
        touch(viewer.pager, t, t + 1500, MotionEvent.ACTION_UP, 110, 235);
        // Once both fingers are up, the scale is brought back to maxZoom, and the page number
        // shows no page change.
        assertEquals(page.maxZoom(), page.getScale(), 0.01F);
        assertEquals("1/3", viewer.positionText.getText().toString());
    }

    @Test
    public void aTapHidesTheBarsAndTheNextShowsThem() throws Exception {
        ViewImageActivity viewer = openPicture(0);
        View top = viewer.findViewById(R.id.action_icon_panel);
        View bottom = viewer.findViewById(R.id.action_icon_panel2);
        assertEquals(View.VISIBLE, top.getVisibility());

        // A tap toggles both bars, so two taps in a row hide them and then show them again.
        EmulatedDevice.touch(viewer.pager, 160, 235, 0);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());

        EmulatedDevice.touch(viewer.pager, 160, 235, 0);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    /**
     * A GIF of frames in one colour each (from a palette of 4) and delays in 1/100 s. Each pixel
     * is coded on its own after a clear code, so the codes stay 3 bits wide.
     */
    static byte[] gif(int width, int height, int[] palette, int[] frames, int[] delays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The GIF89a signature. writeShort writes every 16-bit field low byte first, starting with
        // the width and height.
        out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'}, 0, 6);
        // the screen, with a global table of 4 colours
        writeShort(out, width);
        writeShort(out, height);
        // In the GIF format, 0x81 means a global colour table of 2^(1+1) = 4 entries; the next two
        // bytes are background index 0 and aspect 0.
        out.write(0x81);
        out.write(0);
        out.write(0);
        // The palette must hold at least 4 colours, or indexing it throws.
        for (int i = 0; i < 4; i++) {
            out.write(Color.red(palette[i]));
            out.write(Color.green(palette[i]));
            out.write(Color.blue(palette[i]));
        }
        for (int f = 0; f < frames.length; f++) {
            // graphic control: the delay; then the image over the whole screen
            out.write(0x21);
            out.write(0xF9);
            out.write(4);
            out.write(0);
            writeShort(out, delays[f]);
            out.write(0);
            out.write(0);
            // 0x2C opens the image descriptor at 0, 0 at full size with no local table. The 2 that
            // follows is the LZW minimum code size, which makes 4 the clear code, 5 the end code,
            // and the first codes 3 bits wide.
            out.write(0x2C);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            out.write(0);
            out.write(2);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int count = 0;
            // Each pixel is sent as a clear code followed by its palette index, so the code table
            // never grows and 3 bits always suffice. The extra last step writes only the end code.
            for (int i = 0; i <= width * height; i++) {
                int[] codes = i < width * height ? new int[] {4, frames[f]} : new int[] {5};
                for (int code : codes) {
                    // Codes are packed least significant bit first. For example, the codes 4 and 1
                    // give bits = 12 with a count of 6; the next clear code pushes the count to 9,
                    // and 0x0C is written as the first byte.
                    bits |= code << count;
                    count += 3;
                    while (count >= 8) {
                        data.write(bits & 0xFF);
                        bits >>= 8;
                        count -= 8;
                    }
                }
            }
            // Leftover bits go out in one last byte, padded with zeros.
            if (count > 0) {
                data.write(bits & 0xFF);
            }
            byte[] bytes = data.toByteArray();
            // The data goes out in sub-blocks of at most 255 bytes, each after its length byte.
            // The zero that follows them ends the image.
            for (int i = 0; i < bytes.length; i += 255) {
                int n = Math.min(255, bytes.length - i);
                out.write(n);
                out.write(bytes, i, n);
            }
            out.write(0);
        }
        // The GIF trailer that ends the file.
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * A 16-bit little-endian field: low byte first, then the high byte.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write(value >> 8);
    }

    /**
     * Draws the view into a bitmap of its own size and reads the centre pixel. It sees what the
     * page draws now, whatever kind of drawable it holds.
     */
    private static int drawnColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void aGifPlaysItsFramesInTurn() throws Exception {
        // The GIF goes in its own folder, which the folder list is expected to put at index 1,
        // after the camera folder.
        File file = new File(card, "Pictures/Anim/wave.gif");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(gif(8, 8, new int[] {Color.RED, Color.BLUE, Color.BLACK, Color.WHITE},
                new int[] {0, 1}, new int[] {5, 5}));
        out.close();
        final ViewImageActivity viewer = EmulatedDevice.openViewer(
                EmulatedDevice.openFolder(EmulatedDevice.startFolderList(), 1), 0);

        // the colours that the page shows in turn
        final ArrayList<Integer> shownColors = new ArrayList<Integer>();
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                int color = drawnColor(viewer.touchViews[1]);
                // Only a change of colour is recorded, so three entries mean the colour went A, B,
                // A: the animation looped back to its first frame.
                if ((color == Color.RED || color == Color.BLUE) && (shownColors.isEmpty()
                        || shownColors.get(shownColors.size() - 1).intValue() != color)) {
                    shownColors.add(Integer.valueOf(color));
                }
                return shownColors.size() >= 3;
            }
        });
        // the frames come in turn, and again from the first
        assertEquals(new HashSet<Integer>(Arrays.asList(Color.RED, Color.BLUE)),
                new HashSet<Integer>(shownColors));
        assertEquals(shownColors.get(0), shownColors.get(2));
        assertEquals("1/1", viewer.positionText.getText().toString());
    }

    @Test
    public void theGifDecoderGivesEachFrameWithItsDelay() throws Exception {
        // The frames use palette indices 2, 1 and 3, which are blue, green and white, with delays
        // of 7, 1 and 0 hundredths of a second.
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(gif(3, 2,
                new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE},
                new int[] {2, 1, 3}, new int[] {7, 1, 0})), null);
        // The decoder is run directly on this thread, so all frames are decoded before any is
        // read.
        decoder.run();

        assertEquals(3, decoder.getFrameCount());
        int[] colors = {Color.BLUE, Color.GREEN, Color.WHITE, Color.BLUE};
        // Delays come back in milliseconds: 7 gives 70, while 1 and 0 both come back as 100. The
        // fourth nextFrame wraps around to the first frame.
        int[] delays = {70, 100, 100, 70};
        for (int i = 0; i < 4; i++) {
            Bitmap frame = decoder.nextFrame();
            assertEquals(3, frame.getWidth());
            // Pixel (2, 1) is the bottom-right corner of the 3 x 2 frame.
            assertEquals(colors[i], frame.getPixel(2, 1));
            assertEquals(delays[i], decoder.getDelay());
        }
    }

    @Test
    public void popupEditsRotatesSetsAsAndShowsDetailsAndShareAndBackHandTheirExtrasOn()
            throws Exception {
        ViewImageActivity viewer = openPicture(1);
        String path = pictures[1].getAbsolutePath();

        viewer.findViewById(R.id.bottom_more).performClick();
        viewer.popupWindow.getContentView().findViewById(R.id.popeditbt).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), edit.getComponent().getClassName());
        // Edit hands the file on both as a path extra and as a file URI in the intent's data.
        assertEquals(path, edit.getStringExtra("filepath"));
        assertEquals(Uri.fromFile(pictures[1]), edit.getData());

        viewer.findViewById(R.id.bottom_more).performClick();
        viewer.popupWindow.getContentView().findViewById(R.id.poprotatebt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the first rotation item writes the EXIF orientation ROTATE_270 into the file
        // itself.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, new ExifInterface(path)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        viewer.findViewById(R.id.bottom_more).performClick();
        viewer.popupWindow.getContentView().findViewById(R.id.popsetasbt).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Set-as goes through the system chooser, wrapping an ATTACH_DATA intent for the file.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(pictures[1]), setAs.getData());

        viewer.findViewById(R.id.bottom_more).performClick();
        viewer.popupWindow.getContentView().findViewById(R.id.popdetailsbt).performClick();
        View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(path, ((TextView) details.findViewById(R.id.details_pic_path_value))
                .getText().toString());
        // The picture on the card is 64 x 48.
        assertEquals("64 x 48", ((TextView) details.findViewById(
                R.id.details_resolution_value)).getText().toString());

        viewer.findViewById(R.id.head_share).performClick();
        // The share intent is awaited rather than read at once, since it may be started after the
        // click returns.
        Intent share = EmulatedDevice.awaitStarted(viewer);
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getStringExtra("filepath"));
        assertTrue(share.getBooleanExtra("justShare", false));
        assertEquals(2, share.getIntExtra("PicOperateType", 0));
        // A width of 48 matches the 64 x 48 picture turned by the rotation above.
        assertEquals(48, ShareState.sourceBitmap.getWidth());

        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        // mcurrent is the index shown, 1, and change is true after the edits above.
        assertEquals(1, result.getIntExtra("mcurrent", -1));
        assertTrue(result.getBooleanExtra("change", false));
        assertEquals(0, result.getIntExtra("itemPos", -1));
    }

    private static int slide(ViewImageActivity viewer) {
        // touchCount indexes visibleTouchViews to pick the slide view that is showing now.
        return shown(viewer.visibleTouchViews[viewer.touchCount]);
    }

    private static void waitForSlide(final ViewImageActivity viewer, final int picture)
            throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return slide(viewer) == picture;
            }
        });
    }

    /** Lets the slide's animations end, then the next picture load without time passing. */
    private static void advance(long ms) throws Exception {
        // Idling moves the clock on so the animations end. The short real sleeps let background
        // loading finish and post back, and each plain idle runs what was posted without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSlideshowShowsThePicturesInOrderAtTheIntervalOfTheSettingsAndStops()
            throws Exception {
        ViewImageActivity viewer = openPicture(1);
        // The interval is in milliseconds and is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit()
                .putString("pref_gallery_slideshow_interval_key", "4000").commit();

        viewer.findViewById(R.id.bottom_slide).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.slideShowContainer).getVisibility());
        waitForSlide(viewer, 1);
        // not after the default 3 s but after the 4 s set
        advance(3300);
        // At 3.3 s, past 3 s but before 4 s, the first slide is still showing.
        assertEquals(1, slide(viewer));
        advance(1000);
        // At 4.3 s in all, the show has moved on to the third picture.
        waitForSlide(viewer, 2);
        advance(4300);
        waitForSlide(viewer, 0);
        // back at the first picture, the show ends there
        advance(4300);
        assertEquals(View.GONE, viewer.findViewById(R.id.slideShowContainer).getVisibility());
        // Once stopped, the viewer shows the picture the show began with, the second of three.
        assertEquals("2/3", viewer.positionText.getText().toString());
    }

    @Test
    public void aShuffledSlideshowWithoutRepeatShowsEachPictureOnceAndStops() throws Exception {
        final ViewImageActivity viewer = openPicture(0);
        PreferenceManager.getDefaultSharedPreferences(viewer).edit()
                .putBoolean("pref_gallery_slideshow_shuffle_key", true)
                .putBoolean("pref_gallery_slideshow_repeat_key", false).commit();

        viewer.findViewById(R.id.bottom_slide).performClick();
        final ArrayList<Integer> order = new ArrayList<Integer>();
        // Holds the touchCount of the slide last recorded, so each wait ends only when a new slide
        // view shows a picture.
        final int[] slideView = {-1};
        // The loop runs while mode stays 2 and stops after 4 recorded slides, so a show that kept
        // repeating fails the size check instead of hanging.
        while (viewer.mode == 2 && order.size() < 4) {
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    return viewer.mode == 1
                            || viewer.touchCount != slideView[0] && slide(viewer) >= 0;
                }
            });
            if (viewer.mode == 2) {
                slideView[0] = viewer.touchCount;
                order.add(Integer.valueOf(slide(viewer)));
                // 3 s moves on to the next slide at the default interval.
                advance(3000);
            }
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), new HashSet<Integer>(order));
        assertEquals(3, order.size());
        // it ends on the picture it began with
        assertEquals(View.GONE, viewer.findViewById(R.id.slideShowContainer).getVisibility());
        // The position shown is the first slide's picture, numbered from 1.
        assertEquals((order.get(0).intValue() + 1) + "/3",
                viewer.positionText.getText().toString());
    }

    @Test
    public void deleteAsksThenMovesOnAndDeletingTheLastPictureFinishesWithTheResult()
            throws Exception {
        final ViewImageActivity viewer = openPicture(1);

        viewer.findViewById(R.id.bottom_shanchu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pictures[1].exists());
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(viewer.touchViews[1]) == 2;
            }
        });
        // After the second of three is deleted, the third moves into its place and is numbered 2
        // of 2.
        assertEquals("2/2", viewer.positionText.getText().toString());

        // Two more deletes remove the two pictures that remain.
        for (int i = 0; i < 2; i++) {
            viewer.findViewById(R.id.bottom_shanchu).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(pictures[0].exists());
        assertFalse(pictures[2].exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // With the folder emptied, the viewer finishes itself, reporting a change and item
        // position 0.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("change", false));
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("itemPos", -1));
    }
}
