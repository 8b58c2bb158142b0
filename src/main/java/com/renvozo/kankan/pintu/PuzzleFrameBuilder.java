/*
 * Builds a framed vertical collage of the pictures in PuzzleState.picPaths. The frame has eight
 * pieces, four corners and four repeatable edge tiles, decoded from a binary frame file, plus an
 * optional tiled texture. loadFrameImages fills frameBitmaps, then setSize and layoutPieces work
 * out the scale, a trimmed canvas size and each picture's vertical slot in pieceOffsets and
 * pieceHeights. exportPieces has saveFrameBitmaps write textured border and gap strips into
 * jointDir, then cuts the canvas into one band per picture, saved as its index plus .mtd and read
 * back by loadPiece. renderScaledCollage instead draws the whole collage into one bitmap kept
 * under a pixel budget. frameBitmaps, the layout arrays and scale are shared instance state, so
 * the frame must be loaded and the layout computed before either render path runs.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.image.PuzzleBitmapUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Every draw path reads frame pieces by fixed index, as their placement shows: 0 top-left corner,
 * 2 top-right, 1 bottom-left, 3 bottom-right, 4 top edge tile, 5 bottom edge, 6 left edge, 7 right
 * edge.
 */
public final class PuzzleFrameBuilder {

	/**
	 * Size of renderBackground's scratch array of scaled pieces, one slot per frameBitmaps index 0
	 * to 7.
	 */
	final private int edgeSegments = 8;
	final private int maxBitmapSize = 1001;
	/**
	 * Capacity of the per-picture layout arrays, so nine pictures at most can be laid out; a tenth
	 * index throws inside layoutPieces' try block and the layout stops there.
	 */
	final private int gridCells = 9;
	/**
	 * Working folder, ShareState.tempDir plus /joint/, that holds the saved strips and the
	 * exported bands.
	 */
	final private String jointDir;

	final private int defaultOffset = 0;
	final private int startIndex = 0;

	/**
	 * Vertical gap in canvas pixels between consecutive pictures; layoutPieces resets it to 8, and
	 * it is not multiplied by scale.
	 */
	private int pieceGap = 8;
	/**
	 * Set by layoutPieces to the scaled left edge tile width; exportPieces subtracts it twice to
	 * get the width pictures are scaled to.
	 */
	private int sideMargin = 20;
	/**
	 * Tells renderBackground and saveFrameBitmaps whether texturePath is a file path (true) or an
	 * asset name; copied from loadFrameImages' inSlotB argument.
	 */
	private boolean loadFromFile = false;

	/**
	 * Per-picture ratio of source width to inner width, filled by layoutPieces.
	 */
	private final float[] scaleFactors = new float[gridCells];
	/**
	 * Top y of each picture slot in canvas pixels; slot 0 starts under the scaled top tile.
	 */
	private final int[] pieceOffsets = new int[gridCells];
	/**
	 * Height of each picture once scaled to the inner width; the last entry is shortened by
	 * heightRemainder.
	 */
	private final int[] pieceHeights = new int[gridCells];

	/**
	 * Corner size read from the frame file header and doubled; used only to trim the decoded
	 * pieces.
	 */
	int cornerHeight, cornerWidth;
	/**
	 * The decoded frame pieces in file order; loadFrameImages refills it and release empties it.
	 */
	Vector frameBitmaps = new Vector();
	private String texturePath;

	/**
	 * Static, so each new builder replaces the context held for earlier ones.
	 */
	private static WeakReference contextRef;
	/**
	 * Scaled left tile width, recorded by saveFrameBitmaps; exportPieces starts the picture-area
	 * texture at minus this value so its columns line up with the left strip.
	 */
	private int leftFrameWidth;
	/**
	 * Stays -1 until setSize runs.
	 */
	private int viewHeight = -1;
	private int viewWidth = -1;

	/**
	 * Canvas height capped at viewHeight by layoutPieces.
	 */
	private int visibleHeight;
	private int canvasWidth, canvasHeight;
	private int heightRemainder, widthRemainder;
	private int topOffset, leftOffset;
	private int pieceCount;
	/**
	 * Ratio of viewWidth to 640, set by layoutPieces and applied to every frame piece size.
	 */
	private float scale;
	/**
	 * Set true once layoutPieces passes its empty-list check; it stays true even if the layout
	 * later throws.
	 */
	public boolean layoutReady;
	/**
	 * Multiplier on scale giving pScale; at 1.0 pScale equals scale wherever it is used.
	 */
	private final float baseScale = 1.0f;

	/**
	 * Keeps the context only through a weak reference and publishes this builder through
	 * PuzzleState.jointBuilderRef.
	 */
	public PuzzleFrameBuilder(Context context) {
		contextRef = new WeakReference(context);
		PuzzleState.jointBuilderRef = new WeakReference(this);
		jointDir = new StringBuilder(String.valueOf(ShareState.tempDir)).append("/joint/").toString();
	}

