/*
 * Robolectric tests drive the collage tab screen's freedom tab (tab 1) and joint tab (tab 2) over
 * two one-colour pictures, red and green, written to an emulated card before each test. setUp
 * writes the pictures and opens the tab screen. Each test then switches the tab host and takes
 * that tab's activity, so openFreedom or openJoint must run before any helper that reads freedom,
 * view or a grid. Pictures are found in rendered bitmaps by their colour, and at() shifts those
 * places by the engine's offsets so that touches land on them in the view. Collage.resetState runs
 * before and after each test, so state left by one test is cleared before the next.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.pintu.FreedomActivity;
import com.renvozo.kankan.pintu.JointActivity;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.ViewFreedom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The collage's freedom and joint screens, opened as the folder list opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFreedomJointTest {
    /**
     * Each picture is a single colour, so it can be located in any rendered bitmap by that colour
     * alone.
     */
    private static final int RED = Collage.QUADRANTS[0];
    private static final int GREEN = Collage.QUADRANTS[1];
    /** The first and the fourth built-in freedom backgrounds. */
    private static final int BACKGROUND_1 = 0xff9db2f2;
    private static final int BACKGROUND_4 = 0xfff29d9d;
    /** The outer line of the first frame. */
    private static final int FRAME = 0xff8a5a2b;

    /**
     * Root of the emulated card; the pictures are written under its DCIM/Camera folder.
     */
    private File card;
    private File[] pictures;
    /**
     * The freedom and joint tabs start save and share through this screen, so save results are
     * delivered to it and its finishing and result are checked on it.
     */
    private PinTuTabActivity tabs;
    /**
     * Set only by openFreedom; the joint tests leave freedom and view unset.
     */
    private FreedomActivity freedom;
    private ViewFreedom view;

    @Before
    public void setUp() throws Exception {
        // The card must be inserted before the pictures are written to it, and the state reset
        // before the collage is opened.
        card = EmulatedDevice.insertEmptyCard();
        Collage.resetState();
        pictures = new File[] { Collage.writePicture(new File(card, "DCIM/Camera/a.png"), RED),
                Collage.writePicture(new File(card, "DCIM/Camera/b.png"), GREEN) };
        tabs = Collage.open(pictures);
    }

    @After
    public void tearDown() {
        Collage.resetState();
    }

    /**
     * The tab is switched first so that the freedom activity exists. The view is then drawn and
     * pending work finished, so the engine's result bitmap is ready before collage() reads it.
     */
    private void openFreedom() throws Exception {
        tabs.getTabHost().setCurrentTab(1);
        freedom = Collage.tab(tabs, 1, FreedomActivity.class).get();
        view = (ViewFreedom) freedom.findViewById(R.id.ViewFreedom);
        Collage.draw(freedom);
        Collage.finishWork();
    }

    private Bitmap collage() {
        // Null once the freedom screen has left (see freedomBackLeavesWithTheSelection), so it is
        // read again on every call instead of being kept.
        return view.puzzleEngine.getResultBitmap();
    }

    /** Where the picture of that colour is shown, in the view. */
    private int[] at(int color) {
        // Index 0 of the found entry is used as a size (it grows when the picture is zoomed), and
        // indexes 1 and 2 as a point in bitmap coordinates. Adding the engine's offsets turns that
        // point into view coordinates: a picture found at x 100 with offsetX 20 is touched at x
        // 120.
        int[] found = Collage.find(collage(), color);
        return new int[] { found[0], found[1] + view.puzzleEngine.offsetX,
                found[2] + view.puzzleEngine.offsetY };
    }

    private void tap(int[] point) {
        // A down and an up at one point with no move between them, which the view handles as a
        // tap.
        Collage.touch(view, MotionEvent.ACTION_DOWN, point[1], point[2]);
        Collage.touch(view, MotionEvent.ACTION_UP, point[1], point[2]);
    }

    /** Pixels darker than the background in every channel: the pictures' shadows. */
    private static int shadows(Bitmap bitmap, int background) {
        // A pixel is counted only if it is strictly darker than the background in all three
        // channels, so a pixel equal to the background in any one channel is not counted.
        int n = 0;
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                int pixel = bitmap.getPixel(i, j);
                if (Color.red(pixel) < Color.red(background)
                        && Color.green(pixel) < Color.green(background)
                        && Color.blue(pixel) < Color.blue(background)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void freedomShowsThePicturesWithShadowsOnTheFirstBackground() throws Exception {
        openFreedom();

        Bitmap collage = collage();
        // An exact match at the corner shows the first background is in use and that nothing is
        // drawn over the corner.
        assertEquals(BACKGROUND_1, collage.getPixel(0, 0));
        // the first template for two puts them side by side
        assertTrue(Collage.find(collage, RED)[1] < collage.getWidth() / 2);
        assertTrue(Collage.find(collage, GREEN)[1] > collage.getWidth() / 2);
        // More than 100 darker pixels are needed to show that shadows are drawn, not merely a few
        // dark edge pixels.
        assertTrue(shadows(collage, BACKGROUND_1) > 100);
    }

    @Test
    public void freedomTouchZoomsDoubleTapsMovesAndBringsToFront() throws Exception {
        openFreedom();
        int[] red = at(RED);
        int[] green = at(GREEN);

        // two fingers spreading on the red picture make it bigger
        Collage.touch(view, MotionEvent.ACTION_DOWN, red[1] - 15, red[2]);
        // The fingers start 30 px apart and spread to 120 px, four times as far. Only growth to
        // more than twice the original size is asserted.
        Collage.touch(view, Collage.SECOND_DOWN, red[1] - 15, red[2], red[1] + 15, red[2]);
        Collage.touch(view, MotionEvent.ACTION_MOVE, red[1] - 60, red[2], red[1] + 60, red[2]);
        Collage.touch(view, Collage.SECOND_UP, red[1] - 60, red[2], red[1] + 60, red[2]);
        Collage.touch(view, MotionEvent.ACTION_UP, red[1] - 60, red[2]);
        int[] zoomed = at(RED);
        assertTrue(zoomed[0] > 2 * red[0]);

        // a double tap puts it back to its size
        tap(zoomed);
        // The second tap comes within the double-tap window of the first, so it restores the size
        // rather than counting as a new tap.
        tap(zoomed);
        int size = red[0];
        red = at(RED);
        // The tolerance is a quarter of the original size. For example, a size of 200 passes
        // anywhere from 150 to 250.
        assertEquals(size, red[0], size / 4);

        // dragged partly over the green one, it lies on top (taps 300 ms apart are no double tap)
        Thread.sleep(350);
        Collage.touch(view, MotionEvent.ACTION_DOWN, red[1], red[2]);
        Collage.touch(view, MotionEvent.ACTION_MOVE, red[1] + 10, red[2] + 10);
        // The release point differs from the last move. The checks below show that the picture
        // ends at the release point, within 3 px.
        Collage.touch(view, MotionEvent.ACTION_UP, green[1] - 40, green[2] + 30);
        int[] moved = at(RED);
        assertEquals(green[1] - 40, moved[1], 3);
        assertEquals(green[2] + 30, moved[2], 3);
        int[] covered = at(GREEN);
        // Red now covers part of green, so less of green is found than before.
        assertTrue(covered[0] < green[0]);

        // a tap on what shows of the green one brings it to the front
        Thread.sleep(350);
        tap(covered);
        // After the tap green is back to within a twentieth of its full size and red shrinks, so
        // green is drawn on top of red.
        assertEquals(green[0], at(GREEN)[0], green[0] / 20);
        assertTrue(at(RED)[0] < moved[0]);
    }

    @Test
    public void freedomStylesStepBothWaysAndWithAShake() throws Exception {
        // The sensor is added before the screen opens, so the shake below has an accelerometer to
        // act through.
        Collage.addAccelerometer();
        openFreedom();
        // A found y above this line places the picture in the upper half of the collage.
        int half = collage().getHeight() / 2;
        assertTrue(Collage.find(collage(), GREEN)[2] < half);

        // the second template for two puts the second picture low
        freedom.findViewById(R.id.btnFreedomNext).performClick();
        // The template change is done as pending work, so it is finished before the collage is
        // sampled.
        Collage.finishWork();
        assertTrue(Collage.find(collage(), GREEN)[2] > half);
        freedom.findViewById(R.id.btnFreedomPrev).performClick();
        Collage.finishWork();
        assertTrue(Collage.find(collage(), GREEN)[2] < half);

        // shaking the phone on this tab steps on as the next button does
        Collage.shake();
        assertTrue(Collage.find(collage(), GREEN)[2] > half);
    }

    @Test
    public void freedomBackgroundComesFromTheTappedThumbnail() throws Exception {
        openFreedom();
        GridView grid = (GridView) freedom.findViewById(R.id.grdFreedomStyles);

        // Position 3 and id 3 select the fourth thumbnail, whose background BACKGROUND_4 is then
        // expected at the corner.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Collage.finishWork();

        assertEquals(BACKGROUND_4, collage().getPixel(0, 0));
        assertTrue(Collage.find(collage(), RED)[0] > 0);
        // Only the tapped thumbnail carries a drawable, and the first one has none, so the
        // drawable marks which background is selected.
        assertTrue(thumbnail(grid, 3).getDrawable() != null);
        assertNull(thumbnail(grid, 0).getDrawable());
    }

    private static ImageView thumbnail(GridView grid, int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.style_thumb);
    }

    @Test
    public void freedomSaveHandsTheCollageToSaveAndShareThroughTheTabScreen() throws Exception {
        openFreedom();

        // The start button saves, and the save runs as pending work that is finished before the
        // result is read.
        freedom.findViewById(R.id.btnFreedomStart).performClick();
        Collage.finishWork();

        // started through the tab screen; about 573440 pixels whatever the screen
        ShadowActivity.IntentForResult save = Collage.saveStarted(tabs);
        // The collage handed to save and share is read from ShareState's static field, not from
        // the intent.
        Bitmap result = ShareState.sourceBitmap;
        // The tolerance is 1%, so any area from 567706 to 579174 pixels passes, whatever the
        // emulated screen size.
        assertEquals(573440, result.getWidth() * result.getHeight(), 573440 / 100);
        assertEquals(BACKGROUND_1, result.getPixel(0, 0));
        assertTrue(Collage.find(result, RED)[0] > 0);
        assertTrue(Collage.find(result, GREEN)[0] > 0);

        // "back to the albums" from save and share closes the collage with that answer
        Intent albums = new Intent().putExtra("backAlbums", true);
        // Delivers save and share's answer to the tab screen as if that screen had returned. With
        // backAlbums true, the tab screen finishes and passes the same answer on.
        shadowOf(tabs).receiveResult(save.intent, Activity.RESULT_OK, albums);
        assertTrue(tabs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertTrue(shadowOf(tabs).getResultIntent().getBooleanExtra("backAlbums", false));
    }

    @Test
    public void freedomBackLeavesWithTheSelection() throws Exception {
        openFreedom();

        // The back key leaves the freedom tab directly, with the selected pictures and tab 1.
        Collage.key(freedom, KeyEvent.KEYCODE_BACK);

        Collage.assertLeft(freedom, 1, pictures);
        // Leaving releases the engine's result bitmap.
        assertNull(collage());
    }

    /**
     * The controller is returned rather than the activity, so tests can pause and resume the joint
     * screen around a save result.
     */
    private ActivityController<JointActivity> openJoint() throws Exception {
        tabs.getTabHost().setCurrentTab(2);
        return Collage.tab(tabs, 2, JointActivity.class);
    }

    private static Bitmap slice(GridView grid, int position) {
        // Each row is built straight from the adapter with no view to reuse, so the check does not
        // depend on the grid having laid out its children.
        return Collage.shown((ImageView) grid.getAdapter().getView(position, null, grid));
    }

    @Test
    public void jointShowsThePicturesInAColumnWithTheFrameStrips() throws Exception {
        GridView grid = openJoint().get().gridView;

        // One row for each picture, in the order given.
        assertEquals(2, grid.getAdapter().getCount());
        Bitmap first = slice(grid, 0);
        Bitmap last = slice(grid, 1);
        assertEquals(RED, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
        assertEquals(GREEN, last.getPixel(last.getWidth() / 2, last.getHeight() / 2));
        // the frame's outer line on top, at the sides and at the bottom, its texture between
        assertEquals(FRAME, first.getPixel(first.getWidth() / 2, 0));
        // The outer frame line runs at the left edge of the first row and at the right and bottom
        // edges of the last.
        assertEquals(FRAME, first.getPixel(0, first.getHeight() / 2));
        assertEquals(FRAME, last.getPixel(last.getWidth() - 1, last.getHeight() / 2));
        assertEquals(FRAME, last.getPixel(last.getWidth() / 2, last.getHeight() - 1));
        // The bottom edge of the first row falls on the frame texture between the pictures rather
        // than on the outer line, so only a range of red values (0xea to 0xf3) is required. The
        // hex value is the failure message.
        int gap = first.getPixel(first.getWidth() / 2, first.getHeight() - 1);
        assertTrue(Integer.toHexString(gap), 0xea <= Color.red(gap) && Color.red(gap) <= 0xf3);
    }

    @Test
    public void jointSavesThroughTheTabScreenAndAgainAfterComingBack() throws Exception {
        ActivityController<JointActivity> controller = openJoint();
        JointActivity joint = controller.get();
        // Two rounds check that saving works again after coming back from save and share.
        for (int round = 0; round < 2; round++) {
            joint.findViewById(R.id.btnJointSave).performClick();
            Collage.finishWork();

            ShadowActivity.IntentForResult save = Collage.saveStarted(tabs);
            // The joint save marks its intent with PuzzleType 1.
            assertEquals(1, save.intent.getIntExtra("PuzzleType", 0));
            Bitmap result = ShareState.sourceBitmap;
            // The joint result is capped at 480000 pixels, unlike the freedom result, which is
            // held near 573440.
            assertTrue(result.getWidth() * result.getHeight() <= 480000);
            // Red at a quarter of the height and green at three quarters show the pictures stacked
            // top to bottom.
            assertEquals(RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 4));
            assertEquals(GREEN, result.getPixel(result.getWidth() / 2, result.getHeight() * 3 / 4));
            // Saving drops the grid's adapter. It is rebuilt only after the screen resumes.
            assertNull(joint.gridView.getAdapter());

            // Pausing before and resuming after the answer mirrors an activity coming back from
            // another one. Finishing the pending work then lets the adapter be rebuilt with both
            // rows.
            controller.pause();
            shadowOf(tabs).receiveResult(save.intent, Activity.RESULT_OK,
                    new Intent().putExtra("backAlbums", false));
            controller.resume();
            Collage.finishWork();
            // With backAlbums false the tab screen stays open.
            assertFalse(tabs.isFinishing());
            assertEquals(2, joint.gridView.getAdapter().getCount());
        }
    }

    @Test
    public void jointBackButtonLeavesWithTheSelection() throws Exception {
        JointActivity joint = openJoint().get();

        // The joint_switch view acts as the joint screen's back button and leaves with tab 2 and
        // the selection.
        joint.findViewById(R.id.joint_switch).performClick();

        Collage.assertLeft(joint, 2, pictures);
        assertNull(joint.gridView.getAdapter());
    }
}
