/*
 * Checks that tapping the share cell on the effects screen, while the companion app is not
 * installed, shows an offer dialog. It also checks that accepting the offer downloads the package
 * from StandIn, with progress shown in a notification. The test runs the main looper until the
 * notification's ticker changes to the finished text. It then opens the saved file as a ZIP and
 * reads the install intent stored in the notification's content intent.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

/** The effects screen offers the companion app when it is missing, and downloads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectDownloadTest {
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
    }

    @Test
    public void companionAppIsDownloadedSavedAndOfferedForInstall() throws Exception {
        EmulatedDevice.writePicture(new File(card, "DCIM/Camera/a.jpg"), Color.RED);
        EffectActivity effects = EmulatedDevice.openEffects(EmulatedDevice.openViewer(
                EmulatedDevice.openFolder(EmulatedDevice.startFolderList(), 0), 0));
        final NotificationManager notifications = (NotificationManager) effects
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // the share effect needs the companion app, which is not installed
        effects.gridView.performItemClick(null, 9, 9);
        AlertDialog offer = effects.downloadDialog;
        assertTrue(offer.isShowing());
        // StandIn serves the download and runs only while the download is under way.
        StandIn.start();
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the first notification be posted before its ticker is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("下载", shadowOf(notifications).getNotification(0).tickerText);
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    // Notification id 0 is read both before and after the download, so the same
                    // notification shows the start text and then the finished text.
                    return "下载完成".equals(shadowOf(notifications).getNotification(0).tickerText);
                }
            });
        } finally {
            StandIn.stop();
        }

        File apk = new File(card, "MTKK/xiuxiu.apk");
        // A ZIP that opens and holds a manifest entry shows that the saved file is a package
        // archive.
        ZipFile zip = new ZipFile(apk);
        assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
        zip.close();
        Notification done = shadowOf(notifications).getNotification(0);
        assertEquals("点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent views the saved file with the package-archive MIME
        // type, which hands it to the installer.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
