/*
 * Checks where folders land in the folder list: a sort with AlbumComparator, a second start after
 * pictures are added and removed, and a folder created from the trailing cell. Each test begins on
 * the empty card that setUp inserts. The names helper renders the adapter as one string, so a
 * single assertEquals checks the whole order, cell included.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Where folders go in the list: the camera folder first, then by name, the "new folder" cell last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderOrderTest {
    /**
     * Root of the emulated card from insertEmptyCard; every test writes its pictures under it.
     */
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
    }

    /**
     * Joins each item's name with a space, writing "+" for the cell whose path is null. The trim
     * drops the trailing space, so Camera, Apes and the cell give "Camera Apes +", and an empty
     * list gives "".
     */
    private String names(GalleryPickerActivity activity) {
        StringBuilder names = new StringBuilder();
        for (ImageItem item : activity.folderAdapter.items) {
            names.append(item.path == null ? "+" : item.name).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void cameraFolderSortsFirstThenNamesIgnoringCase() {
        ArrayList buckets = new ArrayList();
        buckets.add(new MediaBucket("/s/zeta", 1, null));
        buckets.add(new MediaBucket("/s/Beta", 2, null));
        buckets.add(new MediaBucket(GalleryPickerActivity.cameraDirPath, 3, null));
        buckets.add(new MediaBucket("/s/alpha", 4, null));

        // Expected order ignoring case is alpha, Beta, zeta, with the camera path ahead of all
        // three. A plain case-sensitive comparison would put "Beta" before "alpha", because
        // uppercase letters sort before lowercase ones.
        Collections.sort(buckets, new AlbumComparator(null));

        assertEquals(GalleryPickerActivity.cameraDirPath, ((MediaBucket) buckets.get(0)).path);
        assertEquals("alpha", ((MediaBucket) buckets.get(1)).name);
        assertEquals("Beta", ((MediaBucket) buckets.get(2)).name);
        assertEquals("zeta", ((MediaBucket) buckets.get(3)).name);
    }

    @Test
    public void aNewStartListsEachFolderOnceWithTheAddedFolderAndWithoutTheEmptiedOne() throws Exception {
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Apes/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Trip/a.jpg"), Color.RED);
        EmulatedDevice.writePicture(new File(card, "Zoo/a.jpg"), Color.RED);
        assertEquals("Camera Apes Trip Zoo +", names(EmulatedDevice.startFolderList()));

        EmulatedDevice.writePicture(new File(card, "Birds/a.jpg"), Color.RED);
        // The delete must succeed so that Trip has no pictures left; the second start must then
        // drop Trip and place Birds between Apes and Zoo.
        assertTrue(new File(card, "Trip/a.jpg").delete());
        GalleryPickerActivity second = EmulatedDevice.startFolderList();

        assertEquals("Camera Apes Birds Zoo +", names(second));
    }

    @Test
    public void aFolderMadeFromTheNewFolderCellGoesBeforeItAndOnlyToastsWhenTappedAndAnIllegalNameIsRefused() throws Exception {
        GalleryPickerActivity activity = EmulatedDevice.startFolderList();
        // On the empty card the new-folder cell is the only item, so openFolder(0) opens its
        // naming dialog.
        assertEquals("+", names(activity));

        activity.openFolder(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trips/2012");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the click before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("文件名不能包含以下字符哦 \n \\  /　:　*　?　\"　<　>　|  '"));
        assertFalse(new File(card, "Trips").exists());

        activity.openFolder(0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(card, "Trips").isDirectory());
        assertEquals("Trips +", names(activity));
        // The new folder holds no pictures, sits at position 0 and comes before the path-less cell
        // at position 1.
        assertEquals(0, activity.folderAdapter.items.get(0).count);
        assertNull(activity.folderAdapter.items.get(1).path);
        // Tapping the empty folder only shows a toast and starts no activity.
        activity.gridView.performItemClick(activity.gridView.getChildAt(0), 0, 0);
        assertTrue(ShadowToast.showedToast("该文件夹为空"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
