/*
 * Checks the settings screen as the folder list reaches it. Each of three entry points must start
 * it, and the thumbnail-size choice must change how many pictures the folder grid puts in a row.
 * The hidden-folders entry must start the hidden-folder list. Each test begins from an empty
 * emulated card, drives the launcher's views, and reads back the intents that Robolectric's
 * shadows recorded as started.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Settings, opened from the folder list; its choices reach the screens that read them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallerySettingsActivityTest {
    private File card;

    @Before
    public void setUp() {
        // A fresh, empty card before each test, so pictures written by one test never show in
        // another test's folder list.
        card = EmulatedDevice.insertEmptyCard();
    }

    @Test
    public void settingsOpenFromTheSidePanelTheHeadLineAndTheOptionsMenu() throws Exception {
        GalleryPickerActivity launcher = EmulatedDevice.startFolderList();

        // Each click must start an activity at once. getNextStartedActivity takes started intents
        // off the launcher's queue in order, so the three calls below pair with the side panel,
        // the head line and the options menu in turn.
        launcher.findViewById(R.id.setup_button).performClick();
        EmulatedDevice.openSettings(shadowOf(launcher).getNextStartedActivity());
        launcher.findViewById(R.id.settings_mygallery).performClick();
        EmulatedDevice.openSettings(shadowOf(launcher).getNextStartedActivity());
        EmulatedDevice.chooseOption(launcher, launcher.getString(R.string.settings));
        GallerySettingsActivity settings = EmulatedDevice.openSettings(
                shadowOf(launcher).getNextStartedActivity());

        // The size preference's title shows that the screen built from the third intent is the
        // settings screen.
        assertEquals(launcher.getString(R.string.pref_gallery_size_title),
                settings.findPreference("pref_gallery_size_key").getTitle());
    }

    @Test
    public void smallThumbnailsPutFourPicturesInARowOfTheFolderGrid() throws Exception {
        for (int i = 1; i <= 6; i++) {
            File picture = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/" + i + ".jpg"), Color.RED);
            // Picture i is i minutes older than the base time, so newest first the grid lists
            // 1.jpg through 6.jpg.
            picture.setLastModified(1300000000000L - i * 60000L);
        }
        GalleryPickerActivity launcher = EmulatedDevice.startFolderList();
        launcher.findViewById(R.id.settings_mygallery).performClick();
        GallerySettingsActivity settings = EmulatedDevice.openSettings(
                shadowOf(launcher).getNextStartedActivity());

        EmulatedDevice.tapPreference(settings, R.string.pref_gallery_size_title);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking position 0 picks the first entry of the size list; the test expects that entry
        // to give the small thumbnails.
        dialog.getListView().performItemClick(null, 0, 0);
        // The choice posts the dialog's dismiss to its window, which Robolectric never attaches.
        dialog.dismiss();
        // Runs what the choice posted to the main thread before the folder is opened, so the grid
        // is built after the choice has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        ImageGalleryActivity grid = EmulatedDevice.openFolder(launcher, 0);
        // A touch at x 40, y 120 is taken as the first cell of the second row, so the picture it
        // opens tells how many pictures the first row held.
        EmulatedDevice.touch(grid.gridView, 40, 120, 50);

        Intent viewer = shadowOf(grid).getNextStartedActivity();
        // the second row begins with the fifth picture; with the large thumbnails, with the fourth
        assertEquals(new File(card, "DCIM/Camera/5.jpg").getPath(), viewer.getStringExtra("filepath"));
    }

    @Test
    public void hiddenFoldersEntryOpensTheHiddenFolderList() throws Exception {
        GalleryPickerActivity launcher = EmulatedDevice.startFolderList();
        launcher.findViewById(R.id.setup_button).performClick();
        GallerySettingsActivity settings = EmulatedDevice.openSettings(
                shadowOf(launcher).getNextStartedActivity());

        EmulatedDevice.tapPreference(settings, R.string.pref_hide_recover);

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HideActivity.class.getName(), intent.getComponent().getClassName());
        HideActivity hidden = Robolectric.buildActivity(HideActivity.class, intent).setup().get();
        // With an empty card nothing is hidden, so the list must show its empty view.
        assertEquals(android.view.View.VISIBLE, hidden.findViewById(R.id.Empty).getVisibility());
    }
}
