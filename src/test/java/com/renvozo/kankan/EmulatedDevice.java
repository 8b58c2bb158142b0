package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.tools.ThumbnailDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device that Robolectric emulates for the app: a memory card at one fixed folder (the app's
 * static paths are computed once per process), mounted and with room, a phone's device id, and
 * the launcher that starts the manifest's MAIN/LAUNCHER activity.
 */
final class EmulatedDevice {
    /**
     * One fixed folder for every test, as the app computes its paths from it once per process.
     */
    static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    /** An empty, mounted memory card with 2 GiB free, an empty thumbnail cache and a device id. */
    static File insertEmptyCard() {
        // Gives the emulated phone a device id for the app to read.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // Emptied and made again, so each test starts with a bare card.
        deleteTree(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // There are 1 << 20 blocks in all and 1 << 19 free. With ShadowStatFs's 4096-byte blocks,
        // that is 2 GiB free.
        ShadowStatFs.registerStats(SDCARD, 1 << 20, 1 << 19, 1 << 19);
        // Wipes the app's data kept by the singleton from an earlier start in this process.
        ThumbnailDatabase.getInstance(RuntimeEnvironment.getApplication()).database
                .delete("tb_thumbs", null, null);
        // These static flags outlive an activity. They are set back so that one test's screens do
        // not shape the next.
        GalleryPickerActivity.isGridView = true;
        ImageGalleryActivity.pinTuMode = false;
        ImageGalleryActivity.selectionMode = false;
        ImageGalleryActivity.rotated = false;
        ImageGalleryActivity.folderChanged = false;
        PuzzleState.selectedPics.clear();
        PuzzleState.picPaths.clear();
        return SDCARD;
    }

    /** Writes a small picture, JPEG or PNG by the file's extension, in one colour. */
    static File writePicture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // 64x48: the crop and wallpaper tests' sizes follow from these sides.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the home screen does. */
    static Activity startLauncher() throws ClassNotFoundException {
        return buildLauncher().setup().get();
    }

    /** The launcher activity as the home screen would start it, not yet created. */
    static ActivityController<? extends Activity> buildLauncher() throws ClassNotFoundException {
        return build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The activity that the system resolves for the intent from the manifest, not yet created. */
    static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // The first match is taken; with no match this throws.
        String name = found.get(0).activityInfo.name;
        // The action, category, data and extras stay as they were, only made explicit so that
        // Robolectric builds that activity.
        Intent explicit = new Intent(intent).setClassName(
                RuntimeEnvironment.getApplication().getPackageName(), name);
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, explicit);
    }

