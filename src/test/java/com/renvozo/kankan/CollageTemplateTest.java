/*
 * Robolectric tests drive the collage tab screen and its template tab (tab 0) over pictures
 * written to an emulated card. open() writes count pictures, each in one colour of
 * Collage.QUADRANTS or with the first split into all of them. It then opens the tab screen and
 * keeps the template activity and its controller, which lets tests pause and resume the screen
 * around results from the picker or from save and share. Checks sample the collage shown in the
 * preview image at points given as fractions of its size, and touch() turns such fractions into
 * view coordinates. Collage.resetState runs before and after each test.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.pintu.FreedomActivity;
import com.renvozo.kankan.pintu.JointActivity;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.pintu.TemplateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

/** The collage's tab screen and its template screen, opened as the folder list opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTemplateTest {
    private File card;
    private File[] pictures;
    private PinTuTabActivity tabs;
    /**
     * Kept so a test can pause and resume the template screen around an activity result.
     */
    private ActivityController<TemplateActivity> controller;
    private TemplateActivity template;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
        Collage.resetState();
    }

    @After
    public void tearDown() {
        Collage.resetState();
    }

    /** Writes count pictures, each in one of the quadrant colours, or the first in quadrants. */
    private void open(int count, boolean quadrants) throws Exception {
        // Each picture gets its own file name under DCIM/Camera, p0.png, p1.png and so on.
        pictures = new File[count];
        for (int i = 0; i < count; i++) {
            File file = new File(card, "DCIM/Camera/p" + i + ".png");
            // Only the first picture is quartered; every other picture takes QUADRANTS[i], so
            // count cannot exceed the length of QUADRANTS.
            pictures[i] = quadrants && i == 0 ? Collage.writePicture(file, Collage.QUADRANTS)
                    : Collage.writePicture(file, Collage.QUADRANTS[i]);
        }
        tabs = Collage.open(pictures);
        // The template screen is tab 0 of the tab screen.
        controller = Collage.tab(tabs, 0, TemplateActivity.class);
        template = controller.get();
    }

    private ImageView preview() {
        return (ImageView) template.findViewById(R.id.operate_image);
    }

    /** The colour of the shown collage at a point given as fractions of its size. */
    private int color(float x, float y) {
        // The shown bitmap is fetched on every call because a new layout replaces it, so each
        // sample reflects the latest layout.
        Bitmap bitmap = Collage.shown(preview());
        // Fractions are cast down to whole pixels. For example, 0.27 of a height of 1000 samples
        // row 270.
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    /** How far down from y the shown collage keeps the colour at x, as a fraction of its height. */
    private float reach(int color, float x, float y) {
        // The search steps down by 0.002 of the height and stops at the first sample of another
        // colour. Started at 0.14 in a cell whose colour ends at 0.27, it returns about 0.27.
        while (color(x, y) == color) {
            y += 0.002f;
        }
        return y;
    }

    /** A touch on the shown collage at a point given as fractions of its size. */
    private void touch(int action, float x, float y) {
        // The bitmap is centred in the preview, so half of the spare width and height is added
        // before the fraction is scaled. For example, a 1080 px view with a 900 px bitmap and x
        // 0.5 gives 90 + 450 = 540.
        Bitmap bitmap = Collage.shown(preview());
        Collage.touch(preview(), action, (preview().getWidth() - bitmap.getWidth()) / 2
                + x * bitmap.getWidth(), (preview().getHeight() - bitmap.getHeight()) / 2
                + y * bitmap.getHeight());
    }

    private String counter() {
        return ((TextView) template.findViewById(R.id.counter)).getText().toString();
    }

    /**
     * Each tab's indicator view holds its title in tab_item_title.
     */
    private static TextView title(View indicator) {
        return (TextView) indicator.findViewById(R.id.tab_item_title);
    }

    @Test
    public void tabScreenHasThreeTabsOpensTheLastUsedAndRecolorsTitlesOnChange() throws Exception {
        // the collage was last left from its joint tab
        RuntimeEnvironment.getApplication().getSharedPreferences("editType", Context.MODE_PRIVATE)
                .edit().putInt("tabID", 2).commit();
        // The tabID 2 stored under editType before opening makes the tab screen start on the joint
        // tab, as checked below.
        File[] two = { Collage.writePicture(new File(card, "DCIM/Camera/a.png"), Color.RED),
                Collage.writePicture(new File(card, "DCIM/Camera/b.png"), Color.BLUE) };
        tabs = Collage.open(two);

        ShadowTabHost host = shadowOf(tabs.getTabHost());
        // Each tag is also the tab's title. The order is template, freedom, joint, matching the
        // tab indexes 0 to 2.
        String[] tags = { "模板拼图", "自由拼图", "图片拼接" };
        Class[] screens = { TemplateActivity.class, FreedomActivity.class, JointActivity.class };
        for (int i = 0; i < 3; i++) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getSpecByTag(tags[i]));
            assertEquals(screens[i].getName(),
                    spec.getContentAsIntent().getComponent().getClassName());
            assertEquals(tags[i], title(spec.getIndicatorAsView()).getText());
        }
        assertEquals(2, tabs.getTabHost().getCurrentTab());
        // The current tab's title is white, and a title that is not current turns to grey 121,
        // 121, 121.
        assertEquals(Color.WHITE, title(PinTuTabActivity.jointIndicator).getCurrentTextColor());
        // The joint activity is taken before switching away, so it exists when the tab changes.
        Collage.tab(tabs, 2, JointActivity.class);

        tabs.getTabHost().setCurrentTab(0);
        assertEquals(Color.rgb(121, 121, 121),
                title(PinTuTabActivity.jointIndicator).getCurrentTextColor());
        assertEquals(Color.WHITE, title(PinTuTabActivity.templateIndicator).getCurrentTextColor());
        controller = Collage.tab(tabs, 0, TemplateActivity.class);
        template = controller.get();
        // In the first layout, 0.27 of the height falls in the upper picture and 0.73 in the
        // lower.
        assertEquals(Color.RED, color(0.5f, 0.27f));

        // leaving the template tab frees its collage; coming back lays it out again
        tabs.getTabHost().setCurrentTab(1);
        // Leaving the tab clears the preview, so no collage is shown.
        assertNull(Collage.shown(preview()));
        assertEquals(Color.WHITE, title(PinTuTabActivity.freedomIndicator).getCurrentTextColor());
        // The pause and resume mirror the template activity going to the background and returning.
        // The finished work lays the collage out again.
        controller.pause();
        tabs.getTabHost().setCurrentTab(0);
        controller.resume();
        Collage.finishWork();
        assertEquals(Color.RED, color(0.5f, 0.27f));
        assertEquals(Color.BLUE, color(0.5f, 0.73f));
    }

    @Test
    public void firstLayoutPutsTwoPicturesOneAboveTheOtherInTheFirstFrame() throws Exception {
        open(2, false);

        // The counter reads the current format and the number of formats for this many pictures:
        // format 1 of 2.
        assertEquals("1/2", counter());
        assertEquals(Collage.QUADRANTS[0], color(0.5f, 0.27f));
        assertEquals(Collage.QUADRANTS[1], color(0.5f, 0.73f));
        // the frame's outer line, its texture between the cells
        assertEquals(0xff8a5a2b, color(0, 0));
        // The middle of the collage lies between the two cells, where the frame texture shows, so
        // only ranges for red and green are checked. The hex value is the failure message.
        int gap = color(0.5f, 0.5f);
        assertTrue(Integer.toHexString(gap), 0xea <= Color.red(gap) && Color.red(gap) <= 0xf3
                && 0xdb <= Color.green(gap) && Color.green(gap) <= 0xe6);
    }

    @Test
    public void previousNextAndShakeStepThroughTheFormatsForTheCount() throws Exception {
        // The sensor is added before the screen opens, so the shake below has an accelerometer to
        // act through.
        Collage.addAccelerometer();
        open(2, false);

        // The frame view acts as the next button. Format 2 for two pictures places them side by
        // side, at 0.27 and 0.73 of the width.
        template.findViewById(R.id.frame).performClick();
        Collage.finishWork();
        assertEquals("2/2", counter());
        assertEquals(Collage.QUADRANTS[0], color(0.27f, 0.5f));
        assertEquals(Collage.QUADRANTS[1], color(0.73f, 0.5f));

        // The water_mark view acts as the previous button and returns to format 1, with the
        // pictures stacked.
        template.findViewById(R.id.water_mark).performClick();
        Collage.finishWork();
        assertEquals("1/2", counter());
        assertEquals(Collage.QUADRANTS[0], color(0.5f, 0.27f));
        assertEquals(Collage.QUADRANTS[1], color(0.5f, 0.73f));

        // shaking the phone steps on as the next button does
        Collage.shake();
        // After the shake the counter reads 2/2, the same as after the next button.
        assertEquals("2/2", counter());
        assertEquals(Collage.QUADRANTS[0], color(0.27f, 0.5f));
    }

    @Test
    public void cellEditTurnsFlipsMovesAndZoomsThePictureInItsCell() throws Exception {
        // The first picture is quartered, so each turn or flip shows as its quarters moving.
        open(2, true);
        View panel = template.findViewById(R.id.kk_picture);
        // sample points in the top cell, one in each quarter of its picture
        float left = 0.3f, top = 0.14f;
        // Quarters are listed top-left, top-right, bottom-left, bottom-right, matching
        // assertQuarters.
        int[] q = Collage.QUADRANTS;
        assertQuarters(q[0], q[1], q[2], q[3]);

        // A tap on the top cell selects it and opens the edit panel, which hides the template
        // tab's indicator.
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.27f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.27f);
        Collage.finishWork();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, PinTuTabActivity.templateIndicator.getVisibility());

        // By the assertions, flip turns the picture a quarter clockwise, rotate mirrors it left to
        // right, and zoom mirrors it top to bottom. Each acts on the result of the one before.
        template.findViewById(R.id.flip).performClick();
        assertQuarters(q[2], q[0], q[3], q[1]);
        template.findViewById(R.id.rotate).performClick();
        assertQuarters(q[0], q[2], q[1], q[3]);
        template.findViewById(R.id.zoom).performClick();
        assertQuarters(q[1], q[3], q[0], q[2]);

        // a drag down moves the picture down as far as it reaches past the cell (a release
        // within 300 ms of the last one would be a double tap)
        assertEquals(q[0], color(left, 0.3f));
        // Waiting 350 ms lets the double-tap window lapse, so the press below starts a drag
        // instead of a double tap.
        Thread.sleep(350);
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.27f);
        touch(MotionEvent.ACTION_MOVE, 0.5f, 0.32f);
        touch(MotionEvent.ACTION_MOVE, 0.6f, 0.37f);
        touch(MotionEvent.ACTION_UP, 0.6f, 0.37f);
        Collage.finishWork();
        // After the drag the upper-left quarter q[1] reaches 0.3, where the lower-left quarter
        // q[0] showed before, so the picture moved down.
        assertEquals(q[1], color(left, 0.3f));

        // two fingers spreading zoom the picture in about the cell's centre, as far as its
        // largest scale: the line between its left and right quarters stays, the line between
        // its upper and lower quarters moves down
        assertEquals(q[3], color(0.53f, top));
        // Where q[1] gives way below the top sample point before the zoom. This is the boundary
        // between the picture's upper and lower quarters.
        float middle = reach(q[1], left, top);
        Thread.sleep(350);
        Bitmap shown = Collage.shown(preview());
        // The point 0.3, 0.2 of the shown collage is turned into view coordinates in the same way
        // touch() does it.
        float x = (preview().getWidth() - shown.getWidth()) / 2 + 0.3f * shown.getWidth();
        float y = (preview().getHeight() - shown.getHeight()) / 2 + 0.2f * shown.getHeight();
        // The fingers start 20 px apart and spread to 60 px, three times as far.
        Collage.touch(preview(), MotionEvent.ACTION_DOWN, x - 10, y);
        Collage.touch(preview(), Collage.SECOND_DOWN, x - 10, y, x + 10, y);
        Collage.touch(preview(), MotionEvent.ACTION_MOVE, x - 30, y, x + 30, y);
        Collage.touch(preview(), Collage.SECOND_UP, x - 30, y, x + 30, y);
        Collage.touch(preview(), MotionEvent.ACTION_UP, x - 30, y);
        Collage.finishWork();
        // q[3] still shows just right of the middle, so the boundary between the left and right
        // quarters has not moved.
        assertEquals(q[3], color(0.53f, top));
        // The upper and lower quarters now meet more than 0.01 of the height further down than
        // before the zoom.
        assertTrue(reach(q[1], left, top) > middle + 0.01f);

        // Closing hides the panel and restores the indicator. The edits stay, as the sample at 0.3
        // shows.
        template.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, PinTuTabActivity.templateIndicator.getVisibility());
        assertEquals(q[1], color(left, 0.3f));
    }

    private void assertQuarters(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // All four sample points lie in the top cell, one in each quarter of its picture in the
        // first layout.
        assertEquals(topLeft, color(0.3f, 0.14f));
        assertEquals(topRight, color(0.7f, 0.14f));
        assertEquals(bottomLeft, color(0.3f, 0.4f));
        assertEquals(bottomRight, color(0.7f, 0.4f));
    }

    @Test
    public void replaceAsksThePickerAndPutsThePickedPictureInTheSelectedCell() throws Exception {
        open(2, false);
        // The picked picture is written before the picker is asked, so the file exists when its
        // URI comes back.
        File picked = Collage.writePicture(new File(card, "DCIM/Camera/new.png"), Color.MAGENTA);
        // The tap selects the lower cell, which the replacement then fills.
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.73f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.73f);
        Collage.finishWork();

        // The shuffle view asks the picker for a picture, with request code 1 and the kankanpintu
        // flag set.
        template.findViewById(R.id.shuffle).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(template).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(GalleryPickerActivity.class.getName(),
                pick.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra("kankanpintu", false));
        // the folder grid in pick mode answers a picture that the media store does not know by
        // its file
        controller.pause();
        // The answer carries the picked picture as a file URI.
        shadowOf(template).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent(null, Uri.fromFile(picked)));
        controller.resume();
        Collage.finishWork();

        // Index 1 of picPaths is the lower cell. The upper cell keeps its picture.
        assertEquals(picked.getPath(), PuzzleState.picPaths.get(1));
        assertEquals(Collage.QUADRANTS[0], color(0.5f, 0.27f));
        assertEquals(Color.MAGENTA, color(0.5f, 0.73f));
    }

    @Test
    public void saveHandsTheEditedCollageOnAndTheReturnLaysItOutAgain() throws Exception {
        open(2, true);
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.27f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.27f);
        Collage.finishWork();
        // The flip turns the top picture a quarter clockwise, and close keeps that edit.
        template.findViewById(R.id.flip).performClick();
        template.findViewById(R.id.close).performClick();

        // The share view starts saving. The save runs as pending work, so it is finished before
        // the result is read.
        template.findViewById(R.id.share).performClick();
        Collage.finishWork();

        // The template screen starts save and share itself, so the started save is read from the
        // template screen, not from the tab screen.
        ShadowActivity.IntentForResult save = Collage.saveStarted(template);
        // about 573440 pixels, whatever the screen, with the turned picture and the frame
        Bitmap result = ShareState.sourceBitmap;
        // The tolerance is 1%, so any area from 567706 to 579174 pixels passes, whatever the
        // emulated screen size.
        assertEquals(573440, result.getWidth() * result.getHeight(), 573440 / 100);
        int[] q = Collage.QUADRANTS;
        // The quarters as they stand after the one flip above.
        int[] turned = { q[2], q[0], q[3], q[1] };
        float[][] quarters = { { 0.3f, 0.14f }, { 0.7f, 0.14f }, { 0.3f, 0.4f }, { 0.7f, 0.4f } };
        for (int i = 0; i < 4; i++) {
            assertEquals(turned[i], result.getPixel((int) (quarters[i][0] * result.getWidth()),
                    (int) (quarters[i][1] * result.getHeight())));
        }
        // The lower picture shows at 73% of the result's height, and the frame's outer line shows
        // at its corner.
        assertEquals(q[1], result.getPixel(result.getWidth() / 2, result.getHeight() * 73 / 100));
        assertEquals(0xff8a5a2b, result.getPixel(0, 0));

        // back from save and share: the collage is laid out again as it was
        controller.pause();
        // With backAlbums false the template screen stays open and lays the collage out again
        // after it resumes.
        shadowOf(template).receiveResult(save.intent, Activity.RESULT_OK,
                new Intent().putExtra("backAlbums", false));
        controller.resume();
        Collage.finishWork();
        // The turned picture and the lower picture come back unchanged after the round trip.
        assertQuarters(q[2], q[0], q[3], q[1]);
        assertEquals(q[1], color(0.5f, 0.73f));
    }

    @Test
    public void backClosesTheEditPanelFirstAndTheBackButtonLeaves() throws Exception {
        open(2, false);
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.27f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.27f);
        Collage.finishWork();

        // The first back only closes the open edit panel and does not finish the screen.
        Collage.key(template, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, template.findViewById(R.id.kk_picture).getVisibility());
        assertFalse(template.isFinishing());

        // The reset view acts as the template screen's back button and leaves with tab 0 and the
        // selection.
        template.findViewById(R.id.reset).performClick();
        Collage.assertLeft(template, 0, pictures);
    }
}
