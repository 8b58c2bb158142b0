package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The folder list, started from the launcher as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerActivityTest {
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
    }

    private GalleryPickerActivity start() throws Exception {
        GalleryPickerActivity activity = (GalleryPickerActivity) EmulatedDevice.startLauncher();
        EmulatedDevice.finishScan(activity);
        return activity;
    }

    @Test
    public void startListsTheSeededFoldersWithCountsCameraFirstNewFolderCellLast() throws Exception {
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/beach.png"), Color.YELLOW);
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/hill.jpg"), Color.GREEN);
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/lake.png"), Color.CYAN);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0001.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0002.jpg"), Color.BLUE);
        EmulatedDevice.writePicture(new File(card, "Download/notes.txt.jpg.txt"), Color.BLACK);

        GalleryPickerActivity activity = start();

        assertEquals(3, activity.folderAdapter.getCount());
        ImageItem camera = activity.folderAdapter.items.get(0);
        assertEquals(GalleryPickerActivity.cameraDirPath, camera.path);
        assertEquals("相机拍摄", camera.displayName);
        assertEquals(2, camera.count);
        assertTrue(camera.thumbnail != null);
        ImageItem trip = activity.folderAdapter.items.get(1);
        assertEquals("Trip", trip.displayName);
        assertEquals(3, trip.count);
        assertNull(activity.folderAdapter.items.get(2).path);
        assertEquals(View.VISIBLE, activity.gridView.getVisibility());
        // the scan was cached for the next start
        assertEquals(2, activity.thumbnailDb.getFolders(false).size());
    }

    @Test
    public void viewModeButtonSwitchesToTheListAndTheChoiceIsKept() throws Exception {
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        GalleryPickerActivity activity = start();

        activity.findViewById(R.id.btn_view_mode).performClick();

        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(View.GONE, activity.gridView.getVisibility());
        assertFalse(activity.getSharedPreferences("isGridView", Context.MODE_PRIVATE)
                .getBoolean("isGridView", true));
        GalleryPickerActivity.isGridView = true;
        GalleryPickerActivity again = start();
        assertEquals(View.VISIBLE, again.listView.getVisibility());
        assertEquals(View.GONE, again.gridView.getVisibility());
    }

    @Test
    public void swipingRightOpensTheSidePanelAndHidesTheBottomBar() throws Exception {
        GalleryPickerActivity activity = start();
        ScrollScreen screen = (ScrollScreen) activity.findViewById(R.id.main_container);
        assertEquals(1, screen.curScreen);

        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 120, 202, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 260, 204, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 300, 204, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, screen.curScreen);
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
    }

    @Test
    public void emptyCardShowsTheNoPicturesView() throws Exception {
        GalleryPickerActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void withoutACardTheNoPicturesViewShows() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GalleryPickerActivity activity = start();

        assertNull(activity.thumbnailDb);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void lowStorageShowsTheNotEnoughSpaceToast() throws Exception {
        ShadowStatFs.registerStats(card, 1 << 20, 100, 100);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        GalleryPickerActivity activity = start();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_enough_space)));
        assertEquals(2, activity.folderAdapter.getCount());
    }
}