    /**
     * Whether the app showed a toast in its own layout with that message. The plain toasts that
     * the host shows (the folder list's first start shows one) have no view, which
     * ShadowToast.showedCustomToast does not allow for.
     */
    static boolean showedCustomToast(String message) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && message.equals(String.valueOf(
                    ((TextView) toast.getView().findViewById(R.id.message)).getText()))) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the folder scan that onStart began and runs what it posted to the screen. */
    static void finishScan(GalleryPickerActivity activity) throws InterruptedException {
        // Null when no scan began; the join is bounded at one minute.
        Thread scan = activity.scanThread;
        if (scan != null) {
            scan.join(60000);
        }
        // The scan posts its results to the main thread; they run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, as a device's runs, until the app's worker closes its latest dialog. */
    static void waitForDialogToClose() throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /** Draws the activity's window at 320x480 into a PNG file. */
    static void saveScreen(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measure and layout must come before draw, or the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Starts the folder list as the launcher does and lets its scan finish. */
    static GalleryPickerActivity startFolderList() throws Exception {
        GalleryPickerActivity activity = (GalleryPickerActivity) startLauncher();
        finishScan(activity);
        return activity;
    }

    /** Taps the folder at position in the list and opens the picture grid with the intent it started. */
    static ImageGalleryActivity openFolder(GalleryPickerActivity list, int position) {
        list.gridView.performItemClick(list.gridView.getChildAt(position), position, position);
        // The start is taken from the for-result queue for its intent.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        // The same start is also queued among the plain starts. It is dropped here so that a later
        // getNextStartedActivity does not return it.
        shadowOf(list).getNextStartedActivity();
        ImageGalleryActivity grid = Robolectric.buildActivity(ImageGalleryActivity.class, intent)
                .setup().get();
        // Runs what the grid posted while it was being set up.
        idle(0);
        return grid;
    }

    /** Taps the grid's picture at position and opens the viewer with the intent the grid started. */
    static ViewImageActivity openViewer(ImageGalleryActivity grid, int position) {
        touchCell(grid.gridView, position, 0);
        return Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    /** Taps the viewer's retouch button and opens the effects screen with the intent that it started. */
    static EffectActivity openEffects(ViewImageActivity viewer) {
        viewer.findViewById(R.id.bottom_retouch).performClick();
        EffectActivity effects = Robolectric.buildActivity(EffectActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        idle(0);
        return effects;
    }

    /**
     * Taps the caller's save or share button and opens save-and-share with the intent that the
     * caller's worker started.
     */
    static SaveAndShareActivity openSaveAndShare(Activity caller, int button) throws Exception {
        caller.findViewById(button).performClick();
        return Robolectric.buildActivity(SaveAndShareActivity.class, awaitStarted(caller)).setup().get();
    }

    /**
     * Save-and-share as the effects screen's save opens it: the first folder's first picture, in
     * the viewer, its retouch and the save.
     */
    static SaveAndShareActivity openEdited() throws Exception {
        ViewImageActivity viewer = openViewer(openFolder(startFolderList(), 0), 0);
        return openSaveAndShare(openEffects(viewer), R.id.saveandshare);
    }

    /** Save-and-share as the viewer's share opens it for one picture: the first folder's first. */
    static SaveAndShareActivity openToShare() throws Exception {
        return openSaveAndShare(openViewer(openFolder(startFolderList(), 0), 0), R.id.head_share);
    }

    /**
     * Save-and-share as the grid's share opens it for the first folder's pictures at the
     * positions, selected in its multi-select.
     */
    static SaveAndShareActivity openToShareSelected(int... positions) throws Exception {
        ImageGalleryActivity grid = openFolder(startFolderList(), 0);
        // Turns on multi-select before the cells are touched, so that the touches select the
        // pictures.
        grid.findViewById(R.id.duoxuan).performClick();
        for (int position : positions) {
            touchCell(grid.gridView, position, 0);
        }
        return openSaveAndShare(grid, R.id.button_share);
    }

    /** Opens the settings with the intent that one of the folder list's settings entries started. */
    static GallerySettingsActivity openSettings(Intent intent) {
        assertEquals(GallerySettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GallerySettingsActivity.class, intent).setup().get();
    }

    /** Taps the row of the settings list that shows that title, as the user does. */
    static void tapPreference(PreferenceActivity settings, int title) {
        ListView list = settings.getListView();
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            Object entry = entries.getItem(i);
            if (entry instanceof Preference && settings.getString(title)
                    .equals(String.valueOf(((Preference) entry).getTitle()))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(settings.getString(title) + " is not in the list");
    }

    /** Starts the app and opens About from the folder list's side panel. */
    static AboutActivity openAbout() throws Exception {
        GalleryPickerActivity list = startFolderList();
        list.findViewById(R.id.about_button).performClick();
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    /** Lets the main looper run what is due within the next millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger held on the view at (x, y) for millis: a tap when short, a long press when long. */
    static void touch(View view, float x, float y, long millis) {
        long down = SystemClock.uptimeMillis();
        // The down and the up share one down time, so both events form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs while the finger is held, so a long-press timer can fire.
        idle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        // Half a second more lets what the tap posted run before the caller looks.
        idle(500);
    }

    /** Presses and lets go of the back key. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** A finger on the grid's cell at position for millis, found through the grid's own hit test. */
    static void touchCell(GridViewSpecial grid, int position, long millis) {
        // Scans the grid every 5 pixels; the first point found in the cell is near its top-left
        // corner.
        for (int y = 0; y < grid.getHeight(); y += 5) {
            for (int x = 0; x < grid.getWidth(); x += 5) {
                if (grid.getPositionAt(x, y) == position) {
                    // The touch lands 20 pixels in from that point, so a cell must be wider and
                    // higher than that to take it.
                    touch(grid, x + 20, y + 20, millis);
                    return;
                }
            }
        }
        throw new AssertionError("no cell " + position);
    }

    /** Picks the entry of that title in the list of the dialog shown last (a menu or a choice). */
    static void choose(String title) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their string form.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** The titles in the list of the dialog shown last. */
    static String entries() {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(list.getAdapter().getItem(i)).append(' ');
        }
        // The titles come out separated by single spaces, with no trailing space.
        return titles.toString().trim();
    }

    /** Presses the menu key and picks the item of that title. */
    static void chooseOption(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        // Create, then prepare: the order the system uses before it shows the menu.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                ((RoboMenuItem) menu.getItem(i)).click();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /**
     * Runs the main looper, as a device's main thread runs, until the app's threads have brought
     * about what the test waits for (at most 60 seconds).
     */
    static void await(Callable<Boolean> done) throws Exception {
        // A wall-clock limit, since the looper's clock moves only by the idles.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // a frame, so that views laid out anew show their pictures
            idle(1);
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's threads did not bring it about in 60 s");
            }
            // The sleep gives the app's threads real time to run.
            Thread.sleep(10);
        }
    }

    /** Waits until the activity (its worker thread, as a rule) starts a screen, and gives its intent. */
    static Intent awaitStarted(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only peeked here, so the intent is taken off the queue once, after the wait.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static void deleteTree(File file) {
        // Null for a plain file or an unreadable folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, as a folder must be empty to be deleted.
                deleteTree(child);
            }
        }
        file.delete();
    }
}
