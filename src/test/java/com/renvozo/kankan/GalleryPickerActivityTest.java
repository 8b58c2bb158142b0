/*
 * Starts the folder list the way the launcher does and checks what the user sees and changes. It
 * covers the scan and its cache, the grid and list view modes, the side-panel swipe, storage
 * states, and the long-press menu for slideshow, rename, delete and hide. It also covers pick
 * mode, puzzle selection, first-launch work and a cover redrawn after a rotation. Each test starts
 * from the empty card that setUp inserts. Menus are driven by showing a cell's context menu and
 * choosing an entry by its text. Results from a child activity are handed back to the list with
 * receiveResult.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The folder list, started from the launcher as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerActivityTest {
    /**
     * Root of the emulated card; tests place pictures under it before the folder list is started.
     */
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
    }

    @Test
    public void startListsTheSeededFoldersWithCountsCameraFirstNewFolderCellLast() throws Exception {
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/beach.png"), Color.YELLOW);
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/hill.jpg"), Color.GREEN);
        EmulatedDevice.writePicture(new File(card, "Pictures/Trip/lake.png"), Color.CYAN);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0001.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/IMG_0002.jpg"), Color.BLUE);
        // A file whose name ends in .txt must not show up: the count of 3 below is the camera
        // folder, Trip and the new-folder cell.
        EmulatedDevice.writePicture(new File(card, "Download/notes.txt.jpg.txt"), Color.BLACK);

        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        // The camera folder is first even though "DCIM" sorts after "Pictures" by path. Its count
        // of 2 and Trip's count of 3 are the numbers of pictures written into each.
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
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        activity.findViewById(R.id.btn_view_mode).performClick();

        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(View.GONE, activity.gridView.getVisibility());
        // The preference file and the key are both named "isGridView"; true is returned only when
        // nothing was saved, so false proves that the click saved the choice.
        assertFalse(activity.getSharedPreferences("isGridView", Context.MODE_PRIVATE)
                .getBoolean("isGridView", true));
        // Resetting the static field forces the next start to take its mode from the saved
        // preference rather than from the value still held in memory.
        GalleryPickerActivity.isGridView = true;
        GalleryPickerActivity again = EmulatedDevice.startFolderList();
        assertEquals(View.VISIBLE, again.listView.getVisibility());
        assertEquals(View.GONE, again.gridView.getVisibility());
    }

    @Test
    public void swipingRightOpensTheSidePanelAndHidesTheBottomBar() throws Exception {
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();
        ScrollScreen screen = (ScrollScreen) activity.findViewById(R.id.main_container);
        // Screen 1 is the folder list and screen 0 the side panel.
        assertEquals(1, screen.curScreen);

        // The swipe goes from x 20 to x 300, 280 pixels to the right, while y drifts only from 200
        // to 204, so it reads as a horizontal drag. Every event shares the same down time.
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 120, 202, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 260, 204, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 300, 204, 0));
        // Lets the scroll that the up event starts run to its end before curScreen is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, screen.curScreen);
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
    }

    @Test
    public void anEmptyCardOrNoCardShowsTheNoPicturesView() throws Exception {
        // A mounted but empty card still shows the no-pictures view.
        assertEquals(View.VISIBLE, EmulatedDevice.startFolderList().findViewById(R.id.no_images)
                .getVisibility());

        // With the card removed no thumbnail database is opened, so thumbnailDb stays null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        assertNull(activity.thumbnailDb);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void lowStorageShowsTheNotEnoughSpaceToast() throws Exception {
        // Gives the card 1 << 20 blocks of which only 100 are free and available, which is enough
        // to trigger the low-space toast.
        ShadowStatFs.registerStats(card, 1 << 20, 100, 100);
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_enough_space)));
        // The low-space toast does not stop the scan: the camera folder and the new-folder cell
        // are still listed.
        assertEquals(2, activity.folderAdapter.getCount());
    }

    /**
     * Same rendering as in the order test: names joined with spaces, "+" for the path-less cell.
     */
    private static String names(GalleryPickerActivity activity) {
        StringBuilder names = new StringBuilder();
        for (ImageItem item : activity.folderAdapter.items) {
            names.append(item.path == null ? "+" : item.name).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Returns the index of the first item with that name. It throws instead of returning -1, so a
     * missing folder fails with its name rather than with an index error later.
     */
    private static int position(GalleryPickerActivity activity, String name) {
        for (int i = 0; i < activity.folderAdapter.items.size(); i++) {
            if (name.equals(activity.folderAdapter.items.get(i).name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** What a long press on the folder's cell does: the list opens its menu for that cell. */
    private static void longPress(GalleryPickerActivity activity, String name) {
        // Uses the adapter position as a child index. That only matches while the list is scrolled
        // to its top, which holds for these short lists.
        activity.gridView.showContextMenuForChild(
                activity.gridView.getChildAt(position(activity, name)));
    }

    /** Renames the folder through its long-press menu and the rename dialog's OK. */
    private static void rename(GalleryPickerActivity activity, String name, String newName) {
        longPress(activity, name);
        // Chooses the rename entry in the open menu; the dialog that follows holds the name in its
        // mEdit field.
        EmulatedDevice.choose("重命名");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView().findViewById(R.id.mEdit)).setText(newName);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename runs from the dialog click, so the looper is idled before callers check files
        // or the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the names of the cached rows with the given hidden flag. A set makes the check
     * ignore both order and duplicates.
     */
    private static Set<String> cachedFolders(GalleryPickerActivity activity, boolean hidden) {
        Set<String> names = new HashSet<String>();
        for (Object bucket : activity.thumbnailDb.getFolders(hidden)) {
            names.add(((MediaBucket) bucket).name);
        }
        return names;
    }

    @Test
    public void tappingAFolderOpensItsGrid() throws Exception {
        EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        // A tap on the only folder must start the picture grid for a result, with request code
        // 121. The intent carries the folder path, its title, position 0 and a false pick flag.
        activity.gridView.performItemClick(activity.gridView.getChildAt(0), 0, 0);

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGalleryActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(121, opened.requestCode);
        assertEquals(new File(card, "Zoo").getPath(), opened.intent.getStringExtra("filedir"));
        assertEquals("Zoo", opened.intent.getStringExtra("windowTitle"));
        assertEquals(0, opened.intent.getIntExtra("itemPos", -1));
        assertFalse(opened.intent.getBooleanExtra("isPickIntent", true));
    }

    @Test
    public void pickModeReturnsThePickedPictureToTheCallerThroughTheList() throws Exception {
        File picture = EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        // ACTION_PICK with an image type puts the list into pick mode, which shows up in the title
        // below.
        GalleryPickerActivity list = (GalleryPickerActivity) EmulatedDevice.build(
                new Intent(Intent.ACTION_PICK).setType("image/*")).setup().get();
        EmulatedDevice.finishScan(list);
        assertEquals("选择文件", list.titleText.getText().toString());

        ImageGalleryActivity grid = EmulatedDevice.openFolder(list, 0);
        // The grid is opened with ACTION_GET_CONTENT, so a tap on a cell picks the picture and
        // finishes the grid instead of showing the picture.
        assertEquals(Intent.ACTION_GET_CONTENT, grid.getIntent().getAction());
        EmulatedDevice.touchCell(grid.gridView, 0, 0);
        assertTrue(grid.isFinishing());
        // Robolectric does not pass results between activities, so the grid's result code and
        // intent are delivered to the list by hand. The list must then finish with RESULT_OK and
        // the picture's file URI.
        shadowOf(list).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(),
                shadowOf(grid).getResultIntent());

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(Uri.fromFile(picture), shadowOf(list).getResultIntent().getData());
    }

    @Test
    public void longPressOffersFourItemsNoHideForTheCameraFolderAndPlaysASlideshow() throws Exception {
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        File zoo = EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        longPress(activity, "Camera");
        // The camera folder's menu has three entries and lacks the hide entry that the Zoo menu
        // has as its fourth.
        assertEquals("幻灯片 重命名 删除", EmulatedDevice.entries());
        longPress(activity, "Zoo");
        assertEquals("幻灯片 重命名 删除 隐藏", EmulatedDevice.entries());
        EmulatedDevice.choose("幻灯片");

        // The slideshow starts ViewImageActivity on the folder's picture, with the folder path as
        // "filedir".
        Intent slideshow = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), slideshow.getComponent().getClassName());
        assertTrue(slideshow.getBooleanExtra("slideshow", false));
        assertEquals(zoo.getParent(), slideshow.getStringExtra("filedir"));
        assertEquals(Uri.fromFile(zoo), slideshow.getData());
    }

    @Test
    public void renameMovesTheFolderAndAFailedOverwriteChangesNothing() throws Exception {
        EmulatedDevice.writePicture(new File(card, "Trip/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Zoo2/b.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        // Renaming Trip to Tour moves its file, re-sorts the list and renames the cached row.
        rename(activity, "Trip", "Tour");
        assertTrue(new File(card, "Tour/a.jpg").isFile());
        assertEquals("Tour Zoo Zoo2 +", names(activity));
        assertEquals(new HashSet<String>(Arrays.asList("Tour", "Zoo", "Zoo2")),
                cachedFolders(activity, false));

        // Zoo already exists, so renaming Zoo2 to Zoo raises the overwrite question. Confirming it
        // must leave the files, the list and the cache exactly as they were.
        rename(activity, "Zoo2", "Zoo");
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件名已经存在，是否要覆盖?", shadowOf(overwrite).getMessage().toString());
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(card, "Zoo2/b.jpg").isFile());
        assertEquals("Tour Zoo Zoo2 +", names(activity));
        assertEquals(new HashSet<String>(Arrays.asList("Tour", "Zoo", "Zoo2")),
                cachedFolders(activity, false));

        // a folder whose name begins with the renamed one's keeps its path
        rename(activity, "Zoo", "Park");
        // Zoo2's path must stay unchanged. A rename that replaced the path prefix would turn
        // "…/Zoo2" into "…/Park2".
        assertEquals("Tour Park Zoo2 +", names(activity));
        assertEquals(new File(card, "Zoo2").getPath(),
                activity.folderAdapter.items.get(position(activity, "Zoo2")).path);
        assertEquals(new HashSet<String>(Arrays.asList("Tour", "Park", "Zoo2")),
                cachedFolders(activity, false));
    }

    @Test
    public void deleteAfterConfirmRemovesTheFilesTheCacheRowsAndTheListItem() throws Exception {
        File a = EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        File b = EmulatedDevice.writePicture(new File(card, "Zoo/b.png"), Color.RED);
        File trip = EmulatedDevice.writePicture(new File(card, "Trip/c.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        longPress(activity, "Zoo");
        EmulatedDevice.choose("删除");
        // Confirms the delete question that the delete entry opens; the deletion runs from the
        // posted click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both files in Zoo are gone, Trip's picture is untouched, and only Trip's row stays in
        // the cache.
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(trip.exists());
        assertEquals("Trip +", names(activity));
        assertEquals(Collections.singleton("Trip"), cachedFolders(activity, false));
    }

    @Test
    public void aHiddenFolderLeavesTheListAndComesBackFromTheHiddenFolders() throws Exception {
        EmulatedDevice.writePicture(new File(card, "Trip/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Zoo/b.jpg"), Color.RED);
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        longPress(activity, "Zoo");
        EmulatedDevice.choose("隐藏");
        // Hiding removes Zoo from the list at once, shows where it can be restored and moves its
        // row to the hidden set. A fresh start also leaves Zoo out.
        assertEquals("Trip +", names(activity));
        assertTrue(ShadowToast.showedToast("被隐藏的文件夹可在\"设置-管理隐藏项\"中恢复"));
        assertEquals(Collections.singleton("Zoo"), cachedFolders(activity, true));
        assertEquals("Trip +", names(EmulatedDevice.startFolderList()));

        EmulatedDevice.chooseOption(activity, "管理隐藏项");
        // The options entry starts HideActivity; it is built from the intent the list started, so
        // it sees the same extras.
        HideActivity hidden = Robolectric.buildActivity(HideActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) hidden.findViewById(R.id.HideFolderList)).getChildAt(0);
        // Each row shows the folder name with its picture count, 2 for Zoo.
        assertEquals("Zoo (2)", ((TextView) row.findViewById(R.id.name_text_hidden)).getText().toString());
        // Unhiding empties the hidden list and the hidden cache rows, and the next start lists Zoo
        // again in name order.
        row.findViewById(R.id.unhide_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, hidden.adapter.getCount());
        assertTrue(cachedFolders(activity, true).isEmpty());
        assertEquals("Trip Zoo +", names(EmulatedDevice.startFolderList()));
    }

    @Test
    public void puzzleSelectionNeedsTwoPicturesThenOpensTheCollage() throws Exception {
        File a = EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        File b = EmulatedDevice.writePicture(new File(card, "Zoo/b.jpg"), Color.BLUE);
        // Sets b's modification time 60000 ms before a's, so the two cells keep a fixed order when
        // the grid sorts by that time.
        b.setLastModified(a.lastModified() - 60000);
        // The launcher controller is kept so that the list can be paused and stopped while the
        // grid covers it, then restarted. After each restart finishScan refreshes the selected
        // count.
        ActivityController<? extends Activity> launcher = EmulatedDevice.buildLauncher().setup();
        GalleryPickerActivity list = (GalleryPickerActivity) launcher.get();
        EmulatedDevice.finishScan(list);

        list.findViewById(R.id.back_pin_tu).performClick();
        assertEquals("拼图 - 选择图片", list.titleText.getText().toString());
        launcher.pause().stop();
        ImageGalleryActivity grid = EmulatedDevice.openFolder(list, 0);
        EmulatedDevice.touchCell(grid.gridView, 0, 0);
        EmulatedDevice.pressBack(grid);
        assertTrue(grid.isFinishing());
        launcher.restart().start().resume();
        EmulatedDevice.finishScan(list);
        // One picture is selected after the first visit to the grid.
        assertEquals("1", list.selectedCountText.getText().toString());

        list.findViewById(R.id.selection_ok).performClick();
        // With one picture the OK button only shows a toast and starts nothing.
        assertTrue(ShadowToast.showedToast("拼图需要至少2张图片"));
        assertNull(shadowOf(list).getNextStartedActivity());

        launcher.pause().stop();
        grid = EmulatedDevice.openFolder(list, 0);
        EmulatedDevice.touchCell(grid.gridView, 1, 0);
        EmulatedDevice.pressBack(grid);
        launcher.restart().start().resume();
        EmulatedDevice.finishScan(list);
        assertEquals("2", list.selectedCountText.getText().toString());
        list.findViewById(R.id.selection_ok).performClick();

        assertEquals(PinTuTabActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Two pictures open the collage screen, and PuzzleState holds their paths in the order
        // they were picked.
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), PuzzleState.picPaths);
    }

    @Test
    public void theFirstLaunchKeepsTheInstallTimeAsksForAShortcutAndSaysSo() throws Exception {
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();

        // The first start stores an install time above zero, shows the first-load toast and sends
        // exactly one shortcut broadcast naming the list activity.
        assertTrue(activity.getSharedPreferences("installTime", Context.MODE_PRIVATE)
                .getLong("installTime", -1) > 0);
        assertTrue(ShadowToast.showedToast("首次加载图片较慢 \n之后再浏览会很快哦 ∧_∧"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent shortcut = broadcasts.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(activity.getString(R.string.camera_label),
                shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GalleryPickerActivity.class.getName(), launch.getComponent().getClassName());

        // The second start sends no second broadcast and shows no toast, so the first-launch work
        // happens only once.
        ShadowToast.reset();
        EmulatedDevice.startFolderList();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aRotationInTheGridComesBackWithItsPositionAndRedrawsTheFolderCover() throws Exception {
        File picture = new File(card, "Zoo/a.jpg");
        picture.getParentFile().mkdirs();
        // A 64 by 64 picture that is blue, with its left half (x 0 to 32) painted black by the
        // default Paint.
        Bitmap halves = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        new Canvas(halves).drawRect(0, 0, 32, 64, new Paint());
        FileOutputStream out = new FileOutputStream(picture);
        // JPEG is lossy, so colours are later compared within a tolerance by assertColor.
        halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        GalleryPickerActivity list = EmulatedDevice.startFolderList();
                // The cover is scaled from the picture, so a point near its left edge is black and
                // one far to its right is blue.
                assertColor(Color.BLACK, cover(list).getPixel(20, 95));
        assertColor(Color.BLUE, cover(list).getPixel(180, 95));

        ImageGalleryActivity grid = EmulatedDevice.openFolder(list, 0);
        EmulatedDevice.touchCell(grid.gridView, 0, 1500);
        EmulatedDevice.choose("旋转");
        EmulatedDevice.choose("向右旋转");
        EmulatedDevice.pressBack(grid);
        // The grid reports the rotation and the folder position 0; the list redraws that folder's
        // cover on receiving the result.
        Intent back = shadowOf(grid).getResultIntent();
        assertTrue(back.getBooleanExtra("isRotated", false));
        assertEquals(0, back.getIntExtra("itemPos", -1));
        shadowOf(list).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), back);
        shadowOf(Looper.getMainLooper()).idle();

        // the black half that was on the left is now at the top
        assertColor(Color.BLACK, cover(list).getPixel(105, 20));
        assertColor(Color.BLUE, cover(list).getPixel(105, 170));
    }

    /**
     * Passes when each of red, green and blue differs from the expected colour by less than 16;
     * alpha is not checked. Expected blue 0x0000FF against a pixel 0x0A05F3 differs by 10, 5 and
     * 12, so it passes. The hex pixel is the failure message.
     */
    private static void assertColor(int expected, int pixel) {
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 16
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 16);
    }

    /**
     * The cover is the thumbnail of item 0, the only folder in the rotation test.
     */
    private static Bitmap cover(GalleryPickerActivity list) {
        return list.folderAdapter.items.get(0).thumbnail;
    }
}
