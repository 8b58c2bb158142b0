package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The save-and-share screen, opened with the intents and the shared picture state that its
 * callers (the effects screen's save, the collage's save, the viewer's and the grid's share) set.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
        // the app's folder for temporary files, made by the folder list when the app starts
        new File(ShareState.shareImagePath).getParentFile().mkdirs();
        ShareState.undoStack.clear();
        ShareState.historyList.clear();
        ShareState.sourceBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShareState.sourceBitmap.eraseColor(Color.GREEN);
    }

    private static Activity open(Bundle extras, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class);
        intent.setType(type);
        intent.putExtras(extras);
        return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    /** As the effects screen opens it: an edited picture to save, with the share bar shown. */
    private static Activity openEdited() {
        Bundle extras = new Bundle();
        extras.putInt("PicOperateType", 1);
        return open(extras, null);
    }

    /** As the viewer and the grid open it for one picture: share only. */
    private static Activity openToShare(String path) {
        Bundle extras = new Bundle();
        extras.putBoolean("justShare", true);
        extras.putInt("PicOperateType", 2);
        extras.putString("filepath", path);
        return open(extras, null);
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveWritesTheEditedPictureToTheSaveFolderAndASecondTapSaysWhere() throws Exception {
        File folder = new File(card, "Saved");
        RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
                .putString("savePath", folder.getPath() + "/").commit();
        Activity activity = openEdited();
        View save = activity.findViewById(R.id.meitu_save_share_button_right);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meitu_save_share_bottom_layout1).getVisibility());
        assertEquals("保存与分享",
                ((TextView) activity.findViewById(R.id.meitu_save_share_title)).getText().toString());

        save.performClick();
        EmulatedDevice.waitForDialogToClose();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("美化\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + saved[0].getPath()), scan.getData());
        assertTrue(ShadowToast.showedCustomToast("图片保存在" + saved[0].getPath(), R.id.message));

        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedCustomToast("图片已保存过，位置在" + saved[0].getPath(), R.id.message));
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void backReturnsToTheCallerAndAlbumsAsksItToGoBackToTheAlbums() throws Exception {
        Activity activity = openEdited();
        File temp = EmulatedDevice.writePicture(new File(ShareState.shareImagePath), Color.RED);

        activity.findViewById(R.id.meitu_save_share_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("backAlbums", true));
        assertFalse(temp.exists());

        activity = openEdited();
        activity.findViewById(R.id.meitu_save_share_albums).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("backAlbums", false));
    }

    @Test
    public void shareOfOnePictureWritesItAndOffersItToTheSystemShare() throws Exception {
        File picture = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        Activity activity = openToShare(picture.getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.meitu_save_share_bottom_layout1).getVisibility());
        assertEquals("分享", ((TextView) activity.findViewById(R.id.meitu_save_share_title)).getText().toString());

        activity.findViewById(R.id.meitu_save_share_button_left).performClick();
        EmulatedDevice.waitForDialogToClose();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File shared = new File(ShareState.shareImagePath);
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(48, BitmapFactory.decodeFile(shared.getPath()).getHeight());
    }

    @Test
    public void shareOfSeveralPicturesOffersThemAllTogether() throws Exception {
        // as the grid's share of a selection sets them
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        ShareState.undoStack.add(first);
        ShareState.undoStack.add(second);
        ShareState.historyList.add(card + "/a.jpg");
        ShareState.historyList.add(card + "/b.jpg");
        Bundle extras = new Bundle();
        extras.putBoolean("justShare", true);
        extras.putInt("PicOperateType", 2);
        Activity activity = open(extras, "*/*");
        assertEquals(View.GONE, activity.findViewById(R.id.meitu_save_share_bottom_layout2).getVisibility());

        activity.findViewById(R.id.meitu_save_share_button_left).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals(first, streams.get(0));
        assertEquals(second, streams.get(1));
    }
}
