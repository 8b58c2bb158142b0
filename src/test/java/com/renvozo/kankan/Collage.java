package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.pintu.FreedomActivity;
import com.renvozo.kankan.pintu.JointActivity;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.pintu.TemplateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The collage as the app opens it: pictures on the emulated card, the folder list's puzzle
 * selection, the tab screen, and its three tab screens with the tab screen as their parent (the
 * part a device's TabHost plays). Worker threads that the screens start are run to their end
 * while the main looper runs, as on a device.
 */
final class Collage {
    /** Quadrant colours of the pictures written by {@link #writePicture}. */
    static final int[] QUADRANTS = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00 };
    /** A second finger going down, and going up. */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    /**
     * The finger's index sits above ACTION_POINTER_INDEX_SHIFT (8). For the second finger, index
     * 1, down is 5 | 0x100 = 0x105 and up is 6 | 0x100 = 0x106.
     */
    static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP
            | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /**
     * The app's static state that the collage and the folder list's puzzle mode keep, as a fresh
     * process has it: set before each test and again after it, for the tests that follow.
     */
    static void resetState() {
        // Static fields outlive a test. Every field that the collage screens or the folder list's
        // puzzle mode write is put back here, or one test's selection, style or index would reach
        // the next.
        PuzzleState.selectedPics.clear();
        PuzzleState.picPaths.clear();
        PuzzleState.templateViewRef = null;
        PuzzleState.freedomViewRef = null;
        PuzzleState.jointViewRef = null;
        ImageGalleryActivity.pinTuMode = false;
        ExceptionPrefs.prefs = null;
        TemplateActivity.skipCode = 0;
        TemplateActivity.resetSelection();
        FreedomActivity.styleId = 0;
        FreedomActivity.backViewId = 0;
        JointActivity.styleId = 0;
        JointActivity.index = 0;
        JointActivity.jointPicPaths.clear();
    }

    /**
     * A 64x48 PNG picture in one colour, or, with four colours, in quadrants (top left, top
     * right, bottom left, bottom right) so that turns and flips show.
     */
    static File writePicture(File file, int... colors) throws IOException {
        // The card's DCIM/Camera folder may not exist yet, and FileOutputStream fails on a missing
        // parent folder.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The fill leaves the first colour as the top left quadrant. The loop paints only the
        // other three.
        bitmap.eraseColor(colors[0]);
        // With any count other than four, only the first colour is used.
        if (colors.length == 4) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            for (int i = 1; i < 4; i++) {
                paint.setColor(colors[i]);
                // i % 2 picks the column and i / 2 the row. i = 1 gives (32,0)-(64,24) top right,
                // i = 2 gives (0,24)-(32,48) bottom left, i = 3 gives (32,24)-(64,48) bottom
                // right.
                canvas.drawRect(i % 2 * 32, i / 2 * 24, i % 2 * 32 + 32, i / 2 * 24 + 24, paint);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the tests can compare pixels with the exact colours. The quality
            // value does not apply to PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so the file is released even when compress throws.
            out.close();
        }
        return file;
    }

    /**
     * Starts the app from the launcher, turns puzzle mode on in the folder list, picks the
     * pictures (as the folder grid adds them to the selection) and presses OK; the tab screen is
     * built with the intent that the folder list started.
     */
    static PinTuTabActivity open(File... pictures) throws Exception {
        GalleryPickerActivity picker = EmulatedDevice.startFolderList();
        picker.findViewById(R.id.back_pin_tu).performClick();
        for (File picture : pictures) {
            // Kept in the given order, because assertLeft compares the selection index by index.
            PuzzleState.selectedPics.add(picture.getPath());
        }
        picker.findViewById(R.id.selection_ok).performClick();
        // This takes the started intent off the shadow's queue. The tab screen is built from it so
        // it gets the folder list's extras.
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PinTuTabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinTuTabActivity.class, intent).setup().get();
    }

    /** Builds the tab's screen from its tab's intent, with the tab screen as its parent. */
    static <T extends Activity> ActivityController<T> tab(PinTuTabActivity tabs, int index,
            Class<T> type) throws Exception {
        // Index 0, 1 and 2 name the three tab specs in that order; any other index falls to the
        // third tag.
        String tag = index == 0 ? "模板拼图" : index == 1 ? "自由拼图" : "图片拼接";
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        Intent intent = shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The parent is set before setup(), so create already runs with it in place. Starts for
        // result from the freedom and joint screens are then recorded on the tab screen, as
        // saveStarted(tabs) expects.
        shadowOf(controller.get()).setParent(tabs);
        controller.setup();
        // Worker threads started while the screen is created and resumed end before the caller
        // looks at the screen.
        finishWork();
        return controller;
    }

    /**
     * Lets the screens' worker threads (the app names none of them) run to their end while the
     * main looper runs, then runs what they posted.
     */
    static void finishWork() throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Java names an unnamed thread "Thread-" plus a number. Any such live thread,
                    // of whatever origin, keeps the wait going.
                    if (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // This runs after the threads have ended, so everything they posted is already queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's accelerometer, for the collage screens that open after it to listen to. */
    static void addAccelerometer() {
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Shakes the phone: the accelerometer reads still, then strongly; the screen's work ends. */
    static void shake() throws Exception {
        // Listeners get the event whatever Sensor instance it carries, so a new accelerometer of
        // the same type does.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] { 0, 0, 0 }).build());
        // readings come at least 100 ms apart on the device's clock
        Thread.sleep(150);
        // 100 on every axis is far from the still reading, so the change counts as a shake.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] { 100, 100, 100 }).build());
        // The step the shake starts runs on a worker thread. It must end before the collage is
        // read.
        finishWork();
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /** The bitmap that an ImageView shows. */
    static Bitmap shown(ImageView view) {
        // A null drawable gives null. Any drawable other than a BitmapDrawable throws
        // ClassCastException.
        return view.getDrawable() == null ? null
                : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** One finger event at (x, y) in the view. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, and the event carries no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch; the view must not keep the event.
        event.recycle();
    }

    /** A two finger event: action, then the two points. */
    static void touch(View view, int action, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 0 and 1 match pointer index 1 in SECOND_DOWN and SECOND_UP.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        // After the coordinates come metaState 0, buttonState 0, xPrecision 1, yPrecision 1,
        // deviceId 0, edgeFlags 0, source 0, flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1,
                1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses and releases a key on the activity, as the device's key does. */
    static void key(Activity activity, int keyCode) {
        // Down and up are both sent, so a screen that handles the key on either one sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Draws the activity's window once, as the device does when it shows the screen. */
    static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw. Only the effects of drawing matter; the bitmap is dropped.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** How many pixels of the bitmap have the colour, and where their middle is: {n, x, y}. */
    static int[] find(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        // For example, a 64x48 picture has 3072 pixels.
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        int n = 0;
        // Sums are long. A 2000x2000 bitmap in one colour sums x to about 4e9, past int's range.
        long x = 0;
        long y = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                n++;
                // i % width is the column and i / width the row. With width 64, i = 100 is (36,
                // 1).
                x += i % width;
                y += i / width;
            }
        }
        // With no match the middle is (-1, -1) and nothing is divided by zero.
        return n == 0 ? new int[] { 0, -1, -1 } : new int[] { n, (int) (x / n), (int) (y / n) };
    }

    /**
     * The save and share screen that the collage started for request 121, as a picture made by
     * an edit (PicOperateType 2), and the collage's bitmap handed over in ShareState.
     */
    static ShadowActivity.IntentForResult saveStarted(Activity starter) {
        // Takes the next start for result off the queue, so each call checks the one after it.
        ShadowActivity.IntentForResult save = shadowOf(starter).getNextStartedActivityForResult();
        assertEquals(121, save.requestCode);
        assertEquals(SaveAndShareActivity.class.getName(),
                save.intent.getComponent().getClassName());
        assertEquals(2, save.intent.getIntExtra("PicOperateType", 0));
        assertTrue(ShareState.sourceBitmap != null);
        return save;
    }

    /**
     * A collage screen left: it closes, its pictures are the folder list's selection again and
     * the tab screen will open on its tab next time.
     */
    static void assertLeft(Activity screen, int tab, File... pictures) {
        assertTrue(screen.isFinishing());
        // Order counts: the selection must list the pictures as they were picked.
        assertEquals(pictures.length, PuzzleState.selectedPics.size());
        for (int i = 0; i < pictures.length; i++) {
            assertEquals(pictures[i].getPath(), PuzzleState.selectedPics.get(i));
        }
        assertTrue(PuzzleState.picPaths.isEmpty());
        // The -1 default makes a tabID that was never written fail any tab comparison.
        assertEquals(tab, screen.getSharedPreferences("editType", Context.MODE_PRIVATE)
                .getInt("tabID", -1));
    }
}
