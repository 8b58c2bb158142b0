/*
 * Walks from the folder list through the grid and the viewer into the effects screen for one 64x48
 * JPEG. It then taps cells of the effects grid and compares the bitmap that the effect view shows
 * with a copy taken before any effect. One test checks that each effect cell changes the picture
 * and that the first cell restores it. The other checks that save-and-share starts its screen with
 * the edited bitmap in ShareState.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The effects screen, opened from the viewer's retouch button as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectActivityTest {
    private File picture;
    private EffectActivity effects;

    @Before
    public void setUp() throws Exception {
        File card = EmulatedDevice.insertEmptyCard();
        picture = EmulatedDevice.writePicture(new File(card, "DCIM/Camera/p.jpg"), 0xFF8060A0);
        effects = EmulatedDevice.openEffects(EmulatedDevice.openViewer(
                EmulatedDevice.openFolder(EmulatedDevice.startFolderList(), 0), 0));
        // The viewer passes the picture's file URI on as the effects screen's data.
        assertEquals(Uri.fromFile(picture), effects.getIntent().getData());
    }

    private Bitmap shown() {
        return ((BitmapDrawable) effects.effectView.getDrawable()).getBitmap();
    }

    @Test
    public void eachEffectCellChangesThePictureAndTheFirstCellRestoresIt() throws Exception {
        // A copy, so that later effects cannot alter the bitmap held for comparison.
        Bitmap original = shown().copy(Bitmap.Config.ARGB_8888, false);
        // The mask drops the low four bits of each channel, which JPEG encoding may change.
        assertEquals(0xFF8060A0 & 0xFFF0F0F0, original.getPixel(10, 10) & 0xFFF0F0F0);

        for (int cell = 1; cell <= 8; cell++) {
            effects.gridView.performItemClick(null, cell, cell);
            assertFalse("cell " + cell, shown().sameAs(original));
        }
        effects.gridView.performItemClick(null, 0, 0);
        assertTrue(shown().sameAs(original));

        // the share cell leaves the shown picture as it is
        effects.gridView.performItemClick(null, 9, 9);
        assertFalse(shown().isRecycled());
        assertTrue(shown().sameAs(original));
    }

    @Test
    public void saveAndShareHandsTheEditedPictureOn() throws Exception {
        effects.gridView.performItemClick(null, 8, 8);
        final Bitmap edited = shown();

        effects.findViewById(R.id.saveandshare).performClick();
        Intent started = EmulatedDevice.awaitStarted(effects);
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("PicOperateType", 0));
        // The edited bitmap reaches the next screen through the static ShareState field, not
        // through the intent.
        assertTrue(ShareState.sourceBitmap.sameAs(edited));
    }
}
