/*
 * Builds a framed photo collage from two binary inputs: a template that gives the cell rectangles
 * and a frame file that gives eight border pieces. The usual order is setViewRect, then
 * readTemplateFile and readFrameFile, then layoutPuzzle. layoutPuzzle scales everything to fit the
 * view and paints canvasBitmap, which holds the frame, an optional tiled background and the cell
 * rectangles. setCellImage and renderPuzzle load images listed in PuzzleState.picPaths into the
 * cells, and applyPuzzle draws canvasBitmap over them. exportImage rebuilds the whole collage from
 * the source files at a bounded pixel area, recomputing each cell's crop in source coordinates.
 */
package com.renvozo.kankan.pintu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.image.PuzzleBitmapUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Most public methods catch every exception and log it through DebugLog. A failure therefore shows
 * up as a null return, -1, or a plain true, not as a thrown error; getCellScale is the exception.
 */
public final class PuzzleRenderer {
	/**
	 * PuzzleCell entries in template order; every index argument is a position in this Vector.
	 * Index checks use cellCount, while the loops in layoutPuzzle, buildCellMask and findCellAt
	 * use cells.size().
	 */
	private Vector cells;
	/**
	 * Set by readTemplateFile and read again at the end of layoutPuzzle only when a dirty flag is
	 * set.
	 */
	private String templatePath;
	/**
	 * Cell count from the template header at offset 36; bounds every index-taking method.
	 */
	public int cellCount;
	/**
	 * gridCols times gridRows times 3 is the number of bytes readAssetBytes copies.
	 */
	private int gridCols;
	private int gridRows;
	/**
	 * Twice the value stored at offset 45 of the frame file. layoutPuzzle requires imageWidth to
	 * be at least twice this.
	 */
	private int borderX;
	private int borderY;
	/**
	 * Template design size, from offsets 40 and 44, in template units before any padding or
	 * scaling.
	 */
	public int imageWidth;
	public int imageHeight;
	/**
	 * Pixel size of canvasBitmap after layoutPuzzle; applyPuzzle replaces it with the size of the
	 * fitted composite, and exportImage derives its scale from it.
	 */
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * Always 1, so every (int) (0 * unitScale) evaluates to 0.
	 */
	private final float unitScale = 1.0f;

	/**
	 * Background image tiled behind the frame; imageIsFile chooses BitmapFactory.decodeFile over
	 * loading from assets.
	 */
	private String imagePath = null;
	private boolean imageIsFile = false;

	/**
	 * Set in several places; renderPuzzle clears it.
	 */
	private boolean needsRedraw = false;
	/**
	 * Together with frameDirty, decides whether layoutPuzzle reads the template asset again.
	 */
	private boolean fileDirty = false;
	private boolean frameDirty = false;
	/**
	 * Padding added to the content height so that whole left and right edge pieces fill the space
	 * between the borders.
	 */
	private int extraHeight;
	private int extraWidth;
	/**
	 * Corner piece size minus the border, added once on each side around the content.
	 */
	private int marginX;
	private int marginY;
	/**
	 * Unscaled full width including margins; renderFrame divides the canvas width by it to scale
	 * the background image the same way the layout was scaled.
	 */
	private int layoutWidth;
	/**
	 * Frame layer. renderPuzzle draws the cells first and this bitmap on top, so the cells show
	 * only where this layer lets them through.
	 */
	public Bitmap canvasBitmap = null;

	/**
	 * Display area. The layout fit scale and the cap on cell preview size both come from it; it
	 * starts empty, so setViewRect must be called before layoutPuzzle.
	 */
	private final Rect viewRect = new Rect();
	/**
	 * Centring offset of the fitted composite inside viewRect, computed in applyPuzzle.
	 */
	private final Point viewOffset = new Point();
	/**
	 * Fit scale chosen by layoutPuzzle; renderFrame shrinks frame pieces by it when it is below 1.
	 */
	private float scaleFactor;
	/**
	 * Byte 44 of the frame file. The frame is drawn only when this equals 8.
	 */
	private int pieceCount;

	/**
	 * Frame piece bitmaps by index, as placed by the drawing code: 0 top-left, 2 top-right, 3
	 * bottom-right and 1 bottom-left corner; 4 top, 5 bottom, 6 left and 7 right edge.
	 */
	Vector framePieces;

	/**
	 * Starts with no cells or frame pieces, zero padding and offsets, and a scale of 1.
	 */
	public PuzzleRenderer() {
		cells = new Vector();
		framePieces = new Vector();
		viewOffset.x = viewOffset.y = (int) (0 * unitScale);
		extraHeight = extraWidth = (int) (0 * unitScale);
		scaleFactor = 1.0f;
	}

