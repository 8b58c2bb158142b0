/*
 * Checks, under Robolectric with native graphics, that the shipped collage assets parse and draw
 * as the collage screens expect. Format templates are read by PuzzleRenderer and checked for cell
 * count and bounds, frame files are laid out over a format and their drawn bitmap is sampled, and
 * freedom templates are composed by PuzzleCanvas over a background from solid-colour pictures
 * written to disk. The renderer tests call setViewRect, readTemplateFile, readFrameFile, then
 * layoutPuzzle in that order, and the freedom test hands pictures over through the static
 * PuzzleState.picPaths.
 */
package com.renvozo.kankan.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvozo.kankan.R;
import com.mt.mtxx.image.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * What the collage screens rest on: the parsers of the shipped format, frame and freedom template
 * files and the cell under a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleRulesTest {
    /**
     * One solid colour per picture for up to nine pictures, the largest count tested; all differ,
     * so contains() can tell which picture reached the result.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.MAGENTA, Color.CYAN, Color.BLACK, 0xff808000, 0xff008080 };

    private Context context;
    private AssetManager assets;

    @Before
    public void setUp() {
        // the collage screens load the routines when their class starts
        System.loadLibrary("mtimage-jni");
        context = RuntimeEnvironment.getApplication();
        assets = context.getAssets();
    }

    @Test
    public void everyFormatHasOneCellPerPictureInsideItsImageAndOtherFilesAreRefused() {
        // The list is indexed by picture count: entries 1 to 9 each hold an array of format paths,
        // and entry 0 is never read here.
        ArrayList formats = StyleResources.loadPatternCategories(context);
        for (int count = 1; count <= 9; count++) {
            String[] paths = (String[]) formats.get(count);
            assertTrue(paths.length >= 1);
            for (String path : paths) {
                PuzzleRenderer renderer = new PuzzleRenderer();
                // readTemplateFile returns true on a parsed format; the same call on a frame file
                // below returns false.
                assertTrue(renderer.readTemplateFile(path, assets, false, true));
                assertEquals(path, count, renderer.cellCount);
                // Rect.contains(Rect) accepts a cell touching the image edge, so only a cell
                // reaching past the image fails.
                Rect image = new Rect(0, 0, renderer.imageWidth, renderer.imageHeight);
                for (int i = 0; i < count; i++) {
                    assertTrue(path, image.contains(renderer.getCellBounds(i)));
                }
            }
        }
        assertFalse(new PuzzleRenderer().readTemplateFile("pintu/frame/frame1.ptbj", assets, false,
                true));
    }

    @Test
    public void everyFrameHasEightPiecesThatFrameTheCellsOverItsTexture() {
        // The two arrays are parallel, frame i drawn over texture i, hence the equal lengths.
        String[] frames = context.getResources().getStringArray(R.array.PinTu);
        String[] textures = context.getResources().getStringArray(R.array.PinTu2);
        assertEquals(frames.length, textures.length);
        for (int i = 0; i < frames.length; i++) {
            PuzzleRenderer renderer = new PuzzleRenderer();
            renderer.setViewRect(new Rect(0, 0, 300, 400));
            // A two-cell format, whose cell 0 lies above cell 1 as the gap sampling below assumes;
            // its return value is not checked here.
            renderer.readTemplateFile("pintu/format/format2_1.mtptm", assets, false, true);
            assertTrue(renderer.readFrameFile(frames[i], assets, false));
            // Piece 0 is the one sampled below as the frame's corner.
            assertEquals(8, renderer.framePieces.size());
            renderer.setImagePath(textures[i], false);
            renderer.layoutPuzzle(true, assets);

            Bitmap frame = renderer.canvasBitmap;
            // the outer line of the frame's corner piece, opaque, its inside clear; the texture
            // between the cells, and the cells cut out so that the pictures beneath show
            Bitmap corner = (Bitmap) renderer.framePieces.get(0);
            int outer = corner.getPixel(0, 0);
            assertEquals(0xff, Color.alpha(outer));
            // A point 23 pixels in on each axis lies inside the corner's line and must be fully
            // clear.
            assertEquals(0, Color.alpha(corner.getPixel(23, 23)));
            // Matching the piece's own outer pixel shows piece 0 is drawn at the canvas's
            // top-left.
            assertEquals(outer, frame.getPixel(0, 0));
            Rect top = renderer.getCellBounds(0);
            Rect bottom = renderer.getCellBounds(1);
            // Sampled halfway down the gap: with top.bottom 190 and bottom.top 210 the row is 200.
            int gap = frame.getPixel(top.centerX(), (top.bottom + bottom.top) / 2);
            Bitmap texture = BitmapUtils.loadAssetBitmap(textures[i], assets);
            // A range test rather than an exact match, so any colour within the texture's
            // per-channel extremes passes.
            assertTrue(Integer.toHexString(gap), inTexture(texture, gap));
            assertEquals(0, Color.alpha(frame.getPixel(top.centerX(), top.centerY())));
            // Rect's left and top edges belong to the cell, so this corner pixel must also be cut
            // out.
            assertEquals(0, Color.alpha(frame.getPixel(bottom.left, bottom.top)));
        }
        assertFalse(new PuzzleRenderer().readFrameFile("pintu/format/format2_1.mtptm", assets,
                false));
    }

    @Test
    public void everyFreedomTemplatePlacesEachPictureOnTheBackground() throws Exception {
        // Relative to the working directory; mkdirs leaves an existing folder as it is.
        File folder = new File("target/puzzle-rules").getAbsoluteFile();
        folder.mkdirs();
        String[] pictures = new String[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            File file = new File(folder, i + ".png");
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(COLORS[i]);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so each picture decodes to exactly its colour and contains() can
            // match it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            pictures[i] = file.getPath();
        }
        // Indexed by count - 2: entry 0 holds the two-picture templates.
        ArrayList templates = StyleResources.loadFrameCategories(context);
        for (int count = 2; count <= 9; count++) {
            for (String path : (String[]) templates.get(count - 2)) {
                PuzzleCanvas canvas = new PuzzleCanvas();
                canvas.attachContext(context);
                canvas.setViewSize(320, 300);
                canvas.loadImageFromAssets("freedom/background/background1.png");
                // The static list carries over between iterations and tests, so each template
                // replaces it with its first count paths before loadTemplate.
                PuzzleState.picPaths = new Vector(Arrays.asList(pictures).subList(0, count));
                canvas.loadTemplate(path);
                canvas.composeResult(true);
                Bitmap result = canvas.getResultBitmap();
                // The top-left pixel must still show the background, so no picture may cover that
                // corner.
                assertEquals(0xff9db2f2, result.getPixel(0, 0));
                for (int i = 0; i < count; i++) {
                    // Each picture's exact colour must survive somewhere in the result.
                    assertTrue(path + " picture " + i, contains(result, COLORS[i]));
                }
            }
        }
    }

    private static boolean contains(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // One call copies the whole bitmap, with a stride equal to its width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    /** Whether the colour lies, channel by channel, between the texture's darkest and lightest. */
    private static boolean inTexture(Bitmap texture, int color) {
        // Starting at the channel extremes lets the first pixel set both bounds.
        int[] low = { 255, 255, 255 };
        int[] high = { 0, 0, 0 };
        for (int y = 0; y < texture.getHeight(); y++) {
            for (int x = 0; x < texture.getWidth(); x++) {
                int pixel = texture.getPixel(x, y);
                int[] rgb = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
                for (int c = 0; c < 3; c++) {
                    low[c] = Math.min(low[c], rgb[c]);
                    high[c] = Math.max(high[c], rgb[c]);
                }
            }
        }
        int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };
        for (int c = 0; c < 3; c++) {
            if (rgb[c] < low[c] || rgb[c] > high[c]) {
                return false;
            }
        }
        // The texture's alpha is ignored, but the sample must be opaque; with texture reds 100 to
        // 180, a red of 150 passes.
        return Color.alpha(color) == 0xff;
    }

    @Test
    public void theCellUnderAPointIsFoundAndTheFrameHasNone() {
        PuzzleRenderer renderer = new PuzzleRenderer();
        renderer.setViewRect(new Rect(0, 0, 300, 400));
        renderer.readTemplateFile("pintu/format/format4_1.mtptm", assets, false, true);
        renderer.readFrameFile("pintu/frame/frame1.ptbj", assets, false);
        // No setImagePath call: hit testing needs only the laid-out cells.
        renderer.layoutPuzzle(true, assets);

        for (int i = 0; i < 4; i++) {
            Rect cell = renderer.getCellBounds(i);
            assertEquals(i, renderer.findCellAt(cell.centerX(), cell.centerY()));
            assertEquals(i, renderer.findCellAt(cell.left, cell.top));
            // One pixel up and left of each cell lies on the frame, which belongs to no cell.
            assertEquals(-1, renderer.findCellAt(cell.left - 1, cell.top - 1));
        }
        Rect first = renderer.getCellBounds(0);
        Rect second = renderer.getCellBounds(1);
        // Halfway between cells 0 and 1, which sit side by side: with first.right 140 and
        // second.left 160 the point is x 150.
        assertEquals(-1, renderer.findCellAt((first.right + second.left) / 2, first.centerY()));
        // The canvas origin is on the frame's outer border.
        assertEquals(-1, renderer.findCellAt(0, 0));
    }
}
