package com.renvozo.kankan.pintu;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One cell of a template, as PuzzleRenderer keeps it: its rectangle (template units until
 * layoutPuzzle maps it to canvas pixels), the picture shown in it and the user's transform.
 */
final class PuzzleCell {
	public int x;
	public int y;
	public int width;
	public int height;
	// size of the fitted picture
	public int scaledWidth;
	public int scaledHeight;
	// solid colour shown while the cell has no picture
	public int colorR;
	public int colorG;
	public int colorB;
	// bit 1 horizontal flip, bit 2 vertical flip
	public int flip;
	// 1 until the cell bitmap has been built
	public int needsRender = 1;
	/**
	 * The user's transform starts at identity: scale 1 and rotation 0.
	 */
	public float scale = 1.0f;
	public float rotation;
	public float fitScale = 2.0f;
	public String imagePath;
	// the visible part of the picture; setCellTransform writes into it, so it starts non-null
	public Rect offsetRect = new Rect();
	public Bitmap bitmap;
}
