/*
 * Wraps a PuzzleRenderer for the grid-style puzzle, keeping the frame area and the last style
 * path. After each template read or layout, it recentres the renderer's canvas inside the frame.
 * setSize should run first, since the offsets are computed from frameWidth and frameHeight; e.g.
 * frame 480 and canvas 400 give offsetX 40, and a wider canvas gives a negative offset.
 */
package com.renvozo.kankan.pintu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvozo.kankan.mtxx.DebugLog;

public final class PuzzleFrame {
	private final int maxArea = 573440;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private String stylePath = null;
	public PuzzleRenderer frame = null;
	public Bitmap bitmap;
	public int offsetX;
	public int offsetY;

	public PuzzleFrame() {
		frame = new PuzzleRenderer();
	}

	public final void setSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		offsetX = 0;
		offsetY = 0;
		frame.setViewRect(new Rect(offsetX, offsetY, offsetX + frameWidth,
				offsetY + frameHeight));
	}

	public final boolean loadFrameAt(String pszPath, int index) {
		frame.setCellImage(pszPath, index);
		return true;
	}

	/**
	 * Reads the template unflipped with borders on, then lays it out with the area limit.
	 */
	public final boolean loadStyleFromAssets(String pszPath,
			AssetManager assetManager) {
		stylePath = pszPath;
		this.loadFrameAndCenter(stylePath, assetManager, false, true);
		this.reloadFrameAndCenter(true, assetManager);
		return true;
	}

	public final boolean loadFrameFromAssets(String pszPath,
			AssetManager paramAssetManager, boolean flipped) {
		frame.readFrameFile(pszPath, paramAssetManager, flipped);
		return true;
	}

	public final boolean loadFrameAndCenter(String pszPath,
			AssetManager paramAssetManager, boolean flipped, boolean borderon) {
		stylePath = pszPath;
		frame.readTemplateFile(pszPath, paramAssetManager, flipped, borderon);
		offsetX = (frameWidth - frame.canvasWidth) / 2;
		offsetY = (frameHeight - frame.canvasHeight) / 2;
		return true;
	}

	/**
	 * Re-reads the stored template if one exists, sets the image path and its flip flag, reads the
	 * frame file, then lays out and recentres. The order matters: the layout runs last, on the
	 * newly set frame and image.
	 */
	public final boolean changeFrame(String strFramePath,
			String strImagePathArray, AssetManager assetManager, boolean flipped) {
		String s = "changeFrame0 mStrStylePath" + stylePath;
		DebugLog.trace();

		if (stylePath != null) {
			this.loadFrameAndCenter(this.stylePath, assetManager, false, true);
		}
		this.loadFrameWithFlag(strImagePathArray, flipped);
		this.loadFrameFromAssets(strFramePath, assetManager, flipped);
		this.reloadFrameAndCenter(true, assetManager);
		DebugLog.trace();
		return true;
	}

	public final boolean loadFrameWithFlag(String imagePath, boolean readflipped) {
		frame.setImagePath(imagePath, readflipped);
		return true;
	}

	/**
	 * Offsets are recomputed because the layout can change the canvas size.
	 */
	public final boolean reloadFrameAndCenter(boolean withLimitArea,
			AssetManager assetManager) {
		frame.layoutPuzzle(withLimitArea, assetManager);
		offsetX = (frameWidth - frame.canvasWidth) / 2;
		offsetY = (frameHeight - frame.canvasHeight) / 2;
		return true;
	}

	public final Bitmap copyFrameBitmap() {
		return frame.canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public final Rect getRectAt(int index) {
		return frame.getCellBounds(index);
	}

	public final Rect getInnerRect(int index) {
		return frame.getCellCropRect(index);
	}

	public final float getScaleAt(int index) {
		return frame.getCellScale(index);
	}

	public final Bitmap getFrameBitmap() {
		DebugLog.trace();
		return frame.applyPuzzle();
	}

	public final boolean release() {
		try {
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap.recycle();
				bitmap = null;
			}
			frame.release();
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
		return true;
	}

}
