/*
 * Robolectric tests that drive ImageGalleryActivity as a user would. Each test writes pictures of
 * known colours onto a fresh emulated card, opens the folder list and one folder, and then acts on
 * the grid through taps, long presses, buttons and menus. The checks look at the intents the grid
 * starts, its dialogs and toasts, the files left on the card and, in the delete test, the rows of
 * MediaStoreProvider. Work that finishes later is waited for with EmulatedDevice.await and a
 * condition. State carries between steps through the list field, the static
 * MediaStoreProvider.rows and the static fields of PuzzleState and ShareState, which the grid
 * fills for the screens it starts.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.ChooseFolderActivity;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The picture grid of one folder, opened from the folder list as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryActivityTest {
    /**
     * Root of the emulated storage, made anew before each test; every picture folder is created
     * beneath it.
     */
    private File card;
    /**
     * The folder list the current grid was opened from, kept so a test can hand the grid's result
     * back to it and open a folder again.
     */
    private GalleryPickerActivity list;

    /** The system's media store as far as the grid asks it: one image row per path, by _data. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Index i answers to media id i + 1. A deleted row is set to null rather than removed, so
         * later rows keep their ids. The list is static so a test can fill and check it while
         * Robolectric builds the provider itself, and it outlives each test, so it must be cleared
         * before use.
         */
        static final ArrayList<String> rows = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the first selection argument is used, as an exact path. A null args array or an
            // unknown path gives an empty cursor with the requested columns; with rows [a, b, c],
            // a query for b finds id 1.
            int id = args == null ? -1 : rows.indexOf(args[0]);
            if (id >= 0) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _data gets the path and mime_type gets image/jpeg. Every other column gets
                    // id + 1, so for path b both _id and any other asked column read 2.
                    row[i] = projection[i].equals("_data") ? args[0]
                            : projection[i].equals("mime_type") ? "image/jpeg" : id + 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The URI's last segment is the id that query handed out, so ".../3" nulls index 2. A
            // non-numeric segment throws NumberFormatException and an id past the list throws
            // IndexOutOfBoundsException. The count returned is 1 whatever the selection.
            rows.set(Integer.parseInt(uri.getLastPathSegment()) - 1, null);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
    }

    /** Pictures in one folder, the first one newest, so the grid shows them in this order. */
    private File[] pictures(String folder, int... colors) throws Exception {
        // Files are named by index, so a folder holds 0.jpg, 1.jpg and so on.
        File[] files = new File[colors.length];
        for (int i = 0; i < colors.length; i++) {
            files[i] = EmulatedDevice.writePicture(new File(card, folder + "/" + i + ".jpg"), colors[i]);
            // Each index is one minute older than the one before it, counting back from a fixed
            // instant; with two colours, 1.jpg is 60000 ms older than 0.jpg.
            files[i].setLastModified(1300000000000L - i * 60000L);
        }
        return files;
    }

    private ImageGalleryActivity openFirstFolder() throws Exception {
        // Stored in the field so the share and hide tests can pass results back to it; position 0
        // is the list's first row.
        list = EmulatedDevice.startFolderList();
        return EmulatedDevice.openFolder(list, 0);
    }

    private static void tap(ImageGalleryActivity grid, int position) {
        // Tap and long press differ only in touchCell's last argument: 0 here and 1500 for the
        // long press that opens the item menu.
        EmulatedDevice.touchCell(grid.gridView, position, 0);
    }

    private static void longPress(ImageGalleryActivity grid, int position) {
        EmulatedDevice.touchCell(grid.gridView, position, 1500);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The check that follows a click runs only after EmulatedDevice.idle(0) returns.
        EmulatedDevice.idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Where the grid draws the cell at position: its own hit test, 30 px inside the cell. */
    private static Point cell(GridViewSpecial grid, int position) {
        // Scans the view on a 5 px lattice, row by row from the top left, and takes the first
        // point whose hit test gives the position. The returned point is therefore 30 px inside
        // that point, not the exact corner. If no lattice point hits, the test fails with
        // AssertionError.
        for (int y = 0; y < grid.getHeight(); y += 5) {
            for (int x = 0; x < grid.getWidth(); x += 5) {
                if (grid.getPositionAt(x, y) == position) {
                    return new Point(x + 30, y + 30);
                }
            }
        }
        throw new AssertionError("no cell " + position);
    }

    /** Waits until the grid, drawn as the screen shows it, has that colour at the cell. */
    private static void awaitColour(final GridViewSpecial grid, final int position, final int colour)
            throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                // The grid is drawn into an offscreen bitmap the size of the view. The canvas is
                // shifted up by the scroll offset, because View.draw leaves scrolling to the
                // parent.
                Bitmap screen = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screen);
                canvas.translate(0, -grid.getScrollY());
                grid.draw(canvas);
                Point at = cell(grid, position);
                // The cell's y is moved by the same scroll offset before the pixel is read.
                int pixel = screen.getPixel(at.x, at.y - grid.getScrollY());
                // Each channel may differ by up to 15, so a decoded thumbnail read as (250, 3, 2)
                // still counts as Color.RED.
                return Math.abs(Color.red(pixel) - Color.red(colour)) < 16
                        && Math.abs(Color.green(pixel) - Color.green(colour)) < 16
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 16;
            }
        });
    }

    /** Waits until the grid, redrawn after a delete or a move, shows that many cells. */
    private static void awaitCells(final ImageGalleryActivity grid, final int cells) throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                // itemCount is read straight from the grid view, so the wait ends as soon as the
                // view's count matches.
                return grid.gridView.itemCount == cells;
            }
        });
    }

    private static int orientation(File file) throws Exception {
        // Gives 0 when the file has no orientation tag.
        return new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    @Test
    public void theGridDrawsEachThumbnail() throws Exception {
        pictures("Zoo", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        ImageGalleryActivity grid = openFirstFolder();

        awaitColour(grid.gridView, 0, Color.RED);
        awaitColour(grid.gridView, 3, Color.YELLOW);
        // Cell 3 must lie lower than cell 0, so four thumbnails wrap onto a further row.
        assertTrue(cell(grid.gridView, 3).y > cell(grid.gridView, 0).y);
    }

    @Test
    public void aTapOpensAPictureInTheViewerAndAVideoInAPlayer() throws Exception {
        File[] files = pictures("Zoo", Color.RED);
        File video = new File(card, "Zoo/clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // The clip is 64 zero bytes; the test checks only the intent the tap starts, not playback.
        out.write(new byte[64]);
        out.close();
        // Older than the picture's time of 1300000000000, so the clip sorts after it at position
        // 1.
        video.setLastModified(1200000000000L);
        ImageGalleryActivity grid = openFirstFolder();

        tap(grid, 0);
        ShadowActivity.IntentForResult viewer = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(ViewImageActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer gets the file both as the data URI and as the filepath extra, together with
        // the tapped position.
        assertEquals(Uri.fromFile(files[0]), viewer.intent.getData());
        assertEquals(files[0].getPath(), viewer.intent.getStringExtra("filepath"));
        assertEquals(0, viewer.intent.getIntExtra("itemPos", -1));
        assertEquals(121, viewer.requestCode);

        tap(grid, 1);
        Intent player = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(Uri.fromFile(video), player.getData());
    }

    @Test
    public void aPickReturnsTheBitmapWhenAskedAndRefusesAPictureOverTheSizeLimit() throws Exception {
        pictures("Zoo", Color.RED);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), GalleryPickerActivity.class)
                .putExtra("return-data", true);
        list = Robolectric.buildActivity(GalleryPickerActivity.class, pick).setup().get();
        // The list is built directly here, so its scan is finished by hand before a folder can be
        // opened.
        EmulatedDevice.finishScan(list);
        ImageGalleryActivity grid = EmulatedDevice.openFolder(list, 0);
        tap(grid, 0);
        assertTrue(grid.isFinishing());
        Bitmap data = (Bitmap) shadowOf(grid).getResultIntent().getParcelableExtra("data");
        assertEquals(64, data.getWidth());

        list = Robolectric.buildActivity(GalleryPickerActivity.class,
                new Intent(pick).putExtra("android.intent.extra.sizeLimit", 100L)).setup().get();
        EmulatedDevice.finishScan(list);
        grid = EmulatedDevice.openFolder(list, 0);
        tap(grid, 0);

        assertFalse(grid.isFinishing());
        assertEquals(grid.getString(R.string.file_info_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void multiSelectCountsSelectAllTakesEachPictureOnceAndTheCollageGetsThem() throws Exception {
        File[] files = pictures("Zoo", Color.RED, Color.GREEN, Color.BLUE);
        ImageGalleryActivity grid = openFirstFolder();
        // duoxuan switches the grid into multi-select, where a tap selects a cell and textSelnum
        // counts the selection.
        click(grid, R.id.duoxuan);
        assertEquals("请选择图片", text(grid, R.id.textSelnum));

        tap(grid, 0);
        assertEquals("已选择1张", text(grid, R.id.textSelnum));
        // A single picture leaves button_puzzle disabled; after select-all the same button starts
        // PinTuTabActivity.
        assertFalse(grid.findViewById(R.id.button_puzzle).isClickable());
        click(grid, R.id.selall);
        // Select-all counts the already selected cell 0 once, giving 3 and not 4, and its label
        // changes to the clear-all text.
        assertEquals("已选择3张", text(grid, R.id.textSelnum));
        assertEquals("全不选", text(grid, R.id.selall));
        click(grid, R.id.button_puzzle);

        assertEquals(PinTuTabActivity.class.getName(),
                shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The collage receives the paths through PuzzleState.picPaths in grid order, newest first.
        assertEquals(Arrays.asList(files[0].getPath(), files[1].getPath(), files[2].getPath()),
                PuzzleState.picPaths);

        // A second press of selall clears everything, restoring the prompt and the label and
        // disabling share.
        click(grid, R.id.selall);
        assertEquals("请选择图片", text(grid, R.id.textSelnum));
        assertEquals("全选", text(grid, R.id.selall));
        assertFalse(grid.findViewById(R.id.button_share).isClickable());
    }

    @Test
    public void shareOneOrSeveralOpensTheShareScreenAndAfterBackToAlbumsTheFolderOpensAgain()
            throws Exception {
        File[] files = pictures("Zoo", Color.RED, Color.GREEN);
        ImageGalleryActivity grid = openFirstFolder();
        click(grid, R.id.duoxuan);
        tap(grid, 0);
        click(grid, R.id.button_share);
        // The start of the share screen is waited for rather than read at once.
        Intent one = EmulatedDevice.awaitStarted(grid);
        assertEquals(SaveAndShareActivity.class.getName(), one.getComponent().getClassName());
        assertEquals(files[0].getPath(), one.getStringExtra("filepath"));
        // A single picture goes on as the filepath extra, with its bitmap placed in
        // ShareState.sourceBitmap.
        assertNotNull(ShareState.sourceBitmap);
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, one)
                .setup().get();
        click(share, R.id.meitu_save_share_back);
        // The share screen's result is delivered by hand, as the framework would; after its back
        // button the grid stays open.
        shadowOf(grid).receiveResult(one, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertFalse(grid.isFinishing());

        tap(grid, 1);
        click(grid, R.id.button_share);
        Intent several = EmulatedDevice.awaitStarted(grid);
        assertEquals("*/*", several.getType());
        assertEquals(2, ShareState.shareUris.size());
        share = Robolectric.buildActivity(SaveAndShareActivity.class, several).setup().get();
        click(share, R.id.meitu_save_share_albums);
        shadowOf(grid).receiveResult(several, shadowOf(share).getResultCode(),
                shadowOf(share).getResultIntent());
        assertTrue(grid.isFinishing());
        // The albums button makes the grid finish as well; its own result is handed on to the list
        // by hand.
        shadowOf(list).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(),
                shadowOf(grid).getResultIntent());

        // Tapping in the reopened folder opens the viewer rather than selecting, so multi-select
        // does not carry over to a new grid.
        grid = EmulatedDevice.openFolder(list, 0);
        tap(grid, 0);
        assertEquals(ViewImageActivity.class.getName(),
                shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deletingTheSelectionAfterConfirmRemovesExactlyThoseFilesAndMediaRows() throws Exception {
        File[] files = pictures("Zoo", Color.RED, Color.GREEN, Color.BLUE);
        // Rows are filled in grid order, so files[i] has media id i + 1; clearing first drops rows
        // left by earlier tests.
        MediaStoreProvider.rows.clear();
        for (File file : files) {
            MediaStoreProvider.rows.add(file.getPath());
        }
        // Registered under the "media" authority, so the grid's media store queries and deletes
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ImageGalleryActivity grid = openFirstFolder();
        click(grid, R.id.duoxuan);
        tap(grid, 0);
        tap(grid, 2);
        click(grid, R.id.button_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes later, so the test waits until the grid shows the one remaining
        // cell.
        awaitCells(grid, 1);

        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertFalse(files[2].exists());
        // Only the rows of the two deleted files turn null, and they keep their places.
        assertEquals(Arrays.asList(null, files[1].getPath(), null), MediaStoreProvider.rows);
    }

    @Test
    public void moreOptionsRotateAndCopyOrMoveToTheFolderChosenInTheFolderChooser() throws Exception {
        final File[] files = pictures("Zoo", Color.RED, Color.GREEN, Color.BLUE);
        new File(card, "Dest").mkdirs();
        ImageGalleryActivity grid = openFirstFolder();
        click(grid, R.id.duoxuan);

        // the third pass moves into a folder that is gone by then, which must keep the picture
        String[] actions = { "复制到", "移动到", "移动到" };
        for (int i = 0; i < 3; i++) {
            // The passes tap cells 0, 1 and 1. After the move in pass 1, cell 1 holds files[2],
            // which the third pass tries to move.
            tap(grid, Math.min(i, 1));
            click(grid, R.id.copybutton_more);
            // The entries of the open menu, joined by single spaces.
            assertEquals("旋转 复制到 移动到", EmulatedDevice.entries());
            EmulatedDevice.choose(actions[i]);
            ShadowActivity.IntentForResult choose = shadowOf(grid).getNextStartedActivityForResult();
            assertEquals(291, choose.requestCode);
            ChooseFolderActivity chooser = Robolectric.buildActivity(ChooseFolderActivity.class,
                    choose.intent).setup().get();
            ListView folders = (ListView) chooser.findViewById(R.id.folderlist);
            if (i == 0) {
                // opens the row's buttons; the chooser keeps the folder chosen last open
                folders.performItemClick(null, 0, 0);
                EmulatedDevice.idle(0);
            }
            // Row 0 of the chooser must be Dest, with its choose button already showing.
            View dest = folders.getChildAt(0);
            assertEquals("Dest", ((TextView) dest.findViewById(R.id.name)).getText().toString());
            assertTrue(dest.findViewById(R.id.chooseBtn).isShown());
            if (i == 2) {
                // The copy and the moved file are deleted first, because File.delete cannot remove
                // a folder that still holds files.
                assertTrue(new File(card, "Dest/" + files[0].getName()).delete());
                assertTrue(new File(card, "Dest/" + files[1].getName()).delete());
                assertTrue(new File(card, "Dest").delete());
            }
            dest.findViewById(R.id.chooseBtn).performClick();
            // Choosing a folder finishes the chooser; its result is then delivered to the grid by
            // hand.
            assertTrue(chooser.isFinishing());
            shadowOf(grid).receiveResult(choose.intent, shadowOf(chooser).getResultCode(),
                    shadowOf(chooser).getResultIntent());
            // done when the emptied selection greys the buttons out
            final View share = grid.findViewById(R.id.button_share);
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !share.isClickable();
                }
            });
            // Dest holds the picture after the copy and after the first move, but not after the
            // move into the deleted folder.
            assertEquals(i < 2, new File(card, "Dest/" + files[i].getName()).isFile());
        }
        // The grid keeps files[0] and files[2]: the copy and the failed move left their sources,
        // and only the moved files[1] is gone.
        assertEquals(2, grid.gridView.itemCount);
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        assertTrue(files[2].exists());

        tap(grid, 0);
        click(grid, R.id.copybutton_more);
        EmulatedDevice.choose("旋转");
        EmulatedDevice.choose("向左旋转");
        // Rotation from this menu is waited for, whereas the long-press menu's rotation is checked
        // at once.
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return orientation(files[0]) == ExifInterface.ORIENTATION_ROTATE_270;
            }
        });
    }

    @Test
    public void theLongPressMenuRotatesCropsSetsAsShowsDetailsAndDeletes() throws Exception {
        File[] files = pictures("Zoo", Color.RED, Color.GREEN, Color.BLUE);
        ImageGalleryActivity grid = openFirstFolder();

        longPress(grid, 0);
        assertEquals("旋转 裁剪 设置为 分享 删除 详细信息", EmulatedDevice.entries());
        EmulatedDevice.choose("旋转");
        EmulatedDevice.choose("向左旋转");
        // Rotating left writes ORIENTATION_ROTATE_270 into the file's EXIF data, and this is
        // checked right after the choice.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, orientation(files[0]));

        longPress(grid, 0);
        EmulatedDevice.choose("裁剪");
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals("com.renvozo.kankan.action.CROP", crop.intent.getAction());
        assertEquals("image/*", crop.intent.getType());
        assertEquals(490, crop.requestCode);

        longPress(grid, 0);
        EmulatedDevice.choose("设置为");
        // The set-as intent is wrapped inside the started intent's EXTRA_INTENT, as
        // Intent.createChooser does, so it is read from there.
        Intent setAs = (Intent) shadowOf(grid).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(files[0]), setAs.getData());
        assertEquals("image/jpg", setAs.getType());

        longPress(grid, 0);
        EmulatedDevice.choose("详细信息");
        // The details dialog shows the picture's full path.
        assertEquals(files[0].getPath(), ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getView().findViewById(R.id.details_pic_path_value)).getText().toString());

        // Cell 1 is files[1] here; the delete waits for the positive button of the confirmation.
        longPress(grid, 1);
        EmulatedDevice.choose("删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCells(grid, 2);
        assertFalse(files[1].exists());

        // With this preference false the delete runs without asking. Cell 1 now holds files[2],
        // since files[1] is gone.
        PreferenceManager.getDefaultSharedPreferences(grid).edit()
                .putBoolean("pref_gallery_confirm_delete_key", false).commit();
        longPress(grid, 1);
        EmulatedDevice.choose("删除");
        awaitCells(grid, 1);
        assertFalse(files[2].exists());
        // no confirmation came up over the menu
        assertEquals("旋转 裁剪 设置为 分享 删除 详细信息", EmulatedDevice.entries());
    }

    @Test
    public void theMenuPlaysASlideshowAndHidesTheFolderWhichLeavesNoSelectionBehind() throws Exception {
        File[] zoo = pictures("Zoo", Color.RED, Color.GREEN);
        pictures("Trip", Color.BLUE);
        list = EmulatedDevice.startFolderList();
        // Zoo is opened from position 1 of the list, and both the slideshow and the hide act on
        // it.
        ImageGalleryActivity grid = EmulatedDevice.openFolder(list, 1);

        EmulatedDevice.chooseOption(grid, "幻灯片");
        Intent slideshow = shadowOf(grid).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), slideshow.getComponent().getClassName());
        assertTrue(slideshow.getBooleanExtra("slideshow", false));
        // The slideshow gets the folder as filedir and starts at the newest picture.
        assertEquals(zoo[0].getParent(), slideshow.getStringExtra("filedir"));
        assertEquals(Uri.fromFile(zoo[0]), slideshow.getData());

        click(grid, R.id.duoxuan);
        tap(grid, 0);
        EmulatedDevice.chooseOption(grid, "隐藏");
        // Hiding works while a picture is selected: it finishes the grid, shows the toast and puts
        // Zoo's path at the head of thumbnailDb.getFolders(true).
        assertTrue(grid.isFinishing());
        assertTrue(ShadowToast.showedToast("被隐藏的文件夹可在\"设置-管理隐藏项\"中恢复"));
        assertEquals(zoo[0].getParent(), ((MediaBucket) list.thumbnailDb.getFolders(true).get(0)).path);

        grid = EmulatedDevice.openFolder(list, 0);
        // Tapping in the folder opened afterwards goes to the viewer, so no selection is left over
        // from the hidden folder.
        tap(grid, 0);
        assertEquals(ViewImageActivity.class.getName(),
                shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