	/**
	 * Finds the largest rectangle with the dst aspect ratio that fits inside a srcW by srcH area,
	 * centred, and writes it to out. s is the smaller of srcW/dstW and srcH/dstH. For a 400x300
	 * source and a 200x200 cell, s = 1.5, giving a 300x300 rectangle at left 50, top 0. A zero
	 * source size leaves out untouched, and the return value is always 0.
	 */
	private static int fitRectInto(int srcW, int srcH, int dstW, int dstH,
			Rect out) {
		if (srcH == 0 || srcW == 0) {
			return 0;
		}
		double a = (double) srcW / dstW;
		double b = (double) srcH / dstH;
		double s = (a >= b) ? b :
				(b > a) ? a : 1;

		a = dstW * s;
		b = dstH * s;
		try {
			out.left = (int) (0.5 * (srcW - a));
			out.top = (int) (0.5 * (srcH - b));
			out.right = (int) (out.left + a);
			out.bottom = (int) (out.top + b);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 0;
	}

	/**
	 * Repaints the frame at canvasBitmap's size on a fresh white bitmap, scales it by scale, and,
	 * when a background path is set, merges a tiled background of the same size through
	 * addPuzzleFrameWhite. It needs canvasBitmap from layoutPuzzle; without it the exception is
	 * logged and null is returned.
	 */
	private Bitmap renderFrame(float scale, AssetManager asset_manager) {
		Bitmap frame = null;
		try {
			Canvas canvas;
			DebugLog.traceEnd();
			int width = canvasBitmap.getWidth();
			int height = canvasBitmap.getHeight();
			// Frame pieces are kept at template resolution; they are shrunk by this factor when it
			// is below 1 and never enlarged.
			float factor_scale = scaleFactor;
			Bitmap image = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(image);
			// -1 is 0xFFFFFFFF, an opaque white fill.
			canvas.drawColor(-1);
			DebugLog.traceEnd();
			if (pieceCount == 8) {
				Paint paint = null;
				int frame_piece_width;
				int frame_piece_height;
				{
					// Corner piece 0 is measured after scaling; its width and height are where the
					// edge runs start and end. Only the temporary scaled copy is recycled, and the
					// stored piece stays in framePieces.
					Bitmap frame_piece = (Bitmap) framePieces.get(0);// 0
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece,
								factor_scale);
					}
					frame_piece_width = frame_piece.getWidth();
					frame_piece_height = frame_piece.getHeight();
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					DebugLog.traceEnd();
					Bitmap frame_piece = (Bitmap) framePieces.get(4);// 4
					// Tiles step by the unscaled width times the scale. The loop runs while i <
					// count, so a fractional count adds one more tile: a 300 px canvas, 20 px
					// corners and 50 px tiles give count 5.2, so 6 tiles are drawn from x=20. The
					// overhang is covered by the corners drawn later.
					float piece_width = frame_piece.getWidth() * factor_scale;
					float piece_height = frame_piece.getHeight();
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils
								.scaleCeil(frame_piece, factor_scale);
					}
					float count = (width - 2 * frame_piece_width) / piece_width;
					float dest_x = frame_piece_width;
					for (int i = 0; i < count; ++i) {
						canvas.drawBitmap(frame_piece, dest_x, 0, paint);
						dest_x += piece_width;
					}
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(5);// 5
					float piece_width = frame_piece.getWidth() * factor_scale;
					// The bottom edge y uses the scaled height rounded up by adding 0.99 and
					// truncating, so the tile sits flush with the bottom: a height of 33 at scale
					// 0.5 gives 17.
					float piece_height = (int)(0.99f + frame_piece.getHeight()
							* factor_scale);
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils
								.scaleCeil(frame_piece, factor_scale);
					}
					float count = (width - 2 * frame_piece_width) / piece_width;
					float dest_x = frame_piece_width;
					for (int i = 0; i < count; ++i) {
						canvas.drawBitmap(frame_piece, dest_x, height
								- piece_height, paint);
						dest_x += piece_width;
					}
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(6);// 6
					float piece_width = frame_piece.getWidth();
					float piece_height = frame_piece.getHeight()
							* factor_scale;
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils
								.scaleCeil(frame_piece, factor_scale);
					}
					{
						// Vertical runs fill the space between the top and bottom corners,
						// measured by the height of corner piece 0.
						float count = (height - 2 * frame_piece_height) / piece_height;
						float dest_y = frame_piece_height;
						for (int i = 0; i < count; ++i) {
							canvas.drawBitmap(frame_piece, 0, dest_y, paint);
							dest_y += piece_height;
						}
					}
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				} 
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(7);// 7
					// Rounded-up scaled width, so the right edge tiles end at the canvas's right
					// side.
					float piece_width = (int)(0.99f + frame_piece.getWidth() * factor_scale);
					float piece_height = frame_piece.getHeight() * factor_scale;
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece, factor_scale);
					}
					float count = (height - 2 * frame_piece_height) / piece_height;
					float dest_y = frame_piece_height;
					for (int i = 0; i < count; ++i) {
						canvas.drawBitmap(frame_piece, width - piece_width,
								dest_y, paint);
						dest_y += piece_height;
					}
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					// Corners are drawn after all edge runs so that they cover the runs' overhang
					// at each end.
					Bitmap frame_piece = (Bitmap) framePieces.get(0);// 0
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece, factor_scale);
					}
					canvas.drawBitmap(frame_piece, 0, 0, paint);
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(2);// 2
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece, factor_scale);
					}
					canvas.drawBitmap(frame_piece, width - frame_piece.getWidth(),
							0, paint);
					if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(3);// 3
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece, factor_scale);
					}
					canvas.drawBitmap(frame_piece, width - frame_piece.getWidth(),
							height - frame_piece.getHeight(), paint);
				}
				{
					Bitmap frame_piece = (Bitmap) framePieces.get(1);// 1
					if (factor_scale < 1.0f) {
						frame_piece = BitmapUtils.scaleCeil(frame_piece, factor_scale);
					}
					canvas.drawBitmap(frame_piece, 0,
							height - frame_piece.getHeight(), paint);
						if (factor_scale < 1.0f) {
						BitmapUtils.recycleBitmap(frame_piece);
					}
				}
			}
			// The frame is brought to the caller's output scale before the background is merged at
			// that same scale.
			frame = BitmapUtils.scale(image, scale, true);
			System.gc();
			if (imagePath != null){
				// The background is loaded from a file path or from assets, depending on
				// imageIsFile.
				Bitmap img_lower_man = (imageIsFile ? BitmapFactory.decodeFile(imagePath) : BitmapUtils.loadAssetBitmap(imagePath, asset_manager));
				Bitmap imgBackDst = Bitmap.createBitmap(width, height, PuzzleState.bitmapConfig);
				Canvas canvasBack = new Canvas(imgBackDst);
				
				// Scales the background by canvas width over layoutWidth, the same ratio the
				// layout used. For example, a 1000-unit layout on a 500 px canvas gives 0.5.
				img_lower_man = BitmapUtils.scale(img_lower_man, 1f * width / layoutWidth, true);
				
				tileBitmap(canvasBack, width, height, img_lower_man);
				BitmapUtils.recycleBitmap(img_lower_man);
				System.gc();
				
				imgBackDst = BitmapUtils.scale(imgBackDst, scale, true);
				
				System.gc();
				DebugLog.traceEnd();
				// Background and frame now have the same size; addPuzzleFrameWhite combines them
				// into frame.
				PuzzleBitmapUtils.addPuzzleFrameWhite(frame, imgBackDst, true);
				imgBackDst.recycle();
				System.gc();
				DebugLog.traceEnd();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return frame;
	}

	/**
	 * Makes a cell-sized bitmap. With a live source, it draws the source's offsetRect region
	 * stretched over the whole cell, then recycles the source, so the source is consumed.
	 * Otherwise it fills the cell with its solid colour.
	 */
	private Bitmap renderCell(int index, Bitmap image_source) {
		Bitmap cell_image = null;
		try {
			PuzzleCell cell = (PuzzleCell) cells.get(index);
			cell_image = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cell_image);
			if (image_source != null && !image_source.isRecycled()) {
				// The grey fill shows wherever offsetRect reaches past the edge of the source.
				canvas.drawARGB(255, 128, 128, 128);
				Rect source = new Rect(0, 0, ((PuzzleCell) (cells.get(index))).width, ((PuzzleCell) (cells.get(index))).height);
				canvas.drawBitmap(image_source, ((PuzzleCell) (cells.get(index))).offsetRect, source, null);
				image_source.recycle();
			} else {
				canvas.drawARGB(255, cell.colorR, cell.colorG, cell.colorB);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return cell_image;
	}

	/**
	 * Export counterpart of setCellImage. It redoes the same preview fit from the full source,
	 * maps the cell's offsetRect back to source pixels (undoing rotation and flip), crops, scales
	 * to export size, and then reapplies rotation and flip. A null path gives a solid-colour
	 * bitmap instead.
	 */
	private Bitmap renderCellScaled(String path, int index, float scale) {
		Bitmap cell_image = null;
		try {
			if (index < 0 || index >= cellCount) {
				return null;
			}
			PuzzleCell cell = (PuzzleCell) cells.get(index);
			// Works at twice the cell size, matching the preview that setCellImage builds.
			int cell_width = cell.width * 2;
			int cell_height = cell.height * 2;
			if (path != null) {
				cell.imagePath = path;
				float scale_fit;
				Bitmap bmp_src;
				
				bmp_src = BitmapUtils.loadPreviewBitmapFixed(path, Bitmap.Config.ARGB_8888);
				float[] output = new float[3];
				int screen_width = 0;
				int screen_height = 0;
				// A portrait or square cell is fitted against the view as it is; a landscape cell
				// is fitted against the view with its width and height swapped.
				if (cell_width <= cell_height) {
					screen_width = viewRect.width();
					screen_height = viewRect.height();
				} else {
					screen_width = viewRect.height();
					screen_height = viewRect.width();
				}
				BitmapUtils.computeFitSize(cell_width, cell_height, screen_width, screen_height, output);
				// When the fitted size is under twice the working size in either dimension, the
				// fitted size is used and scale_fit becomes its ratio to the cell width; otherwise
				// the factor stays at 2.
				if (output[0] < cell_width * 2 || output[1] < cell_height * 2) {
					cell_width = (int) (output[0]);
					cell_height = (int) (output[1]);
					scale_fit = (float) cell_width / cell.width;
				} else {
					scale_fit = 2f;
				}
				Bitmap pic_fit = bmp_src;
				float scale_fit_window = BitmapUtils.fitScale(pic_fit.getWidth(),pic_fit.getHeight(), cell_width, cell_height);
				// Ratio between on-screen offsetRect units and source pixels. With
				// scale_fit_window 0.5, cell.scale 1 and scale_fit 2 it is 0.25, so an offset of
				// 10 maps to source pixel 40.
				float scale_image = cell.scale * scale_fit_window / scale_fit;
				int source_width = bmp_src.getWidth();
				int source_height = bmp_src.getHeight();
				// crop the visible part of the source, taking rotation and flipping into account
				if (cell.rotation == 0.0f || cell.rotation == 360.0f) {
					// Unrotated: dividing by scale_image is the whole mapping.
					int left = (int) (cell.offsetRect.left / scale_image);
					int top = (int) (cell.offsetRect.top / scale_image);
					int right = (int) (cell.offsetRect.right / scale_image);
					int bottom = (int) (cell.offsetRect.bottom / scale_image);
					// Flip bit 1 mirrors the crop across the source width. With width 400, a crop
					// from 40 to 140 becomes 260 to 360.
					if ((cell.flip & 1) == 1) {
						int new_left = source_width - right;
						right = source_width - left;
						left = new_left;
					}
					if ((cell.flip & 2) == 2) {
						int new_top = source_height - bottom;
						bottom = source_height - top;
						top = new_top;
					}
					cell_image = BitmapUtils.crop(pic_fit, left, top, right,bottom);
				} else if (cell.rotation == 180.0f) {
					// For 180 degrees, both axes are measured from the far edge of the source.
					int left = (int) (source_width - cell.offsetRect.right / scale_image);
					int top = (int) (source_height - cell.offsetRect.bottom / scale_image);
					int right = (int) (source_width - cell.offsetRect.left / scale_image);
					int bottom = (int) (source_height - cell.offsetRect.top / scale_image);
					if ((cell.flip & 1) == 1) {
						int new_left = source_width - right;
						right = source_width - left;
						left = new_left;
					}
					if ((cell.flip & 2) == 2) {
						int new_top = source_height - bottom;
						bottom = source_height - top;
						top = new_top;
					}
					cell_image = BitmapUtils.crop(pic_fit, left, top, right,bottom);
				} else if (cell.rotation == 90.0f) {
					// For 90 degrees, the vertical offsets map to source x and the horizontal
					// offsets to source y, measured from the bottom. The flip bits therefore
					// reflect the opposite axes: bit 1 reflects y.
					int left = (int) (cell.offsetRect.top / scale_image);
					int top = (int) (source_height - cell.offsetRect.right / scale_image);
					int right = (int) (cell.offsetRect.bottom / scale_image);
					int bottom = (int) (source_height - cell.offsetRect.left / scale_image);
					if ((cell.flip & 1) == 1) {
						int new_bottom = source_height - top;
						top = source_height - bottom;
						bottom = new_bottom;
					}
					if ((cell.flip & 2) == 2) {
						int new_left = source_width - right;
						right = source_width - left;
						left = new_left;
					}
					cell_image = BitmapUtils.crop(pic_fit, left, top, right, bottom);
				} else if (cell.rotation == 270.0f) {
					// For 270 degrees, the mapping mirrors the 90-degree case: the vertical
					// offsets are measured from the source's right edge.
					int left = (int) (source_width - cell.offsetRect.bottom / scale_image);
					int top = (int) (cell.offsetRect.left / scale_image);
					int right = (int) (source_width - cell.offsetRect.top / scale_image);
					int bottom = (int) (cell.offsetRect.right / scale_image);
					if ((cell.flip & 1) == 1) {
						int new_bottom = source_height - top;
						top = source_height - bottom;
						bottom = new_bottom;
					}
					if ((cell.flip & 2) == 2) {
						int new_left = source_width - right;
						right = source_width - left;
						left = new_left;
					}
					cell_image = BitmapUtils.crop(pic_fit, left, top, right, bottom);
				}
				// The crop is in source pixels; this factor equals scale_image times the export
				// scale, bringing it to export size.
				cell_image = BitmapUtils.scale(cell_image, cell.scale * scale * scale_fit_window / scale_fit, true);
				// Rotation and mirroring come after cropping because the crop was taken in
				// unrotated source space; this makes the result match the on-screen orientation.
				if (cell.rotation > 0.0f) {
					cell_image = BitmapUtils.rotate(cell_image, cell.rotation);
				}
				if ((cell.flip & 1) == 1) {
					cell_image = BitmapUtils.mirror(cell_image, 1);
				}
				if ((cell.flip & 2) == 2) {
					cell_image = BitmapUtils.mirror(cell_image, 2);
				}
				
				DebugLog.traceEnd();
				cell.needsRender = 0;
			} else {
				// cell_width and cell_height are still doubled here. exportImage stretches
				// whatever size is returned into the cell's destination rectangle.
				cell_image = Bitmap.createBitmap((int) (cell_width * scale), (int) (cell_height * scale), Bitmap.Config.ARGB_8888);
				// -16777216 is 0xFF000000, full alpha, with R and G shifted into place and B added
				// below. For R=G=B=128 the colour is 0xFF808080.
				int color = -16777216 + (cell.colorR << 16) + (cell.colorG << 8);
				cell_image.eraseColor(cell.colorB + color);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return cell_image;
	}

	/**
	 * Repeats image from the origin. Counts are rounded up, so the last row and column hang past
	 * the edge and are clipped: a 500 px width with a 120 px image gives 4, and since 480 < 500,
	 * 5. A zero-sized image throws ArithmeticException, which is logged. The method returns true
	 * in every case.
	 */
	private static boolean tileBitmap(Canvas canvas, int width, int height,
			Bitmap image) {
		try {
			int image_width = image.getWidth();
			int image_height = image.getHeight();
			int count_x = width / image_width;
			int count_y = height / image_height;
			if (count_x * image_width < width)
				++count_x;
			if (count_y * image_height < height)
				++count_y;
			for (int i = 0; i < count_x; ++i) {
				for (int j = 0; j < count_y; ++j)
					canvas.drawBitmap(image, i * image_width, j * image_height,
							null);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Reads the whole asset, using available() as its length, and returns gridCols*gridRows*3
	 * bytes starting at offset 48. Returns null if reading fails.
	 */
	private byte[] readAssetBytes(String path, AssetManager asset_manager) {
		byte[] buffer = null;
		try {
			InputStream asset_stream = asset_manager.open(path);
			int length = asset_stream.available();
			byte[] temp = new byte[length];
			asset_stream.read(temp, 0, length);
			asset_stream.close();
			buffer = new byte[gridCols * gridRows * 3];
			DeviceUtil.copyBytes(temp, 48, buffer, gridCols * gridRows * 3);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return buffer;
	}

	/**
	 * Builds the export overlay: the frame rendered at scale, with each cell rectangle scaled by
	 * the same factor and passed to addPuzzleFrameAlpha. This keeps the cell rectangles aligned
	 * with the scaled cells drawn in exportImage.
	 */
	private Bitmap buildCellMask(float scale, AssetManager asset_manager) {
		Bitmap puzzle_image = null;
		try {
			DebugLog.traceEnd();
			puzzle_image = renderFrame(scale, asset_manager);
			int count = cells.size();
			int x[] = new int[count];
			int y[] = new int[count];
			int r[] = new int[count];
			int b[] = new int[count];
			for (int i = 0; i < count; ++i) {
				PuzzleCell cell = (PuzzleCell) cells.get(i);
				x[i] = (int) (cell.x * scale);
				y[i] = (int) (cell.y * scale);
				r[i] = (int) ((cell.x + cell.width) * scale);
				b[i] = (int) ((cell.y + cell.height) * scale);
				String string = "i=" + i + " x=" + x[i] + " y=" + y[i] + " r="
						+ r[i] + " b=" + b[i];
				DebugLog.trace();
			}
			PuzzleBitmapUtils.addPuzzleFrameAlpha(puzzle_image, x, y, r, b);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return puzzle_image;
	}

	/**
	 * Recycles each live piece bitmap, skipping null and already recycled entries, and removes it
	 * from the end toward the start, leaving framePieces empty.
	 */
	private void clearFrames() {
		try {
			for (int i = framePieces.size() - 1; i >= 0; --i) {
				if (framePieces.get(i) != null && !((Bitmap) framePieces.get(i)).isRecycled()) {
					((Bitmap) framePieces.get(i)).recycle();
				}
				framePieces.remove(i);
			}
			framePieces.clear();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Composites every cell at its layout rectangle, then draws canvasBitmap on top. Returns null
	 * when no layout exists yet.
	 */
	private Bitmap renderPuzzle() {
		Bitmap puzzle_image = null;
		try {
			if (canvasBitmap != null) {
				puzzle_image = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(puzzle_image);
				for (int i = 0; i < cellCount; ++i) {
					PuzzleCell cell = (PuzzleCell) cells.get(i);
					// A cell without a current bitmap renders one into cell.bitmap first.
					if (cell.needsRender != 0 || cell.bitmap == null
							|| cell.bitmap.isRecycled()) {
						if (i < PuzzleState.picPaths.size()) {
							setCellImage((String) PuzzleState.picPaths.get(i), i);
						} else if (PuzzleState.picPaths.size() > 0) {
							setCellImage((String) PuzzleState.picPaths.get(PuzzleState.picPaths.size() - 1), i);
						} else {
							setCellImage(null, i);
						}
					}
					Bitmap cell_image = cell.bitmap;
					Rect source = new Rect(0, 0, cell.width, cell.height);
					Rect dest = new Rect(cell.x, cell.y, cell.x + cell.width,
							cell.y + cell.height);
					canvas.drawBitmap(cell_image, source, dest, null);
					// Because cell.bitmap is recycled here, the next call finds it recycled and
					// rebuilds it through setCellImage.
					cell_image.recycle();
				}
				canvas.drawBitmap(canvasBitmap, 0, 0, null);
				needsRedraw = false;
				// With isReady false, later setCellImage calls recompute offsetRect as a centred
				// crop.
				TemplateActivity.isReady = false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return puzzle_image;
	}

	/**
	 * Reloads the cell's stored imagePath and fits it to scaledWidth by height. Returns null for
	 * an index outside 0 to cellCount-1.
	 */
	private Bitmap loadCellImage(int index) {
		Bitmap image = null;
		try {
			if (index >= 0 && index < cellCount) {
				PuzzleCell c = (PuzzleCell) cells.get(index);
				image = BitmapUtils.loadPreviewBitmapFixed(c.imagePath,
						Bitmap.Config.ARGB_8888);
				image = BitmapUtils.fitWindow(image, c.scaledWidth,
						c.height);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return image;
	}

	/**
	 * Returns the index of the first cell in template order whose rectangle holds the point, in
	 * canvas pixels, so the lower index wins where cells overlap. Rect.contains excludes the right
	 * and bottom edges. Returns -1 if no cell holds the point.
	 */
	public final int findCellAt(int x, int y) {
		try {
			for (int i = 0; i < cells.size(); ++i) {
				PuzzleCell cell = (PuzzleCell) cells.get(i);
				Rect rect = new Rect(cell.x, cell.y, cell.x + cell.width,
						cell.y + cell.height);
				if (rect.contains(x, y))
					return i;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return -1;
	}

	public final Bitmap getCellImage(int index) {
		Bitmap image = null;
		try {
			image = loadCellImage(index);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return image;
	}

	/**
	 * Exports at a scale that makes the pixel area about 573440, whatever the canvas size. A
	 * 400x600 canvas has 240000 px, giving a scale of about 1.546 and an output of 618x927, so the
	 * scale can exceed 1. A zero-sized canvas leads to a failed createBitmap, which is logged, and
	 * null is returned.
	 */
	public final Bitmap exportImage(AssetManager asset_manager) {
		Bitmap bitmap_final = null;
		try {
			int export_width = canvasWidth;
			int export_height = canvasHeight;
			float area_limit = 573440.0f;
			float export_scale = (float) Math.sqrt(area_limit / (export_width * export_height));
			Bitmap bitmap_mask = buildCellMask(export_scale, asset_manager);
			
			bitmap_final = Bitmap.createBitmap((int) (export_width * export_scale),
									(int) (export_height * export_scale),
									Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap_final);
			for (int i = 0; i < cellCount; ++i) {
				PuzzleCell cell = (PuzzleCell) cells.get(i);
				Bitmap image;				
				// The same path choice as renderPuzzle: the matching path, else the last one, else
				// a solid colour.
				if (i < PuzzleState.picPaths.size()) {				
					image = renderCellScaled(((String) PuzzleState.picPaths.get(i)), i, export_scale);
				} else {
					if (PuzzleState.picPaths.size() > 0) {			
						image = renderCellScaled(((String) PuzzleState.picPaths.get(PuzzleState.picPaths.size() - 1)), i, export_scale);	    
					} else {
						image = renderCellScaled(null, i, export_scale);
					}
				}
	

				int width = image.getWidth();
				int height = image.getHeight();
				Rect source = new Rect(0, 0, width, height);
				Rect dest = new Rect((int) (cell.x * export_scale), (int) (cell.y * export_scale),
						(int) ((cell.x + cell.width) * export_scale),
						(int) ((cell.y + cell.height) * export_scale));
				// A grey fill under each cell shows through any transparent parts of the cell
				// image.
				Paint paint = new Paint();
				paint.setARGB(255, 128, 128, 128);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(dest, paint);
				canvas.drawBitmap(image, source, dest, null);
				// Each cell bitmap is released before the next is decoded, so at most one cell
				// image is alive alongside the two full-size bitmaps.
				image.recycle();
				System.gc();
				String string = "_______getSavePic2_" + i;
				DebugLog.traceEnd();
			}
			// The frame overlay goes on last so that it covers the cell edges.
			canvas.drawBitmap(bitmap_mask, 0, 0, null);
			bitmap_mask.recycle();
			System.gc();
			DebugLog.traceEnd();
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return bitmap_final;
	}

	/**
	 * Loads a preview of path at up to twice the cell size, capped by the view, and records its
	 * size in scaledWidth and scaledHeight. It then scales by cell.scale/fitScale, applies
	 * rotation and flip, and renders the result into cell.bitmap. A null path yields a
	 * solid-colour bitmap and leaves offsetRect unchanged, because cell_w stays 0.
	 */
	public final Bitmap setCellImage(String path, int index) {
		Bitmap ret_bitmap = null;

		try {
			if (index < 0 || index >= cellCount) {
				return null;
			}
			PuzzleCell cell = (PuzzleCell) cells.get(index);
			int cell_w = 0;
			int cell_h = 0;
			if (path != null) {
				cell.imagePath = path;
				Bitmap image_bmp = BitmapUtils.loadPreviewBitmapFixed(path,
						Bitmap.Config.ARGB_8888);
				int scaled_w = (int) (cell.width * 2.0f);
				int scaled_h = (int) (cell.height * 2.0f);
				float[] sz = new float[3];
				int window_w = 0;
				int window_h = 0;
				// Orientation rule as in renderCellScaled: a landscape working size is fitted
				// against the view with its width and height swapped.
				if (scaled_w <= scaled_h) {
					window_w = viewRect.width();
					window_h = viewRect.height();
				} else {
					window_w = viewRect.height();
					window_h = viewRect.width();
				}
				BitmapUtils.computeFitSize(scaled_w, scaled_h, window_w,
						window_h, sz);
				// Only a smaller fit changes fitScale, for example 450/300 = 1.5. Otherwise
				// fitScale keeps its earlier value, which is 2 right after readTemplateFile.
				if (sz[0] < scaled_w || sz[1] < scaled_h) {
					scaled_w = (int) (sz[0]);
					scaled_h = (int) (sz[1]);
					cell.fitScale = scaled_w / (float) cell.width;
				}
				Bitmap pic_fit = BitmapUtils.fitWindow(image_bmp, scaled_w, scaled_h);
				cell.scaledWidth = pic_fit.getWidth();
				cell.scaledHeight = pic_fit.getHeight();
				Bitmap cell_image = pic_fit;
				// The preview is fitScale times the cell size, so dividing by fitScale returns it
				// to cell size at zoom cell.scale. For example, fitScale 2 and scale 1 give 0.5.
				cell_image = BitmapUtils.scale(cell_image, cell.scale / cell.fitScale, true);
				
				if (cell.rotation > 0.0f)
				{
					cell_image = BitmapUtils.rotate(cell_image, cell.rotation);
				}
				if ((cell.flip & 1) == 1)
					cell_image = BitmapUtils.mirror(cell_image, 1);
				if ((cell.flip & 2) == 2)
					cell_image = BitmapUtils.mirror(cell_image, 2);
				ret_bitmap = cell_image;
				cell_w = ret_bitmap.getWidth();
				cell_h = ret_bitmap.getHeight();
				cell.needsRender = 0;
			} else {
				ret_bitmap = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888);
				ret_bitmap.eraseColor(-16777216 + (cell.colorR << 16)
						+ (cell.colorG << 8) + cell.colorB);
			}
			
			// Centres a crop with the cell's aspect ratio in the image. A 300x300 image in a
			// 300x200 cell gives s = 1 and a rectangle from (0, 50) to (300, 250).
			if (!TemplateActivity.isReady && cell_w > 0 && cell_h > 0) 
			{
				Rect offsetRect = new Rect();
				PuzzleRenderer.fitRectInto(cell_w, cell_h, cell.width, cell.height, offsetRect);
				((PuzzleCell) (cells.get(index))).offsetRect = offsetRect;
			}
			
			// The old cell bitmap is recycled before it is replaced.
			BitmapUtils.recycleBitmap(cell.bitmap);
			cell.bitmap = renderCell(index, ret_bitmap);
			needsRedraw = true;
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return ret_bitmap;
	}

	/**
	 * Recycles canvasBitmap and every cell bitmap, then empties cells. framePieces and cellCount
	 * are left as they are.
	 */
	public final void release() {
		try {
			if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			for (int i = cells.size() - 1; i >= 0; i--) {
				if (((PuzzleCell) cells.get(i)).bitmap != null
						&& !((PuzzleCell) cells.get(i)).bitmap.isRecycled()) {
					((PuzzleCell) cells.get(i)).bitmap.recycle();
				}
				cells.remove(i);
			}
			cells.clear();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Only records the transform; nothing is drawn. offsetRect is the cell rectangle shifted back
	 * by the offset. With cell.x 100, width 200 and offset_x 40, it runs from 60 to 260.
	 * getCellCropRect recovers the offset from it.
	 */
	public final boolean setCellTransform(int index, int offset_x,int offset_y, float cell_scale, float angle, int flip) {
		if (index >= 0 && index < cellCount) {
			try {
				PuzzleCell cell = (PuzzleCell) cells.get(index);
				cell.offsetRect.left = cell.x - offset_x;
				cell.offsetRect.right = cell.x - offset_x + cell.width;
				cell.offsetRect.top = cell.y - offset_y;
				cell.offsetRect.bottom = cell.y - offset_y + cell.height;
				cell.scale = cell_scale;
				cell.rotation = angle;
				cell.flip = flip;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Draws the image's top-left cell-sized region straight into canvasBitmap at the cell's
	 * position, recycles the image (so it is consumed), and records the same transform as
	 * setCellTransform. canvasBitmap must exist and be mutable; both layoutPuzzle and applyPuzzle
	 * create mutable bitmaps.
	 */
	public final boolean drawCellImage(int index, Bitmap image, int offset_x,
			int offset_y, float cell_scale, float angle, int flip) {
		if (index >= 0 && index < cellCount) {
			try {
				PuzzleCell cell = (PuzzleCell) cells.get(index);
				Canvas canvas = new Canvas(canvasBitmap);
				Rect source = new Rect(0, 0, cell.width, cell.height);
				Rect dest = new Rect(cell.x, cell.y, cell.x + cell.width,
						cell.y + cell.height);
				canvas.drawBitmap(image, source, dest, null);
				image.recycle();
				cell.needsRender = 0;
				cell.offsetRect.left = cell.x - offset_x;
				cell.offsetRect.right = cell.x - offset_x + cell.width;
				cell.offsetRect.top = cell.y - offset_y;
				cell.offsetRect.bottom = cell.y - offset_y + cell.height;
				cell.scale = cell_scale;
				cell.rotation = angle;
				cell.flip = flip;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A zero width or height is rejected and the previous rectangle is kept.
	 */
	public final boolean setViewRect(Rect rect) {
		if (rect.width() == 0 || rect.height() == 0)
			return false;
		viewRect.set(rect);
		return true;
	}

	/**
	 * Clears the old pieces first, so a bad file leaves none. Returns false only when the 4-byte
	 * tag at offset 12 does not match; read failures are logged and still return true.
	 */
	public final boolean readFrameFile(String strFilePath, AssetManager asset_manager, boolean isLocal) {
		try {
			String str = "___________ReadFrameFile strFilePath=" + strFilePath;
			DebugLog.markBegin();
			clearFrames();
			InputStream asset_stream;
			if (isLocal)
				asset_stream = new FileInputStream(strFilePath);
			else
				asset_stream = asset_manager.open(strFilePath);

			int length = asset_stream.available();
			byte[] temp = new byte[length];
			asset_stream.read(temp, 0, length);
			asset_stream.close();
			// file tag at offset 12
			byte[] temp1 = new byte[4];
			DeviceUtil.copyBytes(temp, 12, temp1, 4);
			String tag = new String(temp1);
			if (!tag.equalsIgnoreCase("PTBJ")) {
				DebugLog.markBegin();
				return false;
			}
			// This is a signed byte, so a stored value above 127 becomes negative and the piece
			// loop does not run.
			pieceCount = temp[44];
			borderX = DeviceUtil.readIntLittleEndian(temp, 45) * 2;
			borderY = DeviceUtil.readIntLittleEndian(temp, 49) * 2;
			// frame pieces start at offset 66: width, height, then ARGB pixel data
			int index = 66;
			for (int j2 = 0; j2 < pieceCount; ++j2) {
				// Each piece is 8 header bytes followed by width*height*4 pixel bytes. A 10x20
				// piece at offset 66 ends at 874, where the next piece starts.
				int piece_width = DeviceUtil.readIntLittleEndian(temp, index);
				index += 4;
				int piece_height = DeviceUtil.readIntLittleEndian(temp, index);
				index += 4;
				byte[] buf = new byte[piece_width * piece_height * 4];
				DeviceUtil.copyBytes(temp, index, buf, piece_width * piece_height * 4);
				index += piece_width * piece_height * 4;
				Bitmap piece_image = PuzzleBitmapUtils.argbBytesToBitmap(buf, piece_width, piece_height);
				framePieces.add(piece_image);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Always opens strFilePath through the asset manager; isLocal only decides whether the cell
	 * list is rebuilt from the file. Without it, cellCount is updated but the existing cells are
	 * kept, so the two must agree. Returns false for empty data or a wrong 5-byte tag at offset
	 * 12.
	 */
	public final boolean readTemplateFile(String strFilePath, AssetManager asset_manager, boolean isTest, boolean isLocal) {
		if (isLocal) {
			try
			{
				for (int i = cells.size() - 1; i >= 0; --i)
					cells.remove(i);
				cells.clear();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
		try
		{
			templatePath = strFilePath;
			InputStream asset_stream = asset_manager.open(strFilePath);
			int length = asset_stream.available();
			byte[] temp = new byte[length];
			asset_stream.read(temp, 0, length);
			asset_stream.close();
			if (temp.length <= 0)
				return false;
			// file tag at offset 12
			byte[] temp1 = new byte[5];
			DeviceUtil.copyBytes(temp, 12, temp1, 5);
			String tag = new String(temp1);
			if (!tag.equalsIgnoreCase("MTPTM")) {
				DebugLog.markBegin();
				return false;
			}
			cellCount = DeviceUtil.readIntLittleEndian(temp, 36);
			imageWidth = DeviceUtil.readIntLittleEndian(temp, 40);
			imageHeight = DeviceUtil.readIntLittleEndian(temp, 44);
			String str2 = "ReadFormatFile m_nPuzzleCount=" + cellCount
					+ " m_nImageWidth=" + imageWidth + " m_nImageHeight="
					+ imageHeight;
			DebugLog.trace();
			if (isLocal)
			{
				cells.clear();
				// cell rectangles start at offset 56: x, y, width, height
				int index = 56;
				for(int i=0;i<cellCount;i++)
				{
					PuzzleCell cell = new PuzzleCell();
					// Each cell takes 16 bytes, so cell 2 starts at 56 + 32 = 88.
					cell.x = DeviceUtil.readIntLittleEndian(temp, index);
					index += 4;
					cell.y = DeviceUtil.readIntLittleEndian(temp, index);
					index += 4;
					cell.width = DeviceUtil.readIntLittleEndian(temp, index);
					index += 4;
					cell.height = DeviceUtil.readIntLittleEndian(temp, index);
					index += 4;
					String string = "___i=" + i + " x=" + cell.x + " y="
							+ cell.y + " w="+ cell.width + " h=" + cell.height;
					DebugLog.trace();
					// A new cell starts with no transform and needs rendering; fitScale 2 matches
					// the doubled preview size in setCellImage.
					cell.rotation = 0.0f;
					cell.scale = 1.0f;
					cell.flip = 0;
					cell.needsRender = 1;
					cell.fitScale = 2.0f;
					cells.add(cell);
				}
			}
			// Loads images right away, reusing the last path for extra cells. With no paths at
			// all, cells are left without a bitmap until renderPuzzle.
			if (isTest) {
				for (int i = 0; i < cellCount; ++i) {
					if (i < PuzzleState.picPaths.size())
						setCellImage((String) PuzzleState.picPaths.get(i), i);
					else if (PuzzleState.picPaths.size() > 0) {
						setCellImage((String) PuzzleState.picPaths.get(PuzzleState.picPaths.size() - 1), i);
					} 
				}
			
			}
		}		
		catch (Exception e) 
		{
			DebugLog.logException(e);
		}

		return true;
	}

	/**
	 * A null path is rejected and the previous one kept. The new background appears at the next
	 * layoutPuzzle or export.
	 */
	public final boolean setImagePath(String path, boolean isLocal) {
		if (path == null)
			return false;
		try {
			imagePath = path;
			imageIsFile = isLocal;
			needsRedraw = true;
			return true;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return false;
	}

	/**
	 * Returns false only for a zero or negative size, or an image narrower or shorter than twice
	 * the border; any later failure is logged and true is still returned. With force_relayout, the
	 * cells are changed in place from template units to canvas pixels. Passing true again without
	 * rereading the template would scale and shift them a second time.
	 */
	public final boolean layoutPuzzle(boolean force_relayout, AssetManager asset_manager) {
		try {
			int seem_count = 0;
			if (imageWidth <= 0 || imageHeight <= 0)
				return false;
			if (imageWidth < 2 * borderX || imageHeight < 2 * borderY)
				return false;
			if(pieceCount == 8)
			{
				// pad the image so the edge pieces tile without a remainder
				int piece_width = ((Bitmap) framePieces.get(4)).getWidth();
				int piece_height = ((Bitmap) framePieces.get(6)).getHeight();
				extraWidth = 0;
				seem_count = 0;
				// Pads the space between the borders up to a whole number of edge tiles. With
				// imageWidth 600, borderX 20 and a 50 px tile, (600-40)%50 = 10, so 40 is added.
				int k6 = (imageWidth - 2 * borderX) % piece_width;
				if (k6 != 0)
					seem_count = piece_width - k6;
				extraWidth += seem_count;
				extraHeight = 0;
				seem_count = 0;
				k6 = (imageHeight - 2 * borderY) % piece_height;
				if (k6 != 0)
					seem_count = piece_height - k6;
				extraHeight += seem_count;
				// With a 60 px corner and borderX 20, 40 is added on each side.
				marginX = ((Bitmap) framePieces.get(0)).getWidth() - borderX ;
				marginY = ((Bitmap) framePieces.get(0)).getHeight() - borderY;
			}else{
				extraHeight = extraWidth = (int) (0 * unitScale);
				marginX = marginY = (int) (0 * unitScale);
			}
			
			int content_width = imageWidth + extraWidth;
			int content_height = imageHeight + extraHeight;

			int full_width = content_width + marginX * 2;
			int full_height = content_height + marginY * 2;

			int image_width = imageWidth;
			int image_height = imageHeight;

			if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			double scale_width = (double) viewRect.width() / full_width;
			double scale_height = (double) viewRect.height() / full_height;
			
			// Uses the smaller of the two ratios so the whole layout fits the view. A 500x800
			// layout in a 1000x1200 view gives min(2.0, 1.5) = 1.5 and a 750x1200 canvas.
			double fit_scale = (scale_width > scale_height) ? scale_height : scale_width;
			canvasWidth = (int) (full_width * fit_scale);
			canvasHeight = (int) (full_height * fit_scale);
			scaleFactor = (float) fit_scale;
			layoutWidth = full_width;
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

			if (force_relayout) {
				// Cells are stretched by the padding ratio, shifted by the margin, then scaled.
				// With imageWidth 600 and extraWidth 40, a cell at x 300 becomes 320, then 360
				// after a 40 margin, then 540 at scale 1.5.
				float scale_x = 1.0f * content_width / image_width;
				float scale_y = 1.0f * content_height / image_height;
				for (int i = 0; i < cells.size(); ++i) {
					PuzzleCell cell = (PuzzleCell) cells.get(i);
					cell.x = (int) (cell.x * scale_x);
					cell.y = (int) (cell.y * scale_y);
					cell.width = (int) (cell.width * scale_x);
					cell.height = (int) (cell.height * scale_y);
					cell.x += marginX;
					cell.y += marginY;
					cell.x = (int) (cell.x * scaleFactor);
					cell.y = (int) (cell.y * scaleFactor);
					cell.width = (int) (cell.width * scaleFactor);
					cell.height = (int) (cell.height * scaleFactor);
					cell.scaledWidth = (int) (cell.scaledWidth * scaleFactor);
					cell.scaledHeight = (int) (cell.scaledHeight * scaleFactor);
				}
			}

			needsRedraw = true;

			float scale = scaleFactor;
			
			try {
				if (canvasBitmap != null) {
					Canvas canvas = new Canvas(canvasBitmap);
					canvas.drawColor(-1);
					int width = canvasBitmap.getWidth();
					int height = canvasBitmap.getHeight();
					Paint paint = null;
					// The same frame drawing as renderFrame, but directly onto canvasBitmap at
					// scaleFactor.
					if(pieceCount == 8)
					{
						int frame_piece_width;
						int frame_piece_height;
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(0);// 0
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							frame_piece_width = frame_piece.getWidth();
							frame_piece_height = frame_piece.getHeight();
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(4);// 4
							float piece_width = frame_piece.getWidth() * scale;
							float piece_height = frame_piece.getHeight();
							if (scale < 1.0f) {
								frame_piece = BitmapUtils
										.scaleCeil(frame_piece, scale);
							}
							float count = (width - 2 * frame_piece_width) / piece_width;
							float dest_x = frame_piece_width;
							for (int i = 0; i < count; ++i) {
								canvas.drawBitmap(frame_piece, dest_x, 0, paint);
								dest_x += piece_width;
							}
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(5);// 5
							float piece_width = frame_piece.getWidth() * scale;
							float piece_height = (int)(0.99f + frame_piece.getHeight()
									* scale);
							if (scale < 1.0f) {
								frame_piece = BitmapUtils
										.scaleCeil(frame_piece, scale);
							}
							float count = (width - 2 * frame_piece_width) / piece_width;
							float dest_x = frame_piece_width;
							for (int i = 0; i < count; ++i) {
								canvas.drawBitmap(frame_piece, dest_x, height
										- piece_height, paint);
								dest_x += piece_width;
							}
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(6);// 6
							float piece_width = frame_piece.getWidth();
							float piece_height = frame_piece.getHeight()
									* scale;
							if (scale < 1.0f) {
								frame_piece = BitmapUtils
										.scaleCeil(frame_piece, scale);
							}
							{
								float count = (height - 2 * frame_piece_height) / piece_height;
								float dest_y = frame_piece_height;
								for (int i = 0; i < count; ++i) {
									canvas.drawBitmap(frame_piece, 0, dest_y, paint);
									dest_y += piece_height;
								}
							}
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						} 
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(7);// 7
							float piece_width = (int)(0.99f + frame_piece.getWidth() * scale);
							float piece_height = frame_piece.getHeight() * scale;
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							float count = (height - 2 * frame_piece_height) / piece_height;
							float dest_y = frame_piece_height;
							for (int i = 0; i < count; ++i) {
								canvas.drawBitmap(frame_piece, width - piece_width,
										dest_y, paint);
								dest_y += piece_height;
							}
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(0);// 0
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							canvas.drawBitmap(frame_piece, 0, 0, paint);
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(2);// 2
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							canvas.drawBitmap(frame_piece, width - frame_piece.getWidth(),
									0, paint);
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(3);// 3
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							canvas.drawBitmap(frame_piece, width - frame_piece.getWidth(),
									height - frame_piece.getHeight(), paint);
							if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
						{
							Bitmap frame_piece = (Bitmap) framePieces.get(1);// 1
							if (scale < 1.0f) {
								frame_piece = BitmapUtils.scaleCeil(frame_piece, scale);
							}
							canvas.drawBitmap(frame_piece, 0,
									height - frame_piece.getHeight(), paint);
								if (scale < 1.0f) {
								BitmapUtils.recycleBitmap(frame_piece);
							}
						}
					}
					if (imagePath != null){
						Bitmap backPicture = (imageIsFile ? BitmapFactory.decodeFile(imagePath) : BitmapUtils.loadAssetBitmap(imagePath, asset_manager));
						Bitmap backPictureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						Canvas tempCanvas = new Canvas(backPictureBitmap);
						
						// The background is scaled by scaleFactor, the same factor as the frame
						// pieces, before tiling.
						backPicture = BitmapUtils.scale(backPicture, scale, true);
						
						tileBitmap(tempCanvas, width, height, backPicture);
						BitmapUtils.recycleBitmap(backPicture);
						
						PuzzleBitmapUtils.addPuzzleFrame(canvasBitmap, backPictureBitmap);
					}			
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			} 
			
			if (frameDirty || fileDirty)
				readAssetBytes(templatePath, asset_manager);
			// Cell rectangles, now in canvas pixels, are passed to addPuzzleFrameAlpha only after
			// the frame and background are finished.
			int count = cells.size();
			int x[] = new int[count];
			int y[] = new int[count];
			int r[] = new int[count];
			int b[] = new int[count];
			for (int i = 0; i < count; ++i) {
				PuzzleCell cell = (PuzzleCell) cells.get(i);
				x[i] = cell.x;
				y[i] = cell.y;
				r[i] = cell.x + cell.width;
				b[i] = cell.y + cell.height;
			}
			PuzzleBitmapUtils.addPuzzleFrameAlpha(canvasBitmap, x, y, r, b);
			needsRedraw = true;
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return true;
	}

	/**
	 * No exception handling here: an index outside the Vector throws. The value is 2 unless
	 * setCellImage shrank the preview.
	 */
	public final float getCellScale(int i) {
		PuzzleCell c = (PuzzleCell) cells.get(i);
		return c.fitScale;
	}

	/**
	 * Renders the composite and fits it to the view. It then records its size and centring offset,
	 * and replaces canvasBitmap with a mutable copy. From then on, canvasBitmap holds the cell
	 * images as well. For example, a 1080x1350 result in a 1080x1920 view gets a y offset of 285.
	 */
	public final Bitmap applyPuzzle() {
		Bitmap image = null;
		try {
			needsRedraw = true;
			image = renderPuzzle();
			if (image != null) {
				int width = image.getWidth();
				image = BitmapUtils.scaleToFit(image, viewRect.width(), viewRect.height(), true);
				canvasWidth = image.getWidth();
				canvasHeight = image.getHeight();
				viewOffset.x = (viewRect.width() - canvasWidth) / 2;
				viewOffset.y = (viewRect.height() - canvasHeight) / 2;
				BitmapUtils.recycleBitmap(canvasBitmap);
				canvasBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return image;
	}

	/**
	 * Cell rectangle in canvas pixels; null for an index outside the Vector.
	 */
	public final Rect getCellBounds(int index) {
		Rect rt = null;
		try {
			PuzzleCell c = (PuzzleCell) cells.get(index);
			rt = new Rect(c.x, 
						  c.y, 
						  c.x + c.width,
						  c.y + c.height);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return rt;
	}

	/**
	 * Inverts setCellTransform: cell.x minus offsetRect.left gives back offset_x (40 in that
	 * example). The rectangle has offsetRect's size.
	 */
	public final Rect getCellCropRect(int index) {
		Rect rt = null;
		try {
			PuzzleCell c = (PuzzleCell) cells.get(index);
			int x = c.x - c.offsetRect.left;
			int y = c.y - c.offsetRect.top;
			rt = new Rect(x, y, x + c.offsetRect.width(), y + c.offsetRect.height());
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return rt;
	}
}