	/**
	 * Renders the frame for the scaled collage. Border pieces are drawn on a white RGB_565 bitmap
	 * and the gap rows between pictures are painted white. A second bitmap is tiled with the
	 * texture, the two are passed to addPuzzleFrameWhite, and the second bitmap, repainted, is
	 * returned. Exceptions are only logged, so the result is null if one occurs before frame_Bmp_2
	 * exists, and the partly drawn bitmap after that.
	 */
	private Bitmap renderBackground(int width, int height, float scale, AssetManager assetManager) {
		Bitmap puzzleBackground = null;

		try {
			PuzzleState.picPaths.size();
			DebugLog.traceEnd();

			Bitmap frame_Bmp = Bitmap.createBitmap(width, height, Config.RGB_565);
			DebugLog.traceEnd();
			frame_Bmp.eraseColor(Color.WHITE);

			Canvas frame_Canvas = new Canvas(frame_Bmp);
			// pScale comes from the field scale, while the bare scale in this method is the
			// parameter, so every frame piece is resized by their product.
			float pScale = baseScale * this.scale;

			final Bitmap[] scaledFrames = new Bitmap[edgeSegments];

			// top
			scaledFrames[0] = BitmapUtils.scale((Bitmap) frameBitmaps.get(0), scale * pScale, false);
			// The corner is scaled here only to read its size: bl is where edge tiles start
			// horizontally, and bt is where they start vertically.
			int bl = scaledFrames[0].getWidth();// border left
			int bt = scaledFrames[0].getHeight();// border top
			BitmapUtils.recycleBitmap(scaledFrames[0]);
			scaledFrames[0] = null;

			final int topFrameIdx = 4;
			scaledFrames[topFrameIdx] = BitmapUtils.scale((Bitmap) frameBitmaps.get(topFrameIdx), scale * pScale, false);
			int nFrameTopHeight = scaledFrames[topFrameIdx].getHeight();
			// dx is the unrounded scaled tile width, so tile positions add up as floats rather
			// than drifting by the rounding error of the scaled bitmap's integer width.
			final float dx = ((Bitmap) frameBitmaps.get(topFrameIdx)).getWidth() * scale * pScale;

			for (float x = bl; x < width - bl; x += dx) {

				// (int)(0.5f + v) < v holds only when v's fractional part lies strictly between 0
				// and 0.5; for example x = 40.3 gives 40 < 40.3. Only when both x and dx fit that
				// test is the tile blitted at the truncated x. Otherwise, for example x = 40.7 or
				// 40.0, it is stretched into a rectangle dx + 1 wide, which overlaps the next tile
				// by one pixel.
				if ((int) (0.5f + x) < x && (int) (0.5f + dx) < dx) {
					frame_Canvas.drawBitmap(scaledFrames[topFrameIdx], (int) x, 0, null);
				} else {
					Rect r0 = new Rect(0, 0, scaledFrames[topFrameIdx].getWidth(), scaledFrames[topFrameIdx].getHeight());
					Rect r1 = new Rect((int) x, 0, (int) (x + dx + 1), scaledFrames[topFrameIdx].getHeight());
					frame_Canvas.drawBitmap(scaledFrames[topFrameIdx], r0, r1, null);
				}

			}
			BitmapUtils.recycleBitmap(scaledFrames[topFrameIdx]);
			scaledFrames[topFrameIdx] = null;

			// The corner is drawn after the tiles so it covers any tile that ran under it.
			scaledFrames[0] = BitmapUtils.scale((Bitmap) frameBitmaps.get(0), scale * pScale, false);
			frame_Canvas.drawBitmap(scaledFrames[0], 0, 0, null);
			BitmapUtils.recycleBitmap(scaledFrames[0]);
			scaledFrames[0] = null;

			// //right top
			scaledFrames[2] = BitmapUtils.scale((Bitmap) frameBitmaps.get(2), scale * pScale, false);
			// Right-aligned using the scaled corner's own width.
			frame_Canvas.drawBitmap(scaledFrames[2], width - scaledFrames[2].getWidth(), 0, null);

			BitmapUtils.recycleBitmap(scaledFrames[2]);
			scaledFrames[2] = null;

			// bottom

			int[] nPicOffset = pieceOffsets;
			int[] nPicHeight = pieceHeights;

			final int botFrameIdx = 5;
			scaledFrames[botFrameIdx] = BitmapUtils.scale((Bitmap) frameBitmaps.get(botFrameIdx), scale * pScale, false);

			int[] nPicWidth = nPicOffset;
			int[] nPicHeight2 = nPicHeight;
			((Bitmap) frameBitmaps.get(5)).getWidth();
			((Bitmap) frameBitmaps.get(5)).getHeight();
			int oFrameBottomHeightPreview = scaledFrames[botFrameIdx].getHeight();
			float dxPreview = ((Bitmap) frameBitmaps.get(5)).getWidth() * scale * pScale;
			// Bottom tiles sit flush with the bitmap's lower edge.
			int nBottomY = height - scaledFrames[5].getHeight();
			// bl, the top-left corner width, is the horizontal margin on both sides, as in the top
			// row, and the same truncate-or-stretch test applies.
			for (float x = bl; x < width - bl; x += dxPreview) {

				if ((int) (0.5f + x) < x && (int) (0.5f + dxPreview) < dxPreview) {
					frame_Canvas.drawBitmap(scaledFrames[5], (int) x, nBottomY, null);
				} else {
					Rect r0 = new Rect(0, 0, scaledFrames[5].getWidth(), scaledFrames[5].getHeight());
					Rect r1 = new Rect((int) x, nBottomY, (int) (x + dxPreview + 1), nBottomY + scaledFrames[5].getHeight());
					frame_Canvas.drawBitmap(scaledFrames[5], r0, r1, null);
				}

			}

			BitmapUtils.recycleBitmap(scaledFrames[5]);
			scaledFrames[5] = null;
			DebugLog.traceEnd();

			// //left bottom
			scaledFrames[1] = BitmapUtils.scale((Bitmap) frameBitmaps.get(1), scale * pScale, false);
			// Both bottom corners take their y from the bottom-left corner's height.
			int nCornerBottomY = height - scaledFrames[1].getHeight();
			frame_Canvas.drawBitmap(scaledFrames[1], 0, nCornerBottomY, null);

			BitmapUtils.recycleBitmap(scaledFrames[1]);
			scaledFrames[1] = null;

			// //right bottom
			scaledFrames[3] = BitmapUtils.scale((Bitmap) frameBitmaps.get(3), scale * pScale, false);
			frame_Canvas.drawBitmap(scaledFrames[3], width - scaledFrames[3].getWidth(), nCornerBottomY, null);

			BitmapUtils.recycleBitmap(scaledFrames[3]);
			scaledFrames[3] = null;

			final int leftFrameIdx = 6;
			scaledFrames[leftFrameIdx] = BitmapUtils.scale((Bitmap) frameBitmaps.get(leftFrameIdx), scale * pScale, false);
			int nFrameLeftWidthPreview = scaledFrames[leftFrameIdx].getWidth();
			float s4h = ((Bitmap) frameBitmaps.get(leftFrameIdx)).getHeight() * scale * pScale;
			// Left tiles run from bt, the top-left corner height, to height - bt, with the same
			// truncate-or-stretch choice as the rows.
			for (float y = bt; y < height - bt; y += s4h) {
				if ((int) (0.5f + y) < y && (int) (0.5f + s4h) < s4h) {
					frame_Canvas.drawBitmap(scaledFrames[leftFrameIdx], 0, (int) y, null);
				} else {
					Rect r0 = new Rect(0, 0, scaledFrames[leftFrameIdx].getWidth(), scaledFrames[leftFrameIdx].getHeight());
					Rect r1 = new Rect(0, (int) y, scaledFrames[leftFrameIdx].getWidth(), (int) (y + s4h + 1));
					frame_Canvas.drawBitmap(scaledFrames[leftFrameIdx], r0, r1, null);
				}

			}
			int nFrameLeftWidthPreview2 = scaledFrames[leftFrameIdx].getWidth();
			BitmapUtils.recycleBitmap(scaledFrames[leftFrameIdx]);
			scaledFrames[leftFrameIdx] = null;

			final int rightFrameIdx = 7;
			scaledFrames[rightFrameIdx] = BitmapUtils.scale((Bitmap) frameBitmaps.get(rightFrameIdx), scale * pScale, false);
			int nFrameRightWidth = scaledFrames[rightFrameIdx].getWidth();
			float s7h = pScale * (((Bitmap) frameBitmaps.get(rightFrameIdx)).getHeight() * scale);
			// Same as the left column, but right-aligned at width minus the scaled tile width.
			for (float y = bt; y < height - bt; y += s7h) {

				if ((int) (0.5f + y) < y && (int) (0.5f + s7h) < s7h) {
					frame_Canvas.drawBitmap(scaledFrames[rightFrameIdx], width - scaledFrames[rightFrameIdx].getWidth(), (int) y, null);
				} else {
					Rect r0 = new Rect(0, 0, scaledFrames[rightFrameIdx].getWidth(), scaledFrames[rightFrameIdx].getHeight());
					Rect r1 = new Rect(width - scaledFrames[rightFrameIdx].getWidth(), (int) y, width, (int) (y + s7h + 1));
					frame_Canvas.drawBitmap(scaledFrames[rightFrameIdx], r0, r1, null);
				}

			}
			int nFrameRightWidthPreview2 = scaledFrames[rightFrameIdx].getWidth();
			BitmapUtils.recycleBitmap(scaledFrames[rightFrameIdx]);
			scaledFrames[rightFrameIdx] = null;

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			// For each picture after the first, the pieceGap rows above it are filled white
			// between the side tiles, from (pieceOffsets[i] - pieceGap) * scale to pieceOffsets[i]
			// * scale. For example offset 500, gap 8 and scale 0.5 give rows 246 to 250.
			for (int i = 1; i < PuzzleState.picPaths.size(); i++) {
				int r3 = (int) ((nPicOffset[i] - pieceGap) * scale);
				int l3 = nFrameLeftWidthPreview2;
				int t3 = r3;
				int r2 = (int) (nPicOffset[i] * scale);
				int b3 = r2;

				frame_Canvas.drawRect(new Rect(l3, t3, width - nFrameRightWidthPreview2, b3), paint);
			}
			DebugLog.traceEnd();

			// This second bitmap is the one returned; it is assigned before any drawing so a later
			// exception still returns it.
			Bitmap frame_Bmp_2 = Bitmap.createBitmap(width, height, Config.RGB_565);
			puzzleBackground = frame_Bmp_2;
			DebugLog.traceEnd();

			// Whether texturePath names an asset or a file follows loadFromFile.
			Bitmap background = !loadFromFile ? BitmapUtils.loadAssetBitmap(texturePath, assetManager) : BitmapFactory.decodeFile(texturePath);

			background = BitmapUtils.scale(background, scale, true);
			Canvas background_Canvas = new Canvas(frame_Bmp_2);

			// Tiles start at the origin and step by the scaled texture size until both edges are
			// covered.
			for (int x = 0; x < width; x += background.getWidth()) {
				for (int y = 0; y < height; y += background.getHeight()) {
					background_Canvas.drawBitmap(background, x, y, null);
				}
			}
			BitmapUtils.recycleBitmap(background);
			DebugLog.traceEnd();

			System.gc();

			DebugLog.traceEnd();
			PuzzleBitmapUtils.addPuzzleFrameWhite(frame_Bmp, frame_Bmp_2, false);
			DebugLog.traceEnd();

			// frame_Bmp_2 is reused as the output. It is cleared, white bands are painted over the
			// four border areas, and then frame_Bmp, of the same size, is drawn over it at the
			// origin.
			frame_Bmp_2.eraseColor(Color.TRANSPARENT);

			Paint paint2 = new Paint();
			paint2.setColor(Color.WHITE);
			paint2.setStyle(Paint.Style.FILL);
			Canvas frame_Bmp_3_Canvas = new Canvas(frame_Bmp_2);
			frame_Bmp_3_Canvas.drawRect(0, 0, width, nFrameTopHeight, paint2);

			frame_Bmp_3_Canvas.drawRect(0, nBottomY, width, nBottomY + oFrameBottomHeightPreview, paint2);

			frame_Bmp_3_Canvas.drawRect(0, 0, nFrameLeftWidthPreview, height, paint2);

			frame_Bmp_3_Canvas.drawRect(width - nFrameRightWidth, 0, width, height, paint2);

			frame_Bmp_3_Canvas.drawBitmap(frame_Bmp, 0, 0, null);
			// frame_Bmp can be recycled only now, after its pixels have been drawn into the
			// returned bitmap.
			frame_Bmp.recycle();
			frame_Bmp = null;
			System.gc();

			DebugLog.traceEnd();

			BitmapUtils.saveBitmap("/sdcard/1/ZKH_bmpbmp.png", frame_Bmp_2, 2);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return puzzleBackground;
	}

	/**
	 * Pre-renders the four border strips and the gap strips at canvas size and saves them to
	 * jointDir as frame_top, frame_bottom, frame_left, frame_right and frame_midN .mtd files,
	 * which exportPieces slices. When a texture loads, each strip's frame layer is combined with a
	 * texture layer by addPuzzleFrameTimed; otherwise the frame layer is saved alone. Returns
	 * false only when the frame file did not hold eight pieces; exceptions are logged and still
	 * return true.
	 */
	private boolean saveFrameBitmaps(AssetManager assetManager) {

		try {

			if (pieceCount != 8) {
				return false;
			}

			float pScale = scale * baseScale;
			// top
			int nPicWidth = canvasWidth;
			// Strip height is the scaled top-left corner height; the bottom strip reuses this same
			// bitmap and so has the same height.
			int nPicHeight2 = (int) (((Bitmap) frameBitmaps.get(0)).getHeight() * pScale);

			Bitmap frame_Bmp_2 = Bitmap.createBitmap(nPicWidth, nPicHeight2, Config.ARGB_8888);

			Bitmap frame_Bmp = Bitmap.createBitmap(nPicWidth, nPicHeight2, Config.ARGB_8888);
			frame_Bmp.eraseColor(Color.TRANSPARENT);
			Canvas frame_Canvas = new Canvas(frame_Bmp);

			Bitmap frame_0 = (Bitmap) frameBitmaps.get(0);
			// A piece is scaled into a temporary copy only when pScale is not 1, and only that
			// copy is recycled, so the pieces in frameBitmaps stay usable.
			if (pScale != 1.f) {
				frame_0 = BitmapUtils.scale(frame_0, pScale, false);
			}
			int nFrameLeftWidth = frame_0.getWidth();

			int nFrameLeftHeight = frame_0.getHeight();

			// The top-right corner is placed at nPicWidth minus this value, which is the top-left
			// corner's width.
			int nFrameRightWidth = frame_0.getWidth();

			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_0);
			}

			Bitmap frame_mid = (Bitmap) frameBitmaps.get(4);
			if (pScale != 1.f) {
				frame_mid = BitmapUtils.scale(frame_mid, pScale, false);
			}

			// Edge tiles fill the span between the corner widths; a last tile that overruns is
			// covered by the right corner drawn afterwards.
			for (int x = nFrameLeftWidth; x < nPicWidth - nFrameLeftWidth; x += frame_mid.getWidth()) {
				frame_Canvas.drawBitmap(frame_mid, x, 0, null);
			}
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_mid);
			}
			frame_0 = (Bitmap) frameBitmaps.get(0);
			if (pScale != 1.f) {
				frame_0 = BitmapUtils.scale(frame_0, pScale, false);
			}
			frame_Canvas.drawBitmap(frame_0, 0, 0, null);
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_0);
			}
			Bitmap frame_2 = (Bitmap) frameBitmaps.get(2);
			if (pScale != 1.f) {
				frame_2 = BitmapUtils.scale(frame_2, pScale, false);
			}
			frame_Canvas.drawBitmap(frame_2, nPicWidth - nFrameRightWidth, 0, null);
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_2);
			}

			Canvas background_Canvas;
			Bitmap background = null;
			if (!loadFromFile) {
				background = BitmapUtils.loadAssetBitmap(texturePath, assetManager);
			} else {
				background = BitmapFactory.decodeFile(texturePath);
			}
			// The texture is tiled from (0, 0), the same origin the whole canvas uses.
			if (background != null && !background.isRecycled()) {
				background_Canvas = new Canvas(frame_Bmp_2);
				for (int x = 0; x < nPicWidth; x += background.getWidth()) {
					for (int y = 0; y < nFrameLeftHeight; y += background.getHeight()) {
						background_Canvas.drawBitmap(background, x, y, null);
					}
				}
				// The frame layer is passed first and the texture second; the side strips below
				// swap which variable holds which, but still pass the frame first.
				Bitmap frame_Result = PuzzleBitmapUtils.addPuzzleFrameTimed(frame_Bmp, frame_Bmp_2);
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_top.mtd").toString(), frame_Result,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_top.png", frame_Result, 2);
			} else {
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_top.mtd").toString(), frame_Bmp, 2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_top.png", frame_Bmp, 2);
			}

			// bottom
			PuzzleState.picPaths.size();

			int[] nPicOffset = pieceOffsets;
			int[] nPicHeight = pieceHeights;

			int nPicWidth2 = canvasWidth;
			int nPicHeight3 = (int) (((Bitmap) frameBitmaps.get(1)).getHeight() * pScale);
			// nPicHeight3 becomes the texture's starting y: minus the remainder of the strip's
			// canvas top over the texture height, so texture rows continue the canvas-wide grid.
			// For example canvasHeight 1000, corner 40 and texture 128 give 960 % 128 = 64 and a
			// start of -64, and 960 - 64 = 896 is a multiple of 128.
			if (background != null) {
				nPicHeight3 = (canvasHeight - nPicHeight3) % background.getHeight() * -1;
			}
			// The top strip's frame bitmap is cleared and reused for the bottom strip.
			frame_Bmp.eraseColor(Color.TRANSPARENT);
			frame_Canvas = new Canvas(frame_Bmp);
			Bitmap frame_5 = (Bitmap) frameBitmaps.get(5);
			if (pScale != 1.f) {
				frame_5 = BitmapUtils.scale(frame_5, pScale, false);
			}
			for (int x = nFrameLeftWidth; x < nPicWidth2 - nFrameLeftWidth; x += frame_5.getWidth()) {
				// Bottom tiles are aligned to the strip's lower edge.
				frame_Canvas.drawBitmap(frame_5, x, frame_Bmp.getHeight() - frame_5.getHeight(), null);
			}
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_5);
			}

			Bitmap frame_1 = (Bitmap) frameBitmaps.get(1);
			if (pScale != 1.f) {
				frame_1 = BitmapUtils.scale(frame_1, pScale, false);
			}
			frame_Canvas.drawBitmap(frame_1, 0, 0, null);
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_1);
			}
			frame_1 = (Bitmap) frameBitmaps.get(3);
			if (pScale != 1.f) {
				frame_1 = BitmapUtils.scale(frame_1, pScale, false);
			}
			frame_Canvas.drawBitmap(frame_1, nPicWidth2 - frame_1.getWidth(), 0, null);

			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_1);
			}

			if (background != null && !background.isRecycled()) {
				background_Canvas = new Canvas(frame_Bmp_2);
				for (int x = 0; x < nPicWidth2; x += background.getWidth()) {
					for (int y = nPicHeight3; y < nFrameLeftHeight; y += background.getHeight()) {
						background_Canvas.drawBitmap(background, x, y, null);
					}
				}

				Bitmap frame_Result = PuzzleBitmapUtils.addPuzzleFrameTimed(frame_Bmp, frame_Bmp_2);
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_bottom.mtd").toString(), frame_Result,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_bottom.png", frame_Result, 2);
			} else {
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_bottom.mtd").toString(), frame_Bmp,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_bottom.png", frame_Bmp, 2);
			}
			frame_Bmp.recycle();
			frame_Bmp_2.recycle();
			frame_Bmp = null;

			frame_Bmp = null;
			background_Canvas = null;

			// left
			nPicWidth = (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale);
			// Side strips span the full canvas height and are as wide as the scaled left tile.
			nPicHeight2 = canvasHeight;
			frame_Bmp = Bitmap.createBitmap(nPicWidth, nPicHeight2, Config.ARGB_8888);
			frame_Bmp_2 = Bitmap.createBitmap(nPicWidth, nPicHeight2, Config.ARGB_8888);

			// For the side strips the roles swap: frame_Bmp_2 takes the frame tiles and frame_Bmp
			// takes the texture.
			frame_Canvas = new Canvas(frame_Bmp_2);
			String msg = new StringBuilder("___left frame scalePreview=").append(pScale).append(" t6w=")
					.append(((Bitmap) frameBitmaps.get(6)).getWidth()).toString();
			DebugLog.trace();
			Bitmap frame_6 = (Bitmap) frameBitmaps.get(6);
			if (pScale != 1.f) {
				frame_6 = BitmapUtils.scale(frame_6, pScale, false);
			}
			// Stored for exportPieces, which offsets the picture-area texture by this width.
			leftFrameWidth = frame_6.getWidth();
			msg = new StringBuilder("___left frame mFrameLeftPreview=").append(leftFrameWidth).toString();
			DebugLog.trace();
			// Left tiles run between the top-left corner height and canvasHeight minus that
			// height, so the corner rows hold no tiles.
			for (int y = nFrameLeftHeight; y < canvasHeight - nFrameLeftHeight; y += frame_6.getHeight()) {
				frame_Canvas.drawBitmap(frame_6, 0, y, null);
			}
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_6);
			}
			if (background != null && !background.isRecycled()) {
				background_Canvas = new Canvas(frame_Bmp);

				// The texture covers the whole strip height, but only x values below
				// nFrameLeftWidth, the top-left corner width.
				for (int y = 0; y < canvasHeight; y += background.getHeight()) {
					for (int x = 0; x < nFrameLeftWidth; x += background.getWidth()) {
						background_Canvas.drawBitmap(background, x, y, null);
					}
				}

				Bitmap frame_Result = PuzzleBitmapUtils.addPuzzleFrameTimed(frame_Bmp_2, frame_Bmp);
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_left.mtd").toString(), frame_Result,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_left.png", frame_Result, 2);
			} else {
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_left.mtd").toString(), frame_Bmp_2,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_left.png", frame_Bmp_2, 2);

			}
			frame_Bmp_2.eraseColor(Color.TRANSPARENT);
			frame_Canvas = new Canvas(frame_Bmp_2);
			frame_6 = (Bitmap) frameBitmaps.get(7);
			if (pScale != 1.f) {
				frame_6 = BitmapUtils.scale(frame_6, pScale, false);
			}
			for (int y = nFrameLeftHeight; y < canvasHeight - nFrameLeftHeight; y += frame_6.getHeight()) {
				frame_Canvas.drawBitmap(frame_6, 0, y, null);
			}
			if (pScale != 1.f) {
				BitmapUtils.recycleBitmap(frame_6);
			}
			if (background != null && !background.isRecycled()) {
				// Texture start x for the right strip is minus the remainder of its canvas left
				// edge over the texture width, which continues the canvas grid. For example
				// canvasWidth 620, strip 30 and texture 128 give 590 % 128 = 78 and a start of
				// -78, and 590 - 78 = 512 = 4 * 128.
				int nPicRight = (canvasWidth - frame_Bmp_2.getWidth()) % background.getWidth() * -1;

				background_Canvas = new Canvas(frame_Bmp);
				for (int y = 0; y < canvasHeight; y += background.getHeight()) {
					for (int x = nPicRight; x < nFrameLeftWidth; x += background.getWidth()) {
						background_Canvas.drawBitmap(background, x, y, null);
					}
				}

				Bitmap frame_Result = PuzzleBitmapUtils.addPuzzleFrameTimed(frame_Bmp_2, frame_Bmp);
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_right.mtd").toString(), frame_Result,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_right.png", frame_Result, 2);
			} else {
				BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_right.mtd").toString(), frame_Bmp_2,
						2);
				BitmapUtils.saveBitmap("/sdcard/1/frame_right.png", frame_Bmp_2, 2);

			}
			frame_Bmp_2.recycle();
			frame_Bmp.recycle();
			frame_Bmp = null;
			frame_Bmp_2 = null;
			background_Canvas = null;

			// mid
			nPicWidth = canvasWidth - (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale)
					- (int) (((Bitmap) frameBitmaps.get(7)).getWidth() * pScale);
			// Gap strips are as wide as the inner area and pieceGap tall.
			nPicHeight2 = pieceGap;
			frame_Bmp = Bitmap.createBitmap(nPicWidth, nPicHeight2, Config.ARGB_8888);
			if (background != null && !background.isRecycled()) {
				// Horizontal texture start, aligned to the strip's canvas left edge at the scaled
				// left tile width.
				int nFrameMidLeft = (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale) % background.getWidth() * -1;
				background_Canvas = new Canvas(frame_Bmp);
				// One gap file per picture after the first, numbered by that picture's index. Gap
				// i lies at canvas y pieceOffsets[i] - pieceGap, which sets its vertical texture
				// start; for example offset 500, gap 8 and texture 128 give 492 % 128 = 108, so y
				// starts at -108.
				for (int i = 1; i < PuzzleState.picPaths.size(); i++) {

					int nFrameMidTop = (nPicOffset[i] - pieceGap) % background.getHeight() * -1;

					for (int x = nFrameMidLeft;; x += background.getWidth()) {
						if (x >= nPicWidth) {
							break;
						}
						for (int y = nFrameMidTop;; y += background.getHeight()) {
							if (y > pieceGap) {
								break;
							}
							background_Canvas.drawBitmap(background, x, y, null);
						}
					}

					BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_mid").append(i).append(".mtd").toString(),
							frame_Bmp, 2);
				}
			} else {
				// Without a texture, every gap file is the same newly created ARGB_8888 bitmap,
				// which is fully transparent.
				for (int i = 1; i < PuzzleState.picPaths.size(); i++) {
					BitmapUtils.saveBitmap(new StringBuilder(String.valueOf(jointDir)).append("frame_mid").append(i).append(".mtd").toString(),
							frame_Bmp, 2);
				}

			}
			frame_Bmp.recycle();
			frame_Bmp = null;
			background_Canvas = null;

			System.gc();

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return true;
	}

	/**
	 * Reads back band idx as written by exportPieces through saveBitmapBuffer; both sides build
	 * the name as jointDir plus index plus .mtd.
	 */
	public final Bitmap loadPiece(int idx) {
		Bitmap bmp = BitmapUtils.readPicBuffer(new StringBuilder(String.valueOf(jointDir)).append(idx).append(".mtd").toString());
		return bmp;
	}

	/**
	 * Draws the whole collage into one RGB_565 bitmap whose area is at most maxPixels, shrinking
	 * it uniformly when the canvas is larger and never enlarging it. The frame comes from
	 * renderBackground. Each picture is then loaded as a preview, scaled to the inner width and
	 * centred in its slot, with every layout value multiplied by the local scale. Returns null for
	 * an empty picture list; on an exception it returns whatever was drawn so far.
	 */
	public final Bitmap renderScaledCollage(int maxPixels, AssetManager assetManager) {
		Bitmap result = null;

		try {

			DebugLog.traceEnd();
			final float f = 1;
			final float pScale = scale * baseScale;
			// fScale is the linear factor that makes width times height equal maxPixels: a 620 x
			// 2000 canvas with maxPixels 310000 gives sqrt(0.25) = 0.5 and a 310 x 1000 result.
			final float fScale = (float) Math.pow((double) maxPixels / (canvasWidth * canvasHeight), 0.5);
			final int temp_width;
			final int temp_height;

			// This local scale hides the field scale for the rest of the method; pScale above was
			// read from the field before that.
			final float scale;
			if (fScale < 1) {
				temp_width = (int) (canvasWidth * fScale);
				temp_height = (int) (canvasHeight * fScale);
				scale = fScale;
			} else {
				temp_width = canvasWidth;
				temp_height = canvasHeight;
				scale = f;
			}

			int n = PuzzleState.picPaths.size();
			// An empty list returns before any bitmap is created.
			if (n <= 0) {
				return null;
			}

			Bitmap puzzleBackground = renderBackground(temp_width, temp_height, scale, assetManager);

			DebugLog.traceEnd();

			result = Bitmap.createBitmap(temp_width, temp_height, Config.RGB_565);
			DebugLog.traceEnd();
			result.eraseColor(Color.WHITE);

			Canvas frame_Canvas = new Canvas(result);

			// Inner width in output pixels: canvas width minus the scaled side tiles, then
			// multiplied by the output scale.
			int nPicWidth = (int) ((canvasWidth - (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale)
					- (int) (((Bitmap) frameBitmaps.get(7)).getWidth() * pScale)) * scale);

			frame_Canvas.drawBitmap(puzzleBackground, 0, 0, null);

			BitmapUtils.recycleBitmap(puzzleBackground);
			puzzleBackground = null;
			System.gc();

			// The same inner width, but with the output scale applied to each tile before
			// truncating; it is used as the slot width and can differ from nPicWidth by rounding.
			int nFrameMidRight = temp_width - (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale * scale)
					- (int) (((Bitmap) frameBitmaps.get(7)).getWidth() * pScale * scale);
			for (int i = 0; i < PuzzleState.picPaths.size(); i++) {

				// Each picture is decoded through loadPreviewBitmap and scaled so its width
				// matches nPicWidth before being centred.
				Bitmap studded_pic = BitmapUtils.loadPreviewBitmap((String) PuzzleState.picPaths.get(i), 700, Config.RGB_565);
				studded_pic = BitmapUtils.scale(studded_pic, (float) nPicWidth / studded_pic.getWidth(), true);

				// The slot spans the inner width horizontally and runs from pieceOffsets[i] to
				// pieceOffsets[i] + pieceHeights[i] vertically, all multiplied by the output
				// scale.
				PuzzleBitmapUtils.drawBitmapCentered(frame_Canvas, studded_pic, new Rect((int) (((Bitmap) frameBitmaps.get(6)).getWidth()
						* pScale * scale), (int) (pieceOffsets[i] * scale),
						(int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale * scale) + nFrameMidRight, (int) ((pieceOffsets[i] + pieceHeights[i]) * scale)));

				studded_pic.recycle();
				String msg = new StringBuilder("___after save i=").append(i).toString();
				DebugLog.traceEnd();
				studded_pic = null;

			}
			System.gc();

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return result;
	}

	/**
	 * Records the view size and resets canvasWidth and visibleHeight to it; layoutPieces reads
	 * viewWidth and viewHeight, so it depends on this call.
	 */
	public final void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		canvasWidth = viewWidth + 0;
		visibleHeight = viewHeight + 0;
	}

	/**
	 * Computes the layout from the view width and each picture's size. It finds the scale, a
	 * canvas width trimmed to whole top tiles, each picture's slot offset and its height at the
	 * inner width, and a canvas height trimmed to whole side tiles. It needs frameBitmaps filled
	 * by loadFrameImages. Returns false only for an empty picture list; exceptions are logged and
	 * still return true.
	 */
	public final boolean layoutPieces() {
		try {
			if (PuzzleState.picPaths.size() <= 0) {
				return false;
			}

			// 计算位置
			layoutReady = true;
			topOffset = 0;
			leftOffset = 0;
			// scale maps 640 to viewWidth; for example viewWidth 1080 gives 1.6875.
			scale = viewWidth / (float) 640;
			float pScale = baseScale * scale;

			final int n = PuzzleState.picPaths.size();
			sideMargin = (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale);
			pieceGap = 8;
			// widthRemainder is what is left of the span between the two top corners after whole
			// top tiles, and removing it makes the tiles fit exactly. With scaled corners of 40
			// each, a tile of 30 and viewWidth 640, (640 - 80) % 30 = 20, so canvasWidth becomes
			// 620.
			widthRemainder = (viewWidth - (int) (((Bitmap) frameBitmaps.get(0)).getWidth() * pScale)
					- (int) (((Bitmap) frameBitmaps.get(2)).getWidth() * pScale))
					% (int) (((Bitmap) frameBitmaps.get(4)).getWidth() * pScale);
			canvasWidth = viewWidth - widthRemainder;

			// width2 is the inner width between the left and right edge tiles, the width every
			// picture is scaled to.
			int width2 = canvasWidth - (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale)
					- (int) (((Bitmap) frameBitmaps.get(7)).getWidth() * pScale);
			for (int i = 0; i < PuzzleState.picPaths.size(); i++) {
				Point p = PuzzleBitmapUtils.getPicSize((String) PuzzleState.picPaths.get(i));
				// Dividing the source height by source width over inner width keeps the aspect
				// ratio: a 1000 x 750 picture with width2 540 gets a factor of about 1.852 and a
				// height of 405.
				float scale2 = p.x / (float) width2;
				scaleFactors[i] = scale2;
				pieceHeights[i] = (int) (p.y / scaleFactors[i]);

				// The first slot starts below the scaled top tile, and canvasHeight starts from
				// that same value.
				if (i == 0) {
					pieceOffsets[i] = (int) (((Bitmap) frameBitmaps.get(4)).getHeight() * pScale);
					canvasHeight = pieceOffsets[i];
				} else {
					// Each later slot starts at the previous slot's end plus one pieceGap.
					pieceOffsets[i] = pieceOffsets[i - 1] + pieceHeights[i - 1] + pieceGap;
				}

				canvasHeight += pieceHeights[i];

				// Gaps go only between pictures; after the last picture the scaled bottom tile
				// height is added instead.
				if (i + 1 < PuzzleState.picPaths.size()) {
					canvasHeight += pieceGap;
				} else {
					canvasHeight += (int) (((Bitmap) frameBitmaps.get(5)).getHeight() * pScale);
				}
			}

			// 自适应高度
			heightRemainder = (canvasHeight - (int) (((Bitmap) frameBitmaps.get(0)).getHeight() * pScale)
					- (int) (((Bitmap) frameBitmaps.get(1)).getHeight() * pScale))
					% (int) (((Bitmap) frameBitmaps.get(6)).getHeight() * pScale);
			// heightRemainder is the part of the span between the top-left and bottom-left corners
			// that whole left tiles cannot fill. It is taken off the canvas and off the last
			// picture's slot so the side columns tile exactly; for example a span of 950 with a
			// left tile of 60 leaves 50.
			canvasHeight -= heightRemainder;
			pieceHeights[n - 1] -= heightRemainder;

			// visibleHeight becomes the smaller of the canvas height and the view height.
			if (canvasHeight >= viewHeight + 0) {
				visibleHeight = viewHeight + 0;
			} else {
				visibleHeight = canvasHeight;
			}

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return true;
	}

	/**
	 * Cuts the laid-out canvas into one band per picture and saves band i to jointDir as i.mtd. It
	 * first runs saveFrameBitmaps, then builds each band from the saved strip files shifted to the
	 * band's position, with the picture drawn over texture and centred in its slot. The inSlotB
	 * argument, not loadFromFile, decides whether texturePath is a file or an asset. There is no
	 * try block, so exceptions reach the caller.
	 */
	public final boolean exportPieces(AssetManager assetManager, boolean inSlotB) {
		float pScale = scale * baseScale;

		saveFrameBitmaps(assetManager);

		Bitmap frame_Bmp = null;

		int[] nPicOffset = pieceOffsets;
		int[] nPicHeight = pieceHeights;

		// sideMargin is the left tile width, so this matches the inner width when both side tiles
		// are equally wide; pictures are scaled to this width.
		int nPicWidth = canvasWidth - sideMargin * 2;
		int nFrameMidRight = canvasWidth - (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale) - (int) (((Bitmap) frameBitmaps.get(7)).getWidth() * pScale);
		Bitmap background = null;
		if (!inSlotB) {
			background = BitmapUtils.loadAssetBitmap(texturePath, assetManager);
		} else {
			background = BitmapFactory.decodeFile(texturePath);
		}

		// Pictures whose slot height is not positive, or that fail to load, are skipped and get no
		// band file.
		for (int i = 0; i < PuzzleState.picPaths.size(); i++) {
			if (nPicHeight[i] <= 0) {
				continue;
			}
			Bitmap studded_pic = BitmapUtils.loadPreviewBitmap((String) PuzzleState.picPaths.get(i), 700, Config.ARGB_8888);
			if (studded_pic == null || studded_pic.getWidth() <= 0) {
				continue;
			}

			studded_pic = BitmapUtils.scale(studded_pic, (float) nPicWidth / studded_pic.getWidth(), true);

			if (i == 0) {
				// Band 0 runs from the canvas top to the second slot's offset, covering the top
				// strip, the first picture and the gap below it; reading pieceOffsets[1] means it
				// relies on a second picture having been laid out.
				int frame_height = nPicOffset[1];
				frame_Bmp = Bitmap.createBitmap(canvasWidth, frame_height, Config.ARGB_8888);

				Canvas frame_Canvas = new Canvas(frame_Bmp);

				// The picture is laid over a texture-filled bitmap of its own size, so its
				// transparent areas show texture; starting x at -leftFrameWidth keeps the texture
				// columns in line with the canvas.
				Bitmap stuff_Bmp = Bitmap.createBitmap(studded_pic.getWidth(), studded_pic.getHeight(), Config.ARGB_8888);

				Canvas background_Canvas = new Canvas(stuff_Bmp);
				for (int y = 0; background != null && y < studded_pic.getHeight(); y += background.getHeight()) {
					for (int x = -leftFrameWidth; x < nFrameMidRight; x += background.getWidth()) {
						background_Canvas.drawBitmap(background, x, y, null);
					}
				}

				background_Canvas.drawBitmap(studded_pic, 0, 0, null);

				studded_pic.recycle();
				studded_pic = null;
				Bitmap frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_top.mtd").toString());
				String msg = new StringBuilder("frame_top w=").append(frame_Bmp2.getWidth()).toString();
				DebugLog.trace();
				// Strips are layered in this order: top, left, right, then the gap strip, each at
				// its canvas position within the band. Left and right are full canvas height, so
				// drawing them at y 0 shows their top part.
				frame_Canvas.drawBitmap(frame_Bmp2, 0, 0, null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_left.mtd").toString());
				frame_Canvas.drawBitmap(frame_Bmp2, 0, 0, null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_right.mtd").toString());
				frame_Canvas.drawBitmap(frame_Bmp2, canvasWidth - frame_Bmp2.getWidth(), 0, null);
				frame_Bmp2.recycle();

				int nFrameLeftWidth = (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale);
				msg = new StringBuilder("frame_right w=").append(frame_Bmp2.getWidth()).append(" nPicWidth=").append(canvasWidth).toString();
				DebugLog.trace();
				// Gap strip i + 1 lies above picture i + 1, which is the bottom of this band.
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_mid").append(i + 1).append(".mtd")
						.toString());
				frame_Canvas.drawBitmap(frame_Bmp2, nFrameLeftWidth, frame_height - frame_Bmp2.getHeight(), null);
				int frame_bottom_top = frame_height - frame_Bmp2.getHeight();
				frame_Bmp2.recycle();
				frame_Bmp2 = null;

				BitmapUtils.saveBitmap("/sdcard/1/bmpShow.png", frame_Bmp, 2);
				// The picture is centred between the left tile's edge and the inner width, from
				// the slot's top offset down to the top of the gap strip.
				PuzzleBitmapUtils.drawBitmapCentered(frame_Canvas, stuff_Bmp, new Rect((int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale),
						nPicOffset[i], (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale) + nFrameMidRight, frame_bottom_top));

				BitmapUtils.saveBitmap("/sdcard/1/bmpShow2.png", frame_Bmp, 2);
				stuff_Bmp.recycle();
				stuff_Bmp = null;
				background_Canvas = null;
			} else if (i == PuzzleState.picPaths.size() - 1) {

				// The last band runs from its slot offset to the canvas bottom and holds no gap
				// strip.
				int framebottom_height = canvasHeight - nPicOffset[i];
				Bitmap stuff_Bmp = Bitmap.createBitmap(studded_pic.getWidth(), studded_pic.getHeight(), Config.ARGB_8888);
				Canvas stuff_Canvas = new Canvas(stuff_Bmp);
				for (int y = 0; background != null && y < studded_pic.getHeight(); y += background.getHeight()) {
					for (int x = -leftFrameWidth; x < nFrameMidRight; x += background.getWidth()) {
						stuff_Canvas.drawBitmap(background, x, y, null);
					}
				}

				stuff_Canvas.drawBitmap(studded_pic, 0, 0, null);
				studded_pic.recycle();
				studded_pic = null;
				frame_Bmp = Bitmap.createBitmap(canvasWidth, framebottom_height, Config.ARGB_8888);
				Canvas frame_Canvas = new Canvas(frame_Bmp);
				Bitmap frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_left.mtd").toString());
				// Drawing the full-height side strips at -pieceOffsets[i] shows only the rows that
				// fall inside this band.
				frame_Canvas.drawBitmap(frame_Bmp2, 0, -nPicOffset[i], null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_right.mtd").toString());
				frame_Canvas.drawBitmap(frame_Bmp2, canvasWidth - frame_Bmp2.getWidth(), -nPicOffset[i], null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_bottom.mtd").toString());
				// The bottom strip is aligned to the band's lower edge.
				frame_Canvas.drawBitmap(frame_Bmp2, 0, framebottom_height - frame_Bmp2.getHeight(), null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				// Here the slot starts at band y 0 and is pieceHeights[i] tall, a height from
				// which heightRemainder has already been taken.
				PuzzleBitmapUtils.drawBitmapCentered(frame_Canvas, stuff_Bmp, new Rect((int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale), 0,
						(int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale) + nFrameMidRight, nPicHeight[i]));
				stuff_Bmp.recycle();
				stuff_Bmp = null;
			} else {
				// A middle band covers its picture and the gap below it, pieceHeights[i] +
				// pieceGap.
				int framebottom_height = nPicOffset[i + 1] - nPicOffset[i];

				Bitmap stuff_Bmp = Bitmap.createBitmap(studded_pic.getWidth(), studded_pic.getHeight(), Config.ARGB_8888);
				Canvas stuff_Canvas = new Canvas(stuff_Bmp);

				for (int y = 0; background != null && y < studded_pic.getHeight(); y += background.getHeight()) {
					for (int x = -leftFrameWidth; x < nFrameMidRight; x += background.getWidth()) {
						stuff_Canvas.drawBitmap(background, x, y, null);
					}
				}

				stuff_Canvas.drawBitmap(studded_pic, 0, 0, null);
				studded_pic.recycle();
				studded_pic = null;
				frame_Bmp = Bitmap.createBitmap(canvasWidth, framebottom_height, Config.ARGB_8888);
				Canvas frame_Canvas = new Canvas(frame_Bmp);
				Bitmap frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_left.mtd").toString());
				frame_Canvas.drawBitmap(frame_Bmp2, 0, -nPicOffset[i], null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_right.mtd").toString());
				frame_Canvas.drawBitmap(frame_Bmp2, canvasWidth - frame_Bmp2.getWidth(), -nPicOffset[i], null);
				frame_Bmp2.recycle();
				frame_Bmp2 = null;

				int nFrameLeftWidth = (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale);
				frame_Bmp2 = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(jointDir)).append("frame_mid").append(i + 1).append(".mtd")
						.toString());
				frame_Canvas.drawBitmap(frame_Bmp2, nFrameLeftWidth, framebottom_height - frame_Bmp2.getHeight(), null);
				int frame_bottom_top = framebottom_height - frame_Bmp2.getHeight();
				frame_Bmp2.recycle();
				frame_Bmp2 = null;
				PuzzleBitmapUtils.drawBitmapCentered(frame_Canvas, stuff_Bmp, new Rect((int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale),
						0, (int) (((Bitmap) frameBitmaps.get(6)).getWidth() * pScale) + nFrameMidRight, frame_bottom_top));

				stuff_Bmp.recycle();
				stuff_Bmp = null;
			}

			// Written with saveBitmapBuffer, the counterpart of readPicBuffer in loadPiece.
			BitmapUtils.saveBitmapBuffer(new StringBuilder(String.valueOf(jointDir)).append(i).append(".mtd").toString(), frame_Bmp);
			frame_Bmp.recycle();
			frame_Bmp = null;

		}

		DebugLog.traceEnd();

		return true;
	}

	/**
	 * Only stores the path; the texture is read when a render path runs. Always returns false.
	 */
	public final boolean setTexturePath(String path) {
		try {
			texturePath = path;
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return false;
	}

	/**
	 * Replaces frameBitmaps with pieces decoded from a frame file, read whole from a file path
	 * when inSlotB is true and from an asset otherwise. Bytes 12 to 15 must read PTBJ, ignoring
	 * case. Byte 44 gives the piece count, and little-endian ints at 45 and 49 give the corner
	 * width and height. From byte 66 each piece is a width, a height and width*height*4 ARGB
	 * bytes. Returns false on a wrong tag or any exception.
	 */
	public final boolean loadFrameImages(String framePath, AssetManager assetManager, boolean inSlotB) {
		try {
			int i;
			// Existing pieces are recycled and removed first, so after a failed load the list is
			// empty.
			for (i = frameBitmaps.size() - 1; i >= 0; i--) {
				Bitmap bmp = (Bitmap) frameBitmaps.get(i);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				frameBitmaps.remove(i);
			}
			frameBitmaps.clear();
			System.gc();
			// Set before the file is opened, so it changes even if loading fails.
			loadFromFile = inSlotB;
			InputStream is;
			if (inSlotB) {
				is = new FileInputStream(framePath);
			} else {
				is = assetManager.open(framePath);
			}

			// available() is taken as the file length, and a single read fills the buffer.
			int nLen = is.available();

			byte[] bufTemp = new byte[nLen];
			is.read(bufTemp, 0, bufTemp.length);
			is.close();
			is = null;
			byte[] temp = new byte[4];
			DeviceUtil.copyBytes(bufTemp, 12, temp, 4);
			String str = new String(temp);
			if (!str.equalsIgnoreCase("PTBJ")) {
				DebugLog.markEnd();
				return false;
			}

			// Read as a signed byte; saveFrameBitmaps only proceeds when this is 8.
			pieceCount = bufTemp[44];

			int nStart = 45;

			cornerWidth = DeviceUtil.readIntLittleEndian(bufTemp, nStart);
			nStart += 4;
			cornerWidth *= 2;
			cornerHeight = DeviceUtil.readIntLittleEndian(bufTemp, nStart);
			cornerHeight *= 2;
			// frame pieces start at offset 66
			nStart = 66;

			for (i = 0; i < pieceCount; i++) {
				int width = DeviceUtil.readIntLittleEndian(bufTemp, nStart);
				nStart += 4;
				int height = DeviceUtil.readIntLittleEndian(bufTemp, nStart);
				nStart += 4;
				byte[] buffer = new byte[width * height * 4];
				DeviceUtil.copyBytes(bufTemp, nStart, buffer, buffer.length);
				nStart += buffer.length;

				Bitmap bm = PuzzleBitmapUtils.argbBytesToBitmap(buffer, width, height);
				Rect nRect = null;
				// Each corner piece gets fillRect on a cornerWidth x cornerHeight rectangle at the
				// corner facing the frame's inside: bottom-right for piece 0, top-right for 1,
				// bottom-left for 2 and top-left for 3.
				if (i == 0) {
					nRect = new Rect(bm.getWidth() - cornerWidth, bm.getHeight() - cornerHeight, bm.getWidth(), bm.getHeight());
					BitmapUtils.fillRect(bm, nRect);

				} else if (i == 1) {
					nRect = new Rect(bm.getWidth() - cornerWidth, 0, bm.getWidth(), cornerHeight);
					BitmapUtils.fillRect(bm, nRect);
				} else if (i == 2) {
					nRect = new Rect(0, bm.getHeight() - cornerHeight, cornerWidth, bm.getHeight());
					BitmapUtils.fillRect(bm, nRect);
				} else if (i == 3) {
					nRect = new Rect(0, 0, cornerWidth, cornerHeight);
					BitmapUtils.fillRect(bm, nRect);
				} else if (i == 4) {
					// Edge pieces go to crop with cornerHeight or cornerWidth taken off the inward
					// side: the bottom bound of piece 4, the top of 5, the right of 6 and the left
					// of 7.
					bm = BitmapUtils.crop(bm, 0, 0, bm.getWidth(), bm.getHeight() - cornerHeight);
				} else if (i == 5) {
					bm = BitmapUtils.crop(bm, 0, cornerHeight, bm.getWidth(), bm.getHeight());
				} else if (i == 6) {
					bm = BitmapUtils.crop(bm, 0, 0, bm.getWidth() - cornerWidth, bm.getHeight());
				} else if (i == 7) {
					bm = BitmapUtils.crop(bm, cornerWidth, 0, bm.getWidth(), bm.getHeight());
				}

				frameBitmaps.add(bm);
				bm = null;
			}
			bufTemp = null;
		} catch (Exception e) {
			DebugLog.logException(e);
			return false;
		}

		return true;
	}

	/**
	 * Resets the view size to 0 and recycles every piece that is still live; clear() then also
	 * drops entries that were null or already recycled. Always returns true.
	 */
	public final boolean release() {
		try {
			viewWidth = 0;
			viewHeight = 0;
			int i;
			for (i = frameBitmaps.size() - 1; i >= 0; i--) {

				if (frameBitmaps.get(i) != null && !((Bitmap) frameBitmaps.get(i)).isRecycled()) {
					((Bitmap) frameBitmaps.get(i)).recycle();
					frameBitmaps.remove(i);
				}
			}
			frameBitmaps.clear();
			System.gc();

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return true;
	}
}
