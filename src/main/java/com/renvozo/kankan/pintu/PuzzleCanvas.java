/*
 * Builds a free-form collage: a background bitmap fitted to the view's work area, plus sprites
 * whose position, size and angle come from a binary asset template with random jitter. Drawing
 * uses three bitmaps: baseBitmap is the background, layerBitmap is the background plus every
 * sprite except the last, and resultBitmap is the layer plus the last sprite. Selecting a sprite
 * moves it to the last slot, so dragging, scaling or rotating it only redraws one sprite over the
 * cached layer. setViewSize must run before any image or template is loaded, and attachContext
 * must run before anything reads assets. saveResultBitmap redraws everything at a larger size from
 * the original sources.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class PuzzleCanvas {

	/**
	 * Static, so it is shared by every instance; each asset read dereferences it, and a collected
	 * context makes those reads fail inside their try blocks.
	 */
	private static WeakReference contextRef;
	private final int borderX = 10;
	private final int borderY = 10;
    /**
     * Pixel-count target for saveResultBitmap: the output is scaled by sqrt(573440 / (w * h)) so
     * its area is close to this value.
     */
    private final int maxArea = 573440;

	private int viewWidth = -1;// 显示区域宽高
	private int viewHeight = -1;
	/**
	 * View size minus a 10-pixel border on each side, e.g. 480x800 gives 460x780; backgrounds and
	 * templates are fitted into it.
	 */
	private int workWidth;// 添加图片的区域大小
	private int workHeight;

	private String imagePath;
	private Bitmap baseBitmap = null;
	private Bitmap resultBitmap = null;
	private Bitmap layerBitmap = null; // 底图加上除最上层以外的所有图片
	/**
	 * Draw order: index 0 is drawn first and index spriteCount - 1 is drawn on top.
	 */
	private PuzzleSprite[] sprites = null;
	private Bitmap[] shadowBitmaps; // 图片阴影

	public boolean dirty;
	// 加载中标志，ImageLoadTask等待其清除
	public volatile boolean loading = false;

	private int spriteCount = 0;
	/**
	 * -1 means nothing is selected; after a hit in selectSpriteAt it always points at the top
	 * slot.
	 */
	public int selectedIndex = -1;

	/**
	 * Position of resultBitmap centred in the view, set by getResultBitmap; selectSpriteAt
	 * subtracts it to turn touch points into bitmap coordinates.
	 */
	public int offsetX = -1;
	public int offsetY = -1;
	/**
	 * With fileSource, tells saveResultBitmap how to reload the background: low-res preview,
	 * decoded file, or asset.
	 */
	public boolean lowResSource = false;
	private boolean fileSource = false;

	private int canvasWidth, canvasHeight;
	/**
	 * Ratio of the fitted canvas width to the template's width, applied to every sprite position
	 * and size.
	 */
	private float scaleFactor;
	
	/**
	 * Set by edits and selection; getResultBitmap reads it to decide whether to refresh
	 * resultBitmap.
	 */
	private boolean needsRedraw = false;

	/**
	 * Swaps the four bytes in place (the caller's array is changed), then reads them as a
	 * big-endian float, which amounts to reading a little-endian float. Any exception, such as an
	 * array shorter than four bytes, is logged and gives 0.
	 */
	static private float bytesToFloat(byte pData[]) {
		try {
			byte pTmp;
			float result;
			pTmp = pData[0];
			pData[0] = pData[3];
			pData[3] = pTmp;

			pTmp = pData[1];
			pData[1] = pData[2];
			pData[2] = pTmp;

			result = ByteBuffer.wrap(pData).asFloatBuffer().get();
			return result;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 0;
	}

	/**
	 * Gives a value in [lower, upper) truncated toward zero, e.g. (-5, 5) with a random 0.05 gives
	 * -4.5, which becomes -4; equal bounds give lower.
	 */
	private static int randomBetween(int lower, int upper) {
		return (int) (lower + (upper - lower) * Math.random());
	}

	/**
	 * Rotates the chosen sprite into the top slot and shifts the sprites above it down one place,
	 * e.g. four sprites [a,b,c,d] with selected 1 become [a,c,d,b]. The old top sprite's
	 * double-resolution bitmap is freed first and one is loaded for the new top sprite. Always
	 * returns true.
	 */
	private boolean moveSpriteToTop(int selected) {
		try {

			String s = "id=" + selected + "mSpriteNum=" + this.spriteCount;
			DebugLog.trace();

			// False only when the sprite is already on top and already selected; then the code
			// below just reloads its double bitmap if it is missing.
			if (selected != spriteCount - 1
					|| (selected == spriteCount - 1 && selected != selectedIndex)) {
				String s1 = "if!= id=" + selected + "mSpriteNum=" + this.spriteCount;
				DebugLog.trace();
				BitmapUtils.recycleBitmap(sprites[spriteCount - 1].doubleBitmap);

				PuzzleSprite tempSprite = sprites[selected];
				int i = selected;
				while (i < spriteCount - 1) {

					sprites[i] = sprites[i + 1];
					i++;
				}
				sprites[spriteCount - 1] = tempSprite;
				selectedIndex = spriteCount - 1;

				sprites[spriteCount - 1].loadImageDouble(
						sprites[spriteCount - 1].imagePath, shadowBitmaps);
				return true;
			}
			if (sprites[spriteCount - 1].doubleBitmap == null
					|| sprites[spriteCount - 1].doubleBitmap.isRecycled()) {
				sprites[spriteCount - 1].loadImageDouble(
						sprites[spriteCount - 1].imagePath, shadowBitmaps);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	// 从模板文件获取并展示图片
	private boolean loadTemplateFromAssets(String pszFile) {
		try {
			// recycle old sprites
			if (sprites != null) {
				for (int i = 0; i < sprites.length; i++) {
					if (sprites[i] != null) {
						sprites[i].recycle2();
						sprites[i] = null;
					}
				}
			}
			InputStream inputStream = ((Context) contextRef.get()).getAssets()
					.open(pszFile);
			int size = inputStream.available();
			byte buffer[] = new byte[size];
			inputStream.read(buffer, 0, size);
			inputStream.close();
			byte[] pTagValue = new byte[5];
			int dwOffBuf = 12;// 将5个字节的字符复制到指定空间
			int dwTagLen = 5;
			DeviceUtil.copyBytes(buffer, dwOffBuf, pTagValue, dwTagLen);

			String val = new String(pTagValue);
			String s = "val=" + val;
			DebugLog.markEnd();
			// Compared without regard to case.
			if (!val.equalsIgnoreCase("MZYPT")) {
				DebugLog.markEnd();
				return false;
			}
			spriteCount = DeviceUtil.readIntLittleEndian(buffer, 36);
			sprites = new PuzzleSprite[spriteCount];

			canvasWidth = DeviceUtil.readIntLittleEndian(buffer, 40);
			canvasHeight = DeviceUtil.readIntLittleEndian(buffer, 44);
			
			/////////// scale //////////////////////////////
			float[] scaleSize = new float[3];
			// computeFitSize writes the fitted width and height into slots 0 and 1; e.g. a
			// template 800 wide fitted to 400 gives scaleFactor 0.5, and the canvas fields then
			// hold the fitted size.
			BitmapUtils.computeFitSize(canvasWidth, canvasHeight, workWidth, workHeight, scaleSize);
			scaleFactor = scaleSize[0] / canvasWidth;
			canvasWidth = (int) scaleSize[0];
			canvasHeight = (int) scaleSize[1];
			int offsetBase = 56;

			// 根据模板中的参数，操作图片
			for (int i = 0; i < spriteCount; i++) {
				int ilefttopx = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int ilefttopy = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int scaleWidth = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int scaleHeight = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int iminTransrangex = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int imaxTransrangex = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				// Jitter is added in template units, before scaleFactor is applied.
				ilefttopx += randomBetween(iminTransrangex, imaxTransrangex);
				int iminTransrangey = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int imaxTransrangey = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				ilefttopy += randomBetween(iminTransrangey, imaxTransrangey);
				int iminRotaRange = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				int imaxRotaRange = DeviceUtil.readIntLittleEndian(buffer,
						offsetBase);
				offsetBase += 4;
				// randomBetween returns an int, so the angle is always a whole number.
				float angle = randomBetween(iminRotaRange, imaxRotaRange);
				float values[] = new float[2];
				byte[] maxPixBuf = new byte[4];
				DeviceUtil.copyBytes(buffer, offsetBase, maxPixBuf, 4);
				offsetBase += 4;
				values[0] = bytesToFloat(maxPixBuf);
				DeviceUtil.copyBytes(buffer, offsetBase, maxPixBuf, 4);
				offsetBase += 4;
				// Uniform random scale between the minimum in values[0] and the maximum that was
				// just read.
				values[1] = (float) (Math.random() * (bytesToFloat(maxPixBuf) - values[0]) + values[0]);
				
				float newWidth = scaleWidth * values[1];
				float newHeight = values[1] * scaleHeight;
				// 跳过8个未使用的字节
				offsetBase += 8;
				sprites[i] = new PuzzleSprite();

				// Limits are in fitted canvas pixels.
				sprites[i].limitWidth = canvasWidth;
				sprites[i].limitHeight = canvasHeight;
				PuzzleSprite sprite = sprites[i];
				// Centres the resized sprite in its template cell, then converts to canvas pixels;
				// e.g. x 100, w 200, scale 0.8 gives width 160, x 120, and with scaleFactor 0.5
				// posX 60. The inner cast truncates before scaling.
				int posX = (int) ((int) (ilefttopx + (scaleWidth - newWidth) / 2.0f) * scaleFactor);
				int posY = (int) ((int) (ilefttopy + (scaleHeight - newHeight) / 2.0f) * scaleFactor);
				sprite.posX = posX;
				sprite.posY = posY;
				sprite.maxWidth = (int) ((int) newWidth * scaleFactor);
				sprite.maxHeight = (int) ((int) newHeight * scaleFactor);
				sprite.savedX = posX;
				sprite.savedY = posY;
				sprite.angle = angle;
				sprite.savedAngle = angle;
				sprite.savedScale = 1.0f;
				sprite.scale = 1.0f;
				sprite.doubleScale = 2.0f;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Rebuilds layerBitmap from a fresh copy of the background plus every sprite below the top
	 * one; called after selection reorders the array.
	 */
	private boolean drawSpritesToLayer() {
		try {
			Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas canvas = new Canvas(bitmap);
			int i = 0;
			while (i < spriteCount - 1) {
				sprites[i].draw(canvas);
				i++;
			}
			BitmapUtils.recycleBitmap(layerBitmap);
			layerBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Draws only the top sprite over a copy of layerBitmap and replaces resultBitmap, recycling
	 * the old one. It relies on the selected sprite being in the top slot.
	 */
	private boolean drawSelectedSprite() {
		try {

			Bitmap bitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas canvas = new Canvas(bitmap);
			int i = spriteCount - 1;
			sprites[i].draw(canvas);

			if (resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}
			resultBitmap = bitmap;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	public final void setViewSize(final int width, final int height) {
		viewWidth = width;
		viewHeight = height;
		workWidth = (int) (viewWidth - 2 * borderX);
		workHeight = (int) (viewHeight - 2 * borderY);
	}

	/**
	 * Loads eight shadow pieces in the order top-left, top, top-right, left, right, bottom-left,
	 * bottom, bottom-right; sprites receive this array when they load images. Missing pieces stay
	 * null and are only traced.
	 */
	public final void attachContext(Context context) {
		contextRef = new WeakReference(context);
		try {
			final int bitmapCount = 8;
			shadowBitmaps = new Bitmap[bitmapCount];

			// load shadow images
			shadowBitmaps[0] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_lt.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[1] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_t.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[2] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_rt.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[3] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_l.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[4] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_r.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[5] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_lb.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[6] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_b.png",
					((Context) contextRef.get()).getAssets());
			shadowBitmaps[7] = BitmapUtils.loadAssetBitmap(
					"freedom/Shadow/Shadow_rb.png",
					((Context) contextRef.get()).getAssets());
			DebugLog.trace();
			for (int i = 0; i < bitmapCount; i++) {
				if (shadowBitmaps[i] == null) {
					String s = "setContext mBmpShadow is null i=" + i;
					DebugLog.trace();
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}

	/**
	 * True until setViewSize sets positive sizes, and true again after recycleAll zeroes them.
	 */
	public final boolean isViewSizeInvalid() {
		return (viewWidth <= 0) || (viewHeight <= 0);
	}

	/**
	 * The sprite works out the scale and rotation from the touch point, and its return value sets
	 * needsRedraw; the result is then redrawn from the cached layer.
	 */
	public final boolean scaleRotateSelected(float pixelX, float pixelY, boolean fromScale) {
		try {
			DebugLog.trace();
		
			if (selectedIndex >= 0) {
				needsRedraw = sprites[selectedIndex].resizeAndRotate(pixelX, pixelY,
						fromScale);
				drawSelectedSprite();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		
		return true;
	}

	/**
	 * The delta is measured from the saved position at drag start, not added to the current
	 * position. The sprite is clamped so at least b = ShareState.scaleFactor * 10 pixels stay on
	 * the canvas, e.g. b 15 and width 100 keep posX in [-85, canvasWidth - 15]. refreshSave
	 * commits the clamped position as the base for the next drag. Returns false when nothing is
	 * selected or on an exception.
	 */
	public final boolean moveSprite(int deltaX, int deltaY, boolean refreshSave) {
		try {
			String s = "moveSprite mCurSelect=" + selectedIndex;
			DebugLog.trace();

			if (selectedIndex >= 0) {
				sprites[selectedIndex].posX = sprites[selectedIndex].savedX + deltaX;
				sprites[selectedIndex].posY = sprites[selectedIndex].savedY + deltaY;
				if (sprites[selectedIndex].posX < (int) (ShareState.scaleFactor * borderX) - sprites[selectedIndex].spriteBitmap
						.getWidth()) {

					sprites[selectedIndex].posX = (int) (ShareState.scaleFactor
							* borderX) - sprites[selectedIndex].spriteBitmap
							.getWidth();
				} else if (sprites[selectedIndex].posX > canvasWidth
						- (int) (ShareState.scaleFactor * borderX)) {
					sprites[selectedIndex].posX = canvasWidth
							- (int) (ShareState.scaleFactor * borderX);
				}
				if (sprites[selectedIndex].posY < (int) (ShareState.scaleFactor
						* borderY) - sprites[selectedIndex].spriteBitmap
						.getHeight()) {
					sprites[selectedIndex].posY = (int) (ShareState.scaleFactor
							* borderY) - sprites[selectedIndex].spriteBitmap
							.getHeight();
				} else if (sprites[selectedIndex].posY > canvasHeight
						- (int) (ShareState.scaleFactor * borderY)) {
					sprites[selectedIndex].posY = canvasHeight
							- (int) (ShareState.scaleFactor * borderY);
				}
				if (refreshSave) {
					sprites[selectedIndex].savedX = sprites[selectedIndex].posX;
					sprites[selectedIndex].savedY = sprites[selectedIndex].posY;
				}
				needsRedraw = true;
				drawSelectedSprite();
				return true;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return false;
	}

	// 从assets加载背景图片
	// the image must be in assets folder
	public final boolean loadImageFromAssets(final String pszPath) {
		try {
			imagePath = pszPath;
			BitmapUtils.recycleBitmap(baseBitmap);

			baseBitmap = BitmapUtils.loadAssetBitmap(imagePath,
					((Context) contextRef.get()).getAssets());

			baseBitmap = BitmapUtils.scaleToFit(baseBitmap, workWidth,
					workHeight, true);
			lowResSource = false;
			fileSource = false;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	// 设置模板和图片的组合位置，是否从picPath取图片（不从cache）
	public final boolean composeResult(boolean useNewPic) {
		try {
			selectedIndex = spriteCount - 1;
			final Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas canvas = new Canvas(bitmap);

			for (int i = 0; i < spriteCount; i++) {
				if (sprites == null) {
					break;
				}
				if (sprites[i] != null) {
					boolean hasSprite = true;
					// A non-empty sprite whose bitmap was recycled skips the reload but is still
					// drawn below.
					if (!sprites[i].isEmpty && sprites[i].spriteBitmap != null
							&& sprites[i].spriteBitmap.isRecycled()) {
						hasSprite = false;
					}
					if (hasSprite) {
						
						boolean withShadow = true;
				
						// the last sprite is drawn without shadow
						if (i >= spriteCount - 1) {
							withShadow = false;
						}
						
						if (useNewPic) { // useNewPic means get new picture from
											// PuzzleState.picPaths
							// not from cache
							if (spriteCount <= PuzzleState.picPaths.size()) {
								sprites[i].setImage(
										(String) PuzzleState.picPaths.get(i),
										shadowBitmaps, withShadow);
							} else {
								sprites[i].setImage(
										(String) PuzzleState.picPaths.get(0),
										shadowBitmaps, withShadow);

							}
						} else {
							sprites[i].setImage(sprites[i].imagePath,
									shadowBitmaps, withShadow);
						}
					}
					// keep the layer below the last sprite, so that moving it
					// only redraws the top sprite
					if(i == spriteCount - 1) {
						BitmapUtils.recycleBitmap(layerBitmap);
					    layerBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					}
					
					sprites[i].draw(canvas);
				}
			}

			if (resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}

			resultBitmap = bitmap;

		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	public final boolean hasNoSprites() {
		return (sprites == null || sprites.length <= 0);
	}

	/**
	 * Converts the touch point with the offsets from the last getResultBitmap call and tests
	 * sprites from the top down. On a hit, that sprite is moved to the top and the layer is
	 * rebuilt; on a miss, the selection is cleared. Both paths request a redraw.
	 */
	public final boolean selectSpriteAt(int pixelX, int pixelY) {

		pixelX -= offsetX;
		pixelY -= offsetY;
		int spriteIndex = -1;
		int i = spriteCount - 1;
		// find the first sprite from the top that collides with the touch point
		while (i >= 0 && !sprites[i].hitTest(pixelX, pixelY)) {
			i--;
		}
		if (i < 0) {
			i = -1;
		}

		spriteIndex = i; // spriteIndex == -1 means collided with no sprite

		if (spriteIndex >= 0) {
			moveSpriteToTop(spriteIndex);
			drawSpritesToLayer();
			needsRedraw = true;
			DebugLog.trace();
			return true;
		}
		
		needsRedraw = true;
		DebugLog.trace();
		selectedIndex = -1;
		return false;
	}

	// 从文件加载背景图片
	public final boolean loadImageFromFile(String pszPath) {
		try {
			imagePath = pszPath;
			BitmapUtils.recycleBitmap(baseBitmap);
			
			baseBitmap = BitmapFactory.decodeFile(pszPath);

			baseBitmap = BitmapUtils.scaleToFit(baseBitmap, workWidth,
					workHeight, true);
			lowResSource = false;
			fileSource = true;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Returns false only when there are no pictures. A background is loaded only if none is
	 * present, chosen by FreedomActivity.backViewId: -1 takes the camera photo at low resolution,
	 * values below the number of built-in categories take that category's first asset path, and
	 * larger values index the material list after subtracting that count. The template, the
	 * backdrop's sprites and the composition follow.
	 */
	public final boolean initFromMaterial() {
		try {
			// 没有图片，直接退出
			if (PuzzleState.picPaths.size() == 0)
				return false;

			new StyleResources();
			final int jbcount = StyleResources
					.loadBorderCategories((Context) contextRef.get()).size();
			MaterialList mMateriallist = new MaterialList(
					"/sdcard/MTXX/.material/config/1005.config", jbcount);
			if (baseBitmap == null || baseBitmap.isRecycled()) {
				// 背景图片
				// 有可能是从本地获取的，或者是手机上的相册的图片
				if (FreedomActivity.backViewId != -1) {
					if (FreedomActivity.backViewId < jbcount) {
						// 本地获取图片
						String s = "_____________" + FreedomActivity.backViewId;
						DebugLog.markBegin();
						String sizeli[] = (String[]) StyleResources
								.loadBorderCategories((Context) contextRef
										.get()).get(FreedomActivity.backViewId);
						imagePath = sizeli[0];
						loadImageFromAssets(imagePath);
					} else {
						// 用户从sdcard或者相册中获取图片
						imagePath = mMateriallist
								.getMaterialPath(FreedomActivity.backViewId
										- jbcount);
						loadImageFromFile(imagePath);
					}
				} else {
					// 拍照获取图片
					imagePath = FreedomActivity.photoPath; // PhotoPath is
					// already local
					// path
					loadLowResImage(imagePath);
				}
			}

			// The frame category index is the picture count minus two, e.g. three pictures use
			// category 1, and styleId picks the file within it.
			String fileName = ((String[]) StyleResources
					.loadFrameCategories((Context) contextRef.get())
					.get(PuzzleState.picPaths.size() - 2))[FreedomActivity.styleId];
			// 加载样式文件
			loadTemplateFromAssets(fileName);
			// 合成样式和图片
			composeResult(true);
			dirty = false;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	// 加载背景和样式，完成后清除加载中标志
	public final boolean prepare() {
		try {
			return initFromMaterial();
		} finally {
			loading = false;
		}
	}

	// 更换背景：assets中的图片
	public final boolean setImage(final String pszPath) {
		loadImageFromAssets(pszPath);
		return composeResult(false);
	}

	// 更换背景：素材文件
	public final boolean setTexture(final String pszPath) {
		loadImageFromFile(pszPath);
		return composeResult(false);
	}

	// 更换背景：相册中的照片
	public final boolean setBackgroundPhoto(final String pszPath) {
		loadLowResImage(pszPath);
		return composeResult(false);
	}

	// 获取低分辨率图片
	public final boolean loadLowResImage(final String pszPath) {
		try {
			imagePath = pszPath;
			BitmapUtils.recycleBitmap(baseBitmap);
			baseBitmap = BitmapUtils.loadPreviewBitmap(imagePath, 1200,
					Bitmap.Config.RGB_565);
			baseBitmap = BitmapUtils.cropToAspectRatio(baseBitmap);
			lowResSource = true;
			baseBitmap = BitmapUtils.scaleToFit(baseBitmap, workWidth,
					workHeight, true);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	// 释放占用的图片资源
	public final boolean releaseSprites() {
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null) {
				sprites[i].recycle2();
				sprites[i] = null;
			}
		}
		sprites = null;
		return true;
	}

	public final boolean loadTemplate(final String pszPath) {
		try {
			// 从样式文件中加载样式
			loadTemplateFromAssets(pszPath);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	// 释放资源
	public final boolean recycleAll() {
		try {
			viewWidth = 0;
			viewHeight = 0;
			if (baseBitmap != null && baseBitmap.isRecycled() == false) {
				baseBitmap.recycle();
				baseBitmap = null;
			}
			if (resultBitmap != null && resultBitmap.isRecycled() == false) {
				resultBitmap.recycle();
				resultBitmap = null;
			}
			for (int i = 0; i < spriteCount; i++) {
				if (sprites != null && sprites[i] != null) {
					sprites[i].recycle2();
					sprites[i] = null;
				}
			}
			sprites = null;
			System.gc();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * With a selection, resultBitmap was already refreshed by drawSelectedSprite, so only the flag
	 * is cleared. With no selection, the layer and top sprite are drawn in place over the existing
	 * result, and the flag stays set. Offsets then centre the result, e.g. view 480 and result 460
	 * give offsetX 10.
	 */
	public final Bitmap getResultBitmap() {
		try {
			if(needsRedraw) {
				if (selectedIndex >= 0) {
					
					needsRedraw = false;
					
				} else {
					if (resultBitmap == null || resultBitmap.isRecycled()) {
					
					} else {
						final Canvas canvas = new Canvas(resultBitmap);
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(Color.RED);
						canvas.drawBitmap(layerBitmap, 0, 0, null);
						String s = "mSpritePic=" + sprites.length
								+ "mSpriteNum-1=" + (spriteCount - 1);
						DebugLog.trace();
						sprites[spriteCount - 1].draw(canvas);
					}
				}
			}
			if (resultBitmap == null || resultBitmap.isRecycled()) {
				
			} else {
				offsetX = (int) ((viewWidth - resultBitmap.getWidth()) / 2);
				offsetY = (int) ((viewHeight - resultBitmap.getHeight()) / 2);
			}

		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return resultBitmap;
	}

	/**
	 * The sprite resizes at double resolution; its return value sets needsRedraw before the result
	 * is redrawn.
	 */
	public final boolean refreshSelectedSprite() {
		try {

			String s = "mCurSelect=" + selectedIndex + "mSpritePic=" + sprites.length;
			DebugLog.trace();

			if (selectedIndex >= 0) {
				needsRedraw = sprites[selectedIndex].resizeDouble();
				
				drawSelectedSprite();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}
	
	/**
	 * Frees the top sprite's double bitmap to make room, then rebuilds the collage at an area near
	 * maxArea with the base's aspect ratio. The background is reloaded from its original source,
	 * and each sprite is drawn from a freshly loaded image. A failing sprite is logged and
	 * skipped; an earlier failure can return null.
	 */
	public final Bitmap saveResultBitmap() {
		Bitmap bitmap = null;
		try {

			DebugLog.traceEnd();
			System.gc();
			
			if(sprites[spriteCount - 1].doubleBitmap != null && !sprites[spriteCount - 1].doubleBitmap.isRecycled()) {
				sprites[spriteCount - 1].doubleBitmap.recycle();
				sprites[spriteCount - 1].doubleBitmap = null;
				System.gc();
				DebugLog.traceEnd();
			}

			DebugLog.traceEnd();
			final int origWidth = baseBitmap.getWidth();
			final int origHeight = baseBitmap.getHeight();
			// E.g. a 460x345 base (158700 pixels) gives scale of about 1.90 and an output of about
			// 874x655.
			final float scale = (float) Math.sqrt(maxArea
					/ (float)(origWidth * origHeight));
			final int resultWidth = (int) (scale * origWidth);
			final int resultHeight = (int) (scale * origHeight);

			DebugLog.traceEnd();
				
				// A non-low-res source is reloaded from its file when it was loaded from a file,
				// and from assets otherwise.
				if (lowResSource) {
					bitmap = BitmapUtils.loadPreviewBitmap(imagePath, 1200,
							Bitmap.Config.RGB_565);
					bitmap = BitmapUtils.cropToAspectRatio(bitmap);
				} else if (fileSource) {
					bitmap = BitmapFactory.decodeFile(imagePath);
				} else {
					bitmap = BitmapUtils.loadAssetBitmap(imagePath,
							((Context) contextRef.get()).getAssets());
				}
				bitmap = BitmapUtils.scaleToFit(bitmap, resultWidth,
						resultHeight, true);
				DebugLog.traceEnd();
				
				final Canvas canvas = new Canvas(bitmap);
				for (int i = 0; i < spriteCount; i++) {
					PuzzleSprite sprite2paint = sprites[i];
					Bitmap[] bitmaparray2paint = shadowBitmaps;
					PuzzleSprite sprite2 = sprite2paint;
					Canvas canvas2 = canvas;
					Bitmap[] abitmap = bitmaparray2paint;
					float f = scale;
					try {
						DebugLog.trace();
						String s = "_______paintSave mScale=" + sprite2.scale
								+ " mDoubleSaveScale=" + sprite2.saveRatio
								+ " mAngle=" + sprite2.angle + " scale=" + f;
						DebugLog.trace();
						Bitmap bitmap2 = sprite2.loadImageDoubleSave(abitmap, f);
						String s1 = "  __bmp w=" + bitmap2.getWidth() + " h="
								+ bitmap2.getHeight();
						DebugLog.trace();
						DebugLog.traceEnd();
						// Takes the reloaded image to the sprite's on-screen size times the output
						// scale; positions are multiplied by the same scale, e.g. posX 60 becomes
						// 114 at 1.90.
						float f2 = f * sprite2.scale / sprite2.saveRatio;
						Bitmap bitmap3 = BitmapUtils.scale(bitmap2, f2, true);
						String s2 = "  __bmp2 w=" + bitmap3.getWidth() + " h="
								+ bitmap3.getHeight();
						DebugLog.trace();
						if (sprite2.angle != 0) {
							bitmap3 = BitmapUtils.rotate(bitmap3, sprite2.angle);
						}
						canvas2.drawBitmap(bitmap3, sprite2.posX * f,
								sprite2.posY * f, null);
						bitmap3.recycle();
						System.gc();
					} catch (Exception e) {
						DebugLog.logException(e);
					}
				}
				DebugLog.traceEnd();
			return bitmap;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return bitmap;
	}

}
