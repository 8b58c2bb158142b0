/*
 * Opens the save-and-share screen in its three modes: after an edit, as the viewer's share, and as
 * the grid's share of a selection. Each test checks what the buttons leave behind: the saved file,
 * the media-scan broadcast and toast, the result handed back to the caller, and the chooser intent
 * for one or several pictures. ShareState's static fields carry the picture, the temporary share
 * path and the selected URIs between caller and screen, and the tests read them back to compare.
 * Each test starts with an empty card that holds one red picture.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.ShareState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The save-and-share screen, opened as its callers open it: the effects screen's save, the
 * viewer's share and the grid's share of a selection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {
    private File card;
    private File picture;

    @Before
    public void setUp() throws Exception {
        card = EmulatedDevice.insertEmptyCard();
        // One picture in the camera folder. The share tests open it, and the several-pictures test
        // adds a second beside it.
        picture = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
    }

    /**
     * Unwraps the intent that the system chooser offers. It fails if the next started activity is
     * not a chooser.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveWritesTheEditedPictureToTheSaveFolderAndASecondTapSaysWhere() throws Exception {
        File folder = new File(card, "Saved");
        // The screen's save folder comes from the "set" preferences under savePath. commit writes
        // it before the activity is created, so the activity reads the new folder.
        RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
                .putString("savePath", folder.getPath() + "/").commit();
        Activity activity = EmulatedDevice.openEdited();
        View save = activity.findViewById(R.id.meitu_save_share_button_right);
        // In the save mode the bottom bar holding the save button is visible, and the title is the
        // save-and-share one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meitu_save_share_bottom_layout1).getVisibility());
        assertEquals("保存与分享",
                ((TextView) activity.findViewById(R.id.meitu_save_share_title)).getText().toString());

        save.performClick();
        // Saving runs behind a dialog, so the folder is read only after that dialog has closed.
        EmulatedDevice.waitForDialogToClose();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is a fixed prefix, then four digits and five two-digit groups joined by
        // underscores, then .jpg.
        assertTrue(saved[0].getName().matches("美化\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        // the picture as the effects screen handed it on, scaled to the screen
        assertEquals(ShareState.sourceBitmap.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + saved[0].getPath()), scan.getData());
        assertTrue(EmulatedDevice.showedCustomToast("图片保存在" + saved[0].getPath()));

        // A second tap writes nothing new: it only tells where the first save went, and the folder
        // still holds one file.
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(EmulatedDevice.showedCustomToast("图片已保存过，位置在" + saved[0].getPath()));
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void backReturnsToTheCallerAndAlbumsAsksItToGoBackToTheAlbums() throws Exception {
        Activity activity = EmulatedDevice.openEdited();
        // A file written at the share path stands for the temporary copy, and leaving by back must
        // delete it.
        File temp = EmulatedDevice.writePicture(new File(ShareState.shareImagePath), Color.RED);

        activity.findViewById(R.id.meitu_save_share_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes this check fail if the extra is missing, so passing proves
        // backAlbums was set to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("backAlbums", true));
        assertFalse(temp.exists());

        activity = EmulatedDevice.openEdited();
        activity.findViewById(R.id.meitu_save_share_albums).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the default is false, so passing proves the albums button set backAlbums to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("backAlbums", false));
    }

    @Test
    public void shareOfOnePictureWritesItAndOffersItToTheSystemShare() throws Exception {
        Activity activity = EmulatedDevice.openToShare();
        // In the share-only mode the save bar is gone and the title changes to the share one.
        assertEquals(View.GONE, activity.findViewById(R.id.meitu_save_share_bottom_layout1).getVisibility());
        assertEquals("分享", ((TextView) activity.findViewById(R.id.meitu_save_share_title)).getText().toString());

        activity.findViewById(R.id.meitu_save_share_button_left).performClick();
        EmulatedDevice.waitForDialogToClose();
        // Idling after the dialog closes runs what was posted afterwards, so the chooser has been
        // started before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File shared = new File(ShareState.shareImagePath);
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared copy is decoded to show that it was written; its height of 48 matches the
        // picture on the card.
        assertEquals(48, BitmapFactory.decodeFile(shared.getPath()).getHeight());
    }

    @Test
    public void shareOfSeveralPicturesOffersThemAllTogether() throws Exception {
        File second = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/b.jpg"), Color.BLUE);
        Activity activity = EmulatedDevice.openToShareSelected(0, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.meitu_save_share_bottom_layout2).getVisibility());

        // No wait follows this click, so the chooser must be started within the click itself.
        activity.findViewById(R.id.meitu_save_share_button_left).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // the two pictures, in the order in which the grid handed them on
        assertEquals(new HashSet<Uri>(Arrays.asList(Uri.fromFile(picture), Uri.fromFile(second))),
                new HashSet<Uri>(streams));
        // Besides holding the same two files, the list must equal ShareState.shareUris element by
        // element, which also fixes their order.
        assertEquals(ShareState.shareUris, streams);
    }
}
