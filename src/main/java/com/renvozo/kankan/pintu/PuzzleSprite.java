/*
 * Holds one image tile of a puzzle layout: it loads an image from a path, fits it into a box,
 * builds an enlarged copy wrapped in an eight-piece shadow frame, and cuts the on-screen sprite
 * from that copy by scale and rotation. setImage drives loading through loadImageDouble and
 * addFrame, then builds the first sprite. resizeAndRotate and resizeDouble later rebuild
 * spriteBitmap from doubleBitmap, draw paints it at posX/posY, and hitTest checks whether a touch
 * point falls inside the rotated rectangle. The public fields are state shared by all these
 * methods: scale and angle must be set before setImage, and the saved* fields are the base that
 * gesture deltas are applied to.
 */
package com.renvozo.kankan.pintu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.image.PuzzleBitmapUtils;

@SuppressWarnings("unused")
public final class PuzzleSprite {

	/**
	 * Stored by setImage and read again by loadImageDoubleSave to reload the same file.
	 */
	public String imagePath;
	/**
	 * Cleared only when setImage gets through sprite creation without an exception.
	 */
	public boolean isEmpty = true;

	/**
	 * First fitting box: loadImageDouble fits the decoded image into it, and the result becomes
	 * srcWidth/srcHeight, the size that scale 1 refers to.
	 */
	public int maxWidth; // 图片的最大宽度
	public int maxHeight;// 图片的最大高度

	public Bitmap spriteBitmap;
	public float angle;
	public float savedAngle;
	/**
	 * scale is relative to the fitted source size; savedScale is the base that resizeAndRotate
	 * multiplies by each gesture factor.
	 */
	public float scale; public float savedScale;
	/**
	 * Set by loadImageDoubleSave to the fitted enlarged width divided by srcWidth.
	 */
	public float saveRatio;

	// 能拖拽的最大高度
	public int limitHeight;
	// 能拖拽的最大宽度
	public int limitWidth;
	/**
	 * After loadImageDouble these hold the fitted size; after setImage they hold the scaled,
	 * unrotated sprite size.
	 */
	public int srcWidth;
	public int srcHeight;
	/**
	 * Top-left corner of spriteBitmap on the canvas, which is also the corner of the rotated
	 * bounding box.
	 */
	public int posX;
	public int posY;
	/**
	 * Read only by hitTest, where each flag swaps the x coordinates of the corner pairs.
	 */
	public boolean flipH, flipV;

	/**
	 * savedX/savedY snapshot the position together with savedScale and savedAngle.
	 */
	public int savedX;

	public int savedY;

	/**
	 * Subtracted from each side of the doubled size, so the enlarged copy starts 30 px smaller
	 * than twice the fitted size before it is fitted to the limit box.
	 */
	public final int defaultPadding = 15;

	/** spriteBitmap的双图 */
	public Bitmap doubleBitmap;
	/**
	 * Width of the enlarged bitmap (before framing) divided by srcWidth; sprites are made by
	 * scaling doubleBitmap by scale/doubleScale, so scale equal to doubleScale gives doubleBitmap
	 * at full size.
	 */
	public float doubleScale;
	/**
	 * Target scale that resizeDouble toggles to; stays 2 unless the limit box shrank the enlarged
	 * copy.
	 */
	public float doubleClickScale;

	public Matrix scaleMatrix = new Matrix();
	public Matrix rotateMatrix = new Matrix();

