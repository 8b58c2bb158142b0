package com.renvozo.kankan;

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
import android.telephony.TelephonyManager;
import android.view.View;

import com.renvozo.kankan.tools.ThumbnailDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The device that Robolectric emulates for the app: a memory card at one fixed folder (the app's
 * static paths are computed once per process), mounted and with room, a phone's device id, and
 * the launcher that starts the manifest's MAIN/LAUNCHER activity.
 */
final class EmulatedDevice {
    static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    /** An empty, mounted memory card with 2 GiB free, an empty thumbnail cache and a device id. */
    static File insertEmptyCard() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        deleteTree(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCARD, 1 << 20, 1 << 19, 1 << 19);
        // Wipes the app's data kept by the singleton from an earlier start in this process.
        ThumbnailDatabase.getInstance(RuntimeEnvironment.getApplication()).database
                .delete("tb_thumbs", null, null);
        GalleryPickerActivity.isGridView = true;
        return SDCARD;
    }

    /** Writes a small picture, JPEG or PNG by the file's extension, in one colour. */
    static File writePicture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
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
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        Intent intent = new Intent(main).setClassName(
                RuntimeEnvironment.getApplication().getPackageName(), name);
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the folder scan that onStart began and runs what it posted to the screen. */
    static void finishScan(GalleryPickerActivity activity) throws InterruptedException {
        Thread scan = activity.scanThread;
        if (scan != null) {
            scan.join(60000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, as a device's runs, until the app's worker closes its latest dialog. */
    static void waitForDialogToClose() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (dialog.isShowing()) {
            throw new AssertionError("the dialog stayed open");
        }
    }

    /** Draws the activity's window at 320x480 into a PNG file. */
    static void saveScreen(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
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

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