	/** 为整块拼图添加边框 */
	private static Bitmap addFrame(Bitmap btBase, Bitmap[] bmpShadow) {

		// Stays null when bmpShadow does not hold exactly eight pieces or when an exception is
		// caught, and callers then receive null.
		Bitmap bm = null;
		try {
			// 日志内容只被拼接，不会输出
			String log = "_______addFrame bmpShadow.length="
					+ bmpShadow.length;
			DebugLog.trace();
			log = "_______addFrame  MyData.nDensity="
					+ ShareState.scaleFactor;
			DebugLog.trace();
			
			for (int i = 0; i < 8; i++) {
				if (bmpShadow[i] == null) {
					log = "_____bmpShadow null i =" + i;
					DebugLog.trace();
				}
			}
			
			// Piece indexes, as the draw calls below use them: 0 top-left, 1 top edge, 2
			// top-right, 3 left edge, 4 right edge, 5 bottom-left, 6 bottom edge, 7 bottom-right.
			if (bmpShadow != null && bmpShadow.length == 8) { // 增加边框效果
				Bitmap bmpShadows[] = new Bitmap[8];

				boolean bScale = false;
				float scaleShadow = 1;
				// The pieces are sized for a scale factor of 1.5; for example, a factor of 3 gives
				// scaleShadow 2.
				if (ShareState.scaleFactor != 1.5f) {
					bScale = true;
					scaleShadow = ShareState.scaleFactor / 1.5f;
				}
				log = "addFrame w=" + btBase.getWidth() + " h="
						+ btBase.getHeight();
				DebugLog.trace();

				// Narrow bases shrink the frame further in proportion: a width of 160 halves
				// scaleShadow.
				if (btBase.getWidth() < 320) {
					scaleShadow = scaleShadow * (float) btBase.getWidth()
							/ 320.0f;
					bScale = true;
				}

				log = "addFrame scaleShadow=" + scaleShadow;
				DebugLog.trace();

				if (bScale == false) { // 不缩放,直接使用
					for (int i = 0; i < 8; i++) {
						bmpShadows[i] = bmpShadow[i];
					}

				} else { // 缩放
					// Enforces a minimum corner height of 6*scaleFactor/1.5 px. For example, at
					// factor 1.5 with a 10 px corner and scaleShadow 0.4, 4 < 6, so angleScale
					// becomes 0.6. All eight pieces use angleScale.
					float angleScale = scaleShadow;
					if (bmpShadow[0].getHeight() * scaleShadow < 6
							* ShareState.scaleFactor / 1.5f) {
						angleScale = 6 * ShareState.scaleFactor / 1.5f
								/ bmpShadow[0].getHeight();
					}
					for (int i = 0; i < 8; i++) {
						bmpShadows[i] = BitmapUtils.scale(bmpShadow[i],
								angleScale, false);
					}
				}

				// Frame thickness comes from the top-left corner. A 300x200 base with a 12x12
				// corner gives a 324x224 result.
				int TF = bmpShadows[0].getWidth(); // 边框宽度
				int BF = bmpShadows[0].getHeight(); // 边框高度

				int w = btBase.getWidth();
				int h = btBase.getHeight();

				bm = Bitmap
						.createBitmap((w + TF * 2), (h + BF * 2), Bitmap.Config.ARGB_8888);
				if (bm == null) {
					DebugLog.trace();
				}
				Canvas cv = new Canvas(bm);

				// 绘制底图
				cv.drawBitmap(btBase, TF, BF, null);
				// The input bitmap is recycled here, so callers must switch to the returned bitmap
				// and never reuse the one they passed in.
				btBase.recycle();

				DebugLog.trace();
				// 上下两边
				int boxWidth = bmpShadows[0].getWidth();
				int boxWidth2 = bmpShadows[1].getWidth();
				// Edge tiles repeat from the corner width across the base; the last tile can spill
				// into the corner area, which the corner pieces drawn afterwards cover.
				for (int i = boxWidth; i < boxWidth + w; i += boxWidth2) {
					cv.drawBitmap(bmpShadows[1], i, 0, null);// 上框
					cv.drawBitmap(bmpShadows[6], i, BF + h, null);// 下框
				}

				// 左右两边
				int boxHeight = bmpShadows[0].getHeight();
				int boxHeight2 = bmpShadows[3].getHeight();
				for (int i = boxHeight; i < boxHeight + h; i += boxHeight2) {
					cv.drawBitmap(bmpShadows[3], 0, i, null); // 左框
					cv.drawBitmap(bmpShadows[4], TF + w, i, null);// 右框
				}

				DebugLog.trace();
				cv.drawBitmap(bmpShadows[0], 0, 0, null); // 左上角
				cv.drawBitmap(bmpShadows[2], TF + w, 0, null); // 右上角
				cv.drawBitmap(bmpShadows[5], 0, BF + h, null); // 左下角
				cv.drawBitmap(bmpShadows[7], TF + w, BF + h, null); // 右下角

				DebugLog.trace();

				// Only the scaled copies are recycled; in the unscaled case the caller's own
				// pieces were drawn and stay intact.
				if (bScale == true) // 缩放后需要回收内存
				{
					for (int i = 0; i < 8; i++) {
						bmpShadows[i].recycle();
						bmpShadows[i] = null;
					}
				}
				System.gc();
			}

			if (bm == null) {
				DebugLog.trace();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		if (bm == null) {
			DebugLog.trace();
		}
		return bm;
	}

	/**********************************************************************************************************
	 * 判断被圈选为一条直线的其中一边是否存在点P(x,y) 如果点在一直线上，又用于排除点[在直线的右边]的区域，则直接返回false
	 * 其他情况都返回true
	 **********************************************************************************************************/
	private static boolean crossesLine(int x1, int y1, int x2, int y2, int x,
			int y, boolean bRight/* arg表示 点[在直线的右边]的情况 */) {

		// Returns true when the point lies above the line through (x1,y1)-(x2,y2) in screen
		// coordinates, meaning the line's y at x is greater than y. For a vertical line, bRight
		// picks the side instead: true means x <= x1, false means x > x1.
		boolean bResult = false;
		try {
			String log = "x1=" + x1 + "x2=" + x2;
			DebugLog.trace();
			if (x1 == x2) {
				if (bRight == true) {
					if (x <= x1) {
						bResult = true;
					}
				} else {
					if (x > x1) {
						bResult = true;
					}
				}

			} else if (x1 != x2) {
				// Integer interpolation of the line's y at x. For (0,0)-(10,10) and x=5: n = 0 -
				// (-5*-10)/(-10) = 5, so the point (5,3) gives true. The product is computed
				// before the division truncates.
				int n = y1 - ((x1 - x) * (y1 - y2) / (x1 - x2));
				log = "n=" + n;
				DebugLog.trace();
				if (n > y)
					bResult = true;
			}

		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return bResult;
	}

	/**
	 * 以双重缩放的方式导入图片并保存 适用于导入图片和撤销缩放时重新设置图片
	 */
	public final Bitmap loadImageDoubleSave(Bitmap[] bmpShadow, float scale) {
		Bitmap bitmap = null;
		try {
			// Reloads from imagePath, so setImage must already have stored a path.
			bitmap = BitmapUtils.loadPreviewBitmapFixed(imagePath, Bitmap.Config.ARGB_8888);
			saveRatio = 2f;
			String log = "___loadImageDoubleSave scale="
					+ scale;
			DebugLog.trace();
			float[] fltSize = new float[3];
			BitmapUtils.computeFitSize(bitmap.getWidth(), bitmap.getHeight(),
					maxWidth, maxHeight, fltSize);
			srcWidth = (int)fltSize[0];
			srcHeight = (int)fltSize[1];
			log = "loadImageDoubleSave mSrcW=" + srcWidth
					+ " mSrcH=" + srcHeight + " mAngle=" + angle;
			DebugLog.trace();

			log = "mSrcW" + srcWidth + " mSrcH="
					+ srcHeight;
			DebugLog.trace();

			// Repeats loadImageDouble's second fit, but stores the ratio in saveRatio and leaves
			// doubleScale, doubleBitmap and spriteBitmap untouched; the framed bitmap is only
			// returned.
			BitmapUtils.computeFitSize(srcWidth * 2 - defaultPadding * 2,
					srcHeight * 2 - defaultPadding * 2, limitWidth, limitHeight,
					fltSize);

			saveRatio = fltSize[0] / srcWidth;
			bitmap = BitmapUtils.scaleToFit(bitmap, (int)fltSize[0],
					(int)fltSize[1], true);
			bitmap = addFrame(bitmap, bmpShadow);

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return bitmap;
	}

	public final void draw(Canvas canvas) {
		try {
			String log = "________SpriteFreedom paint path=" + imagePath;
			DebugLog.trace();
		// Nothing is drawn when there is no sprite or it was freed, for example by recycle2.
		if (spriteBitmap == null || spriteBitmap.isRecycled()) {
			return;
		}
		// Filtering and dithering smooth the edges of the scaled and rotated sprite.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(spriteBitmap, posX, posY, paint);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public final boolean recycle2() {
		// Frees only spriteBitmap; doubleBitmap is kept so the resize methods can rebuild the
		// sprite. Always returns true.
		if (spriteBitmap != null && !spriteBitmap.isRecycled()) {
			spriteBitmap.recycle();
		}
		return true;
	}

	/**
	 * 缩放和旋转绘制
	 *
	 * @param scale
	 *            缩放的倍率
	 * @param angle
	 *            旋转角度
	 * @param bResetScalePoint
	 *            是否保存当前的缩放、角度和位置
	 */
	public final boolean resizeAndRotate(float scale, float angle, boolean bResetScalePoint) {
		try {
			String log = "___________________________________scale="
					+ scale + " angle=" + angle + " mOriScale="
					+ this.savedScale + " isSave=" + bResetScalePoint;
			DebugLog.trace();

			log = "__0resizeAndRotate x="
					+ posX + " y=" + posY + " w="
					+ spriteBitmap.getWidth() + " h="
					+ spriteBitmap.getHeight();
			DebugLog.trace();
			// The centre of the current sprite is kept fixed, so the rebuilt bitmap grows, shrinks
			// or turns around it.
			int cx = posX + spriteBitmap.getWidth() / 2;
			int cy = posY + spriteBitmap.getHeight() / 2;
			// 如果缩放比例为1且旋转角度为0，则不执行绘制

			boolean bReturn = false;
			// An identity gesture changes nothing and is the only path that returns false.
			if (scale == 1 && angle == 0) {

				return bReturn;
			}

			// Deltas apply to the saved base, not the current values, so each call during a
			// gesture passes the total change since the gesture began. For example, savedScale 1
			// with scale 1.5 gives 1.5, and savedAngle 30 with angle 10 gives 20.
			this.scale = this.savedScale * scale;
			log = "____resizeAndRotate mScale="
					+ this.scale;
			DebugLog.trace();
			this.angle = this.savedAngle - angle;

			// Clamped to [0.5, doubleScale], so the sprite is never enlarged beyond doubleBitmap.
			if (this.scale > this.doubleScale) {
				this.scale = doubleScale;

			} else if (this.scale < 0.5) {
				this.scale = 0.5f;
			}
			log = "____resizeAndRotate2 mScale="
					+ this.scale;
			DebugLog.trace();


			// Brings the angle into [0, 360]; 360 itself is kept, not turned into 0.
			while (this.angle < 0) {
				this.angle = this.angle + 360.0f;
			}
			while (this.angle > 360) {
				this.angle = this.angle - 360.0f;
			}

			// Makes the result the new base, typically when the gesture ends.
			if (bResetScalePoint) {
				this.savedScale = this.scale;
				this.savedAngle = this.angle;
				savedX = posX;
				savedY = posY;
			}

			Matrix matrix = new Matrix();
			log = "mDoubleScale="
					+ this.doubleScale + " dw=" + doubleBitmap.getWidth()
					+ " dh=" + doubleBitmap.getHeight();
			DebugLog.trace();

			// This local hides the field; it is the ratio to doubleBitmap, so scale equal to
			// doubleScale gives 1.
			float doubleScale = this.scale / this.doubleScale;
			matrix.postScale(doubleScale, doubleScale);

			if (this.angle != 0) {

				matrix.postRotate(this.angle, 0, 0);
			}

			BitmapUtils.recycleBitmap(this.spriteBitmap);
			// Rotation enlarges the bounding box, so the position is recomputed from the old
			// centre: centre x 200 with a new width of 100 gives posX 150.
			this.spriteBitmap = Bitmap.createBitmap(doubleBitmap, 0, 0, doubleBitmap
					.getWidth(), doubleBitmap.getHeight(), matrix, true);

			posX = cx - this.spriteBitmap.getWidth() / 2;
			posY = cy - this.spriteBitmap.getHeight() / 2;

			log = "resizeAndRotate x="
					+ posX + " y=" + posY + " w="
					+ spriteBitmap.getWidth() + " h="
					+ spriteBitmap.getHeight();
			DebugLog.trace();
		} catch (Exception e) {

			DebugLog.logException(e);
		}
		// Returns true even when an exception was caught.
		return true;
	}

	public final boolean hitTest(int x, int y) {

		float tempAngle = angle;
		{
			Point pt[] = new Point[4];

			// Wraps the field only once, unlike the loops elsewhere, so 800 becomes 440 and then
			// falls through every branch to the final false.
			if (this.angle < 0) {
				this.angle = this.angle + 360.0f;
			} else if (this.angle > 360) {
				this.angle = this.angle - 360.0f;
			}

			// Unrotated sprite size at the current scale, frame included: a doubleBitmap width of
			// 600 with doubleScale 2 and scale 1 gives 300.
			int srcW = (int) (scale * (doubleBitmap.getWidth() / doubleScale));
			int srcH = (int) (scale * (doubleBitmap.getHeight() / doubleScale));

			String log = "~~~~~~~~~~~~~~~~mAngle=" + angle;
			DebugLog.trace();
			log = "isSelect x=" + x + " y=" + y + " srcW="
					+ srcW + " srcH=" + srcH;
			DebugLog.trace();
			// At these angles the rectangle is axis-aligned, so it matches its bounding box at
			// posX/posY.
			if (angle == 0 || angle == 180 || angle == 360) {
				if ((x >= posX)
						&& (x <= (posX + srcW))
						&& (y >= posY)
						&& (y <= (posY + srcH))) {
					log = "~~~~~~~~~~~~~~~~11111111111111"
							+ angle;
					DebugLog.trace();
					return true;
				} else {
					return false;
				}
			}

			// 当旋转了90度或270度的时候，直接拿宽度和高度比较，不进行四点比较
			if (angle == 90 || angle == 270) {
				if ((x >= posX)
						&& (x <= (posX + srcH))
						&& (y >= posY)
						&& (y <= (posY + srcW))) {
					log = "~~~~~~~~~~~~~~~~2222222222222"
							+ angle;
					DebugLog.trace();
					return true;
				}
				return false;
			}

			// 当0<mAngle<90 或 180<mAngle<270的时候，进行四点比较
			if (angle < 90 || (angle > 180 && angle < 270)) {

				if (angle > 180) {
					tempAngle = angle - 180;
				}

				double sita = (double) (angle * Math.PI / 180);

				int hs, wc, ws, hc;

				// Corners of the rotated rectangle inside its bounding box, which is (hs+wc) wide
				// and (ws+hc) tall. For srcW 100, srcH 50 at 30 degrees: hs 25, wc 86, ws 50, hc
				// 43, so the top corner is at (posX+25, posY).
				hs = (int) Math.abs(srcH * Math.sin(sita));
				wc = (int) Math.abs(srcW * Math.cos(sita));
				ws = (int) Math.abs(srcW * Math.sin(sita));
				hc = (int) Math.abs(srcH * Math.cos(sita));

				log = "isSelect!!!!!!!!!!!!!!!  ---hs=" + hs
						+ "wc=" + wc + "ws=" + ws + "hc" + hc;
				DebugLog.trace();

				pt[0] = new Point(posX + hs, posY);
				pt[1] = new Point(posX + hs + wc, posY + ws);
				pt[2] = new Point(posX, posY + hc);
				pt[3] = new Point(posX + wc, posY + hc + ws);

				log = "isSelect!!!!!!!!!!!!!!! mAngle" + angle
						+ "pt[0]=" + pt[0] + "pt[1]=" + pt[1] + "pt[2]="
						+ pt[2] + "pt[3]" + pt[3];
				DebugLog.trace();

				if (flipH == true) {
					int tempX = pt[0].x;
					pt[0].x = pt[2].x;
					pt[2].x = tempX;

					tempX = pt[1].x;
					pt[1].x = pt[3].x;
					pt[3].x = tempX;
				}

				if (flipV == true) {
					int tempX = pt[0].x;
					pt[0].x = pt[2].x;
					pt[2].x = tempX;

					tempX = pt[1].x;
					pt[1].x = pt[3].x;
					pt[3].x = tempX;
				}

				// When truncation zeroes both sine terms, near 0 or 180 degrees, a plain box test
				// replaces the edge test.
				if (hs == 0 && ws == 0) {
					int miniX = Math.min(posX, (posX + wc));
					int maxX = Math.max(posX, (posX + wc));
					int miniY = Math.min(posY, (posY + hc));
					int maxY = Math.max(posY, (hc + posY));
					if (x >= miniX && x <= maxX) {
						if (y >= miniY && y <= maxY) {

							return true;
						}

					}
					return false;

				}

				// The same fallback applies when both cosine terms truncate to zero, near 90 or
				// 270 degrees.
				if (hc == 0 && wc == 0) {
					int miniX = Math.min(posX, (posX + hs));
					int maxX = Math.max(posX, (posX + hs));
					int miniY = Math.min(posY, (posY + ws));
					int maxY = Math.max(posY, (ws + posY));
					if (x >= miniX && x <= maxX) {
						if (y >= miniY && y <= maxY) {

							return true;
						}

					}
					return false;

				}

				log = "3pt0=(" + pt[0].x + "," + pt[0].y
						+ ")pt1=(" + pt[1].x + "," + pt[1].y + ")pt2=("
						+ pt[2].x + "," + pt[2].y + ")pt3=(" + pt[3].x
						+ "," + pt[3].y + ")";
				DebugLog.trace();
				// The point is inside only when it lies below both top edges (pt0-pt1 and pt2-pt0)
				// and on or above neither bottom edge fails, i.e. not below pt2-pt3 and pt3-pt1;
				// any breach returns false.
				if (crossesLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, x, y,
						false)
						|| crossesLine(pt[2].x, pt[2].y, pt[0].x, pt[0].y,
								x, y, false)
						|| !crossesLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, x,
								y, false)
						|| !crossesLine(pt[3].x, pt[3].y, pt[1].x, pt[1].y, x,
								y, false)) {
					return false;
				}

				return true;
			}

			// 当90<mAngle<180 或 270<mAngle<360的时候，另算pt[]各个坐标
			// 进行四点比较
			if ((angle > 90 && angle < 180) || (angle > 270 && angle < 360)) {

				if (angle > 270) {
					tempAngle = angle - 270;
				}

				double sita = (double) (angle * Math.PI / 180);

				int hs, wc, ws, hc;

				hs = (int) Math.abs(srcH * Math.sin(sita));
				wc = (int) Math.abs(srcW * Math.cos(sita));
				ws = (int) Math.abs(srcW * Math.sin(sita));
				hc = (int) Math.abs(srcH * Math.cos(sita));

				log = "isSelect @@@@@@@@@@@@@@@@ ---hs=" + hs
						+ "wc=" + wc + "ws=" + ws + "hc" + hc;
				DebugLog.trace();

				// In these quadrants the cosine and sine terms swap roles in the corner layout;
				// the four-edge test below passes bRight true, which changes only the
				// vertical-edge case.
				pt[0] = new Point(posX + wc, posY);
				pt[1] = new Point(posX + wc + hs, posY + hc);
				pt[2] = new Point(posX, posY + ws);
				pt[3] = new Point(posX + hs, posY + ws + hc);

				log = "isSelect@@@@@@@@@@@@@@@@ mAngle" + angle
						+ "pt[0]=" + pt[0] + "pt[1]=" + pt[1] + "pt[2]="
						+ pt[2] + "pt[3]" + pt[3];
				DebugLog.trace();

				if (flipH == true) {
					int tempX = pt[0].x;
					pt[0].x = pt[2].x;
					pt[2].x = tempX;

					tempX = pt[1].x;
					pt[1].x = pt[3].x;
					pt[3].x = tempX;
				}

				if (flipV == true) {
					int tempX = pt[0].x;
					pt[0].x = pt[2].x;
					pt[2].x = tempX;

					tempX = pt[1].x;
					pt[1].x = pt[3].x;
					pt[3].x = tempX;
				}

				if (hs == 0 && ws == 0) {
					int miniX = Math.min(posX, (posX + wc));
					int maxX = Math.max(posX, (posX + wc));
					int miniY = Math.min(posY, (posY + hc));
					int maxY = Math.max(posY, (hc + posY));
					if (x >= miniX && x <= maxX) {
						if (y >= miniY && y <= maxY) {

							return true;
						}

					}
					return false;

				}

				if (hc == 0 && wc == 0) {
					int miniX = Math.min(posX, (posX + hs));
					int maxX = Math.max(posX, (posX + hs));
					int miniY = Math.min(posY, (posY + ws));
					int maxY = Math.max(posY, (ws + posY));
					if (x >= miniX && x <= maxX) {
						if (y >= miniY && y <= maxY) {

							return true;
						}

					}
					return false;

				}

				log = "4pt0=(" + pt[0].x + "," + pt[0].y
						+ ")pt1=(" + pt[1].x + "," + pt[1].y + ")pt2=("
						+ pt[2].x + "," + pt[2].y + ")pt3=(" + pt[3].x
						+ "," + pt[3].y + ")";
				DebugLog.trace();

				if (crossesLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, x, y,
						true)
						|| crossesLine(pt[2].x, pt[2].y, pt[0].x, pt[0].y,
								x, y, true)
						|| !crossesLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, x,
								y, true)
						|| !crossesLine(pt[3].x, pt[3].y, pt[1].x, pt[1].y, x,
								y, true)) {
					return false;
				}

				return true;
			}
		}
		// Reached only when angle is still above 360 after the single wrap.
		return false;
	}


	/** 以双重缩放方式导入图片 */
	public final boolean loadImageDouble(String path, Bitmap[] bmpShadow) {

		try {
			String log = "____________loadImageDouble path="
					+ path;
			DebugLog.trace();

			// Null pieces are only traced here; addFrame turns the resulting failure into a null
			// bitmap.
			if (bmpShadow != null) {
				for (int i = 0; i < 8; i++) {
					if (bmpShadow[i] == null) {
						log = "loadImageDouble mBmpShadow is null i=" + i;
						DebugLog.trace();
					}
				}
			} else {
				DebugLog.trace();
			}
			Bitmap bmpSrc = BitmapUtils.loadPreviewBitmapFixed(path, Bitmap.Config.ARGB_8888);
			if (bmpSrc == null) {

				DebugLog.trace();

			}
			// Both default to 2; doubleScale is replaced below by the actual ratio.
			doubleScale = 2f;
			doubleClickScale = 2f;
			float[] fltSize = new float[3];
			BitmapUtils.computeFitSize(bmpSrc.getWidth(), bmpSrc.getHeight(),
					maxWidth, maxHeight, fltSize);
			srcWidth = (int)fltSize[0];
			srcHeight = (int)fltSize[1];
			log = "loadImageDouble mSrcW=" + srcWidth
					+ " mSrcH=" + srcHeight + " mAngle=" + angle;
			DebugLog.trace();

			// Example: a 300x200 fit gives maxW 570 and maxH 370. If the limit fit returns width
			// 400, both ratios become about 1.33; if it returns 570 unchanged, doubleScale becomes
			// 1.9 and doubleClickScale keeps 2.
			int maxW = srcWidth * 2 - defaultPadding * 2;
			int maxH = srcHeight * 2 - defaultPadding * 2;
			BitmapUtils.computeFitSize(maxW, maxH, limitWidth, limitHeight
					, fltSize);

			doubleScale = fltSize[0] / srcWidth;
			int mOriWidth = (int) fltSize[0];
			int mOriHeight = (int) fltSize[1];
			if (maxW > fltSize[0]) {
				doubleClickScale = fltSize[0] / srcWidth;
			}
			log = "mDoubleScale="
					+ doubleScale + " mDoubleClickScale=" + doubleClickScale;
			DebugLog.trace();

			doubleBitmap = BitmapUtils.scaleToFit(bmpSrc, mOriWidth, mOriHeight, true);

			if (doubleBitmap == null) {
				DebugLog.trace();

			}
			// doubleBitmap becomes the framed copy, larger than the fitted size by twice the frame
			// thickness; addFrame recycles the unframed bitmap.
			doubleBitmap = addFrame(doubleBitmap, bmpShadow);
			if (doubleBitmap == null) {
				DebugLog.trace();

			}
		} catch (Exception e) {

			DebugLog.logException(e);
			// False comes only from a caught exception; null bitmaps alone do not cause it.
			return false;
		}
		return true;
	}


	/**
	 * scale and angle must be set before this call, since the sprite is built from doubleBitmap
	 * using them. srcWidth and srcHeight end as the scaled, unrotated size, replacing what
	 * loadImageDouble set. Returns false when the image cannot be loaded, otherwise true.
	 */
	public final boolean setImage(String path, Bitmap[] bmpShadow, boolean isAnim) {

		try {
			this.imagePath = path;
			if (!loadImageDouble(path, bmpShadow)) {
				return false;
			}
			String log = "___setImage path="+path;
			DebugLog.trace();
			if (doubleBitmap == null) {

				DebugLog.trace();
			}

			float scale2;
			// Example: scale 1 with doubleScale 1.9 gives about 0.526, bringing the framed copy
			// back near the fitted size.
			scale2 = scale/doubleScale;

			spriteBitmap = BitmapUtils.scale(doubleBitmap, scale2, isAnim);

			srcWidth = spriteBitmap.getWidth();
			srcHeight = spriteBitmap.getHeight();

			// posX/posY are not adjusted, so the rotated sprite's bounding box grows from the same
			// corner.
			if (angle != 0) {
				spriteBitmap = BitmapUtils.rotate(spriteBitmap, angle);
			}
			isEmpty = false;
			log = "setImage mSrcW="	+ srcWidth + " mSrcH=" + srcHeight + " mAngle=" + angle;
			DebugLog.trace();
			log = "setImage mScale="+scale+" mDoubleScale="+doubleScale+" mDoubleClickScale="+doubleClickScale;
			DebugLog.trace();

		} catch (Exception e) {
			DebugLog.logException(e);
		}
		{
			// True even when an exception was caught after loading, in which case isEmpty can
			// remain true.
			return true;
		}
	}

	public final boolean resizeDouble() {

		try {

			// Toggles the zoom: with doubleClickScale 2, scale 1.3 becomes 2, while 2 or 0.7
			// becomes 1.
			if (scale < 1 || scale >= doubleClickScale) {
				scale = 1;
			} else {
				scale = doubleClickScale;
			}
			String log = "____resizeDouble mScale="
					+ scale;
			DebugLog.trace();
			while (angle < 0) {
				this.angle = this.angle + 360.0f;
			}
			while (angle > 360) {
				this.angle = this.angle - 360.0f;
			}

			float[] fltSize = new float[5];

			int mSrcW = srcWidth;
			int mSrcH = srcHeight;
			// computeFittingRect receives the sizes, the current box, the position and the target
			// scale and angle; it writes the new position to slots 0 and 1 and the final scale to
			// slot 4, which can differ from the toggled value.
			PuzzleBitmapUtils
					.computeFittingRect(mSrcW, mSrcH, spriteBitmap
							.getWidth(), spriteBitmap.getHeight(), posX,
							posY, scale, angle, fltSize);

			scale = fltSize[4];
			log = "____resizeDouble2 mScale="
					+ this.scale;
			DebugLog.trace();
			this.posX = (int) fltSize[0];
			this.posY = (int) fltSize[1];

			// 保存状态
			savedScale = scale;
			savedAngle = angle;
			savedX = posX;
			savedY = posY;

			Matrix matrix = new Matrix();

			// Unlike resizeAndRotate, the position is not re-centred here; it comes entirely from
			// computeFittingRect.
			float scaleDouble = (scale / this.doubleScale);

			matrix.postScale(scaleDouble, scaleDouble);

			if (angle != 0) {

				matrix.postRotate(angle, 0, 0);
			}

			BitmapUtils.recycleBitmap(spriteBitmap);
			log = "createBitmap w="+spriteBitmap.getWidth()+" h="+spriteBitmap.getHeight()+"bmpSpriteDouble="+doubleBitmap;
			DebugLog.markFinish();

			spriteBitmap = Bitmap.createBitmap(doubleBitmap, 0, 0, doubleBitmap
					.getWidth(), doubleBitmap.getHeight(), matrix, true);

		} catch (Exception e) {

			DebugLog.logException(e);
		}

		{
			// Always returns true, even after a caught exception.
			return true;
		}
	}

	/**
	 * Every field starts at its default, so the fitting boxes and scale stay zero until the caller
	 * sets them before setImage.
	 */
	public PuzzleSprite() {
	}
}
