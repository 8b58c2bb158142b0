/*
 * Turns touches on a collage preview into edits of one selected picture: a tap picks the cell
 * under the finger, one finger drags that picture, and two fingers pinch-zoom it, all by changing
 * the picture's Matrix. onTouch drives the flow: it hit-tests through clickHandler, switches cells
 * through setSelectedFrame, and passes each move to judgePicOverBoundary, which applies the change
 * and calls clampToBounds to pull the picture's edges back to its cell; redraw then paints the
 * result. Each gesture step starts again from tempMatrix, the matrix saved at touch-down or pinch
 * start, so offsets and zoom ratios are measured from the gesture's start and don't build up per
 * event. The processing flag, together with the synchronized onTouch, drops events that arrive
 * while an earlier one is still being handled. rotate, flipHorizontal, flipVertical, commitItem
 * and release act on the same selected item from outside.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.tools.VerifyMothod;
import com.mt.mtxx.image.BitmapUtils;

/**
 * Holds the selection state for one PicSlot and PuzzleFrame pair: mIndex is the selected cell and
 * mCurrentItem its piece. The piece's bitmap is recycled when another cell is selected or when
 * release is called.
 */
public final class PintuTouchListener implements View.OnTouchListener {

	/* 共有成员变量 */
	private static final int TOUCH_MODE_NONE = 0;// 空模式
	private static final int TOUCH_MODE_DRAG = 1;// 拖动模式
	private static final int TOUCH_MODE_ZOOM = 2;// 缩放模式
	private static final int TOUCH_MODE_FAILURE = -1;// 出错
	private static final float SCALE_DEFAULT = 1F;
	/**
	 * Passed as the isEnlarge margin while a finger is still moving. It is so large that every
	 * edge test in clampToBounds and every fit test in judgePicOverBoundary fails, so these
	 * corrections only take effect when BIG_BOUNDARY_NONE is passed on release, pointer-up or
	 * rotation. The upper zoom cap of scale 1 still applies during moves.
	 */
	private static final int BIG_BOUNDARY_DEFAULT = 1000000000;
	private static final int BIG_BOUNDARY_NONE = 0;
	// 双击判定的间隔时间
	private static final long EVENT_INTERVAL_TIME = 300;

	// 点击开始点的坐标
	private static PointF mDownPoint = new PointF();
	// 变换中心点
	private static PointF mOrgin = new PointF();

	/**
	 * 选择项
	 */
	public PicItem mCurrentItem;

	// 触屏模式
	private int mTouchMode = TOUCH_MODE_NONE;
	// 初始双指间距（用于缩放）
	private float mSpreadDistance = 1.0F;

	// 操作比例
	private float mSacle = 1;
	/**
	 * Drag offset from mDownPoint, recomputed on each ACTION_MOVE and applied by
	 * judgePicOverBoundary in drag mode.
	 */
	private float mAddX = 0.F;
	private float mAddY = 0.F;

	private final float mBaseScale = 1.0F;
	private final int mBigMargin = 1000000000;
	public boolean mBusy = false;
	public int mIndex = -1;
	private final boolean mbEnabled = true;
	private boolean processing = false;
	private final float DEFAULT_SCALE1 = 1.0F;
	private int mLastIndex = -2;
	/**
	 * Rim stroke width, twice ShareState.scaleFactor; redraw insets the rim by the difference so
	 * the stroke stays inside the cell.
	 */
	private final float mLineWidth = ShareState.scaleFactor * 2;
	// 上次点击时间
	private long mLastClickTime = 0;
	private final int mMaxPointerCount = 2;
	/**
	 * SDK level parsed from the Build.VERSION.SDK string; the multitouch calls through
	 * VerifyMothod are only made at ECLAIR or above.
	 */
	private final int mSdkVersion = Integer.valueOf(Build.VERSION.SDK);
	// 触点数目
	private int mPointerCount = 1;

	private final ImageView mBeautyImageView;
	public PicSlot mTemplateData;
	/**
	 * The view that redraw updates with the composed template bitmap.
	 */
	private final ImageView mBeautyView;
	private final PuzzleFrame mPuzzleFrame;
	/**
	 * Receives message 259 from clickHandler and setSelectedFrame, and message 260 once
	 * setSelectedFrame has switched cells.
	 */
	private final Handler mmHandler;
	private final TemplateActivity templateActivity;

	/**
	 * The context must be a TemplateActivity, or the cast throws ClassCastException; redraw reads
	 * its pieceToolbar.
	 */
	public PintuTouchListener(ImageView imageview1, ImageView imageview,
			PicSlot templatedata, PuzzleFrame templateframe, Handler handler,
			Context context) {
		mBeautyImageView = imageview1;
		mBeautyView = imageview;
		mTemplateData = templatedata;
		mPuzzleFrame = templateframe;
		mmHandler = handler;
		templateActivity = (TemplateActivity)context;
	}


	/**
	 * 点击屏幕事件
	 * 
	 * @param event
	 * @return 处理结果(-1:出错 1:已处理 2:未选中有效镜框)
	 */
	private int clickHandler(MotionEvent event) {
		// Return codes: 1 means the touch stays on the current item and dragging may start, 2
		// means the caller should stop, and -1 means an error. Code 2 covers a touch outside every
		// cell and a cell at or beyond mTemplateData.cellCount. onTouch only tests for 2.
		int mode = TOUCH_MODE_DRAG;
		// processing stays set when this returns 2; onTouch clears it before returning.
		try {
			// 触屏中
			processing = true;

			// mPointerCount is compared with the mode constants as plain counts. With one finger
			// the cell is hit-tested. With two, the result stays 1 without a hit test. Any other
			// count gives -1.
			if (TOUCH_MODE_DRAG == mPointerCount) {
				// 单指
				// 获取对应点的有效镜框id
				float x = event.getX();
				float y = event.getY();

				// The touch point is shifted by the frame offsets into frame coordinates; a
				// negative result from findCellAt means no cell is under the finger.
				int n = mPuzzleFrame.frame.findCellAt((int) x - mPuzzleFrame.offsetX,
						(int) y - mPuzzleFrame.offsetY);

				if (0 <= n) {
					// Touching the cell that is already selected only posts message 259 and keeps
					// mCurrentItem, so onTouch goes on to start a drag on it.
					if (mIndex == n) {
						Message msg = new Message();
						msg.what = 259;
						mmHandler.sendMessage(msg);
						// 未变换图片，提前结束
						processing = false;
					} else {

						String log = "n is" + n;
						DebugLog.trace();
						log = "mTemplateData.mTemplateItemPicDataCount"
								+ mTemplateData.cellCount;
						DebugLog.trace();

						// 是否新加过图
						if (n >= mTemplateData.cellCount) {
							DebugLog.markSegment();
							mode = TOUCH_MODE_ZOOM;
						} else {
							// 选中已变换
							setSelectedFrame(n);
							// setSelectedFrame saves the old cell and loads the new piece before
							// onTouch prepares its matrix.
							processing = false;
						}

					}
				} else {
					mode = TOUCH_MODE_ZOOM;
				}

			} else if (TOUCH_MODE_ZOOM != mPointerCount) {
				mode = TOUCH_MODE_FAILURE;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			mode = TOUCH_MODE_FAILURE;
		}
		return mode;
	}

	/**
	 * 图片边界检查
	 * 
	 * @param mode
	 *            操作模式（0：初始化1：移动2：缩放3：旋转）
	 * @param isEnlarge
	 *            边界余量（0：正常边界；其他：放大边界）
	 */
	private void judgePicOverBoundary(int mode, int isEnlarge) {

		// Applies the pending change for mode to mCurrentItem.matrix and then pulls the result
		// back within limits. Mode 2 zooms by mSacle, mode 1 translates by mAddX and mAddY, mode 0
		// only corrects, and mode 3 corrects after a rotation. Any other mode changes nothing.
		// Exceptions are logged, and the matrix keeps whatever was already applied to it.
		try {

			// 原始剪切图矩阵参数数组
			float[] savedMatrixValues = new float[9];

			// With no selected item nothing is changed.
			if (mCurrentItem == null) {
				DebugLog.markSegment();
			} else {
				if (null == mCurrentItem.matrix) {
					mCurrentItem.initializeMatrix();
				}

				// Snapshot of the matrix before this call's change. It is used to undo a zoom that
				// goes past scale 1, and it is the array clampToBounds edits in drag and correct
				// modes.
				mCurrentItem.matrix.getValues(savedMatrixValues);

				// 当前矩阵参数数组
				float[] datas = new float[9];

				// Cell rectangle in view coordinates, the area the picture has to cover.
				float rectWidth = mCurrentItem.cellWidth;
				float recthHight = mCurrentItem.cellHeight;
				float rectXstart = mCurrentItem.cellX;
				float rectYstart = mCurrentItem.cellY;

				// 子模板镜框的宽高
				mCurrentItem.updateDisplaySize();
				// 图片缩放比例
				float scale = PicItem.getMatrixScale(mCurrentItem.matrix);

				// In drag and zoom modes onTouch has already reset the matrix to tempMatrix, so
				// the change applied here is the total since the gesture began.
				switch (mode) {
				// 缩放模式
				case TOUCH_MODE_ZOOM:
					if (null == mOrgin) {
						mOrgin = new PointF();
					}
					// The zoom always pivots on the cell centre, replacing any pinch midpoint left
					// in the shared mOrgin.
					mOrgin = getBoxCenter();

					mCurrentItem.matrix.postScale(mSacle, mSacle, mOrgin.x,
							mOrgin.y);

					String log = "__judgePicOverBoundary  mMatrix"
							+ mCurrentItem.matrix;
					DebugLog.trace();

					mCurrentItem.matrix.getValues(datas);
					scale = PicItem
							.getMatrixScale(mCurrentItem.matrix);

					log = "__judgePicOverBoundary  scale is" + scale;
					DebugLog.trace();

					// Caps the zoom at scale 1 by restoring the snapshot and rescaling by
					// mSacle/scale. Example: a pre-zoom scale of 0.8 with mSacle 1.5 gives 1.2, so
					// rate = 1.5/1.2 = 1.25, and 0.8 × 1.25 = 1.0.
					if (scale > 1) {
						log = "图片缩放过大 scale is" + scale;
						DebugLog.markFinish();
						// 还原本次缩放
						float rate = (float) (1 / (scale / mSacle));
						mCurrentItem.matrix.setValues(savedMatrixValues);
						if (null == mOrgin) {
							mCurrentItem.matrix.postScale(rate, rate, 0, 0);
							mOrgin = new PointF();
						} else {
							mCurrentItem.matrix.postScale(rate, rate, mOrgin.x, mOrgin.y);
						}
					}
					
					// The fit test uses the scale read after the zoom. If either displayed
					// dimension times scale, plus the margin, falls short of the cell, the matrix
					// is scaled by getFitScale()/scale so that it reaches the fit scale. Example:
					// scale 0.4 with fit 0.5 gives rate 1.25.
					if ((mCurrentItem.displayHeight * scale + isEnlarge < recthHight)
							|| (mCurrentItem.displayWidth * scale + isEnlarge < rectWidth)) {
						DebugLog.markFinish();
						float rate = (float) (mCurrentItem
								.getFitScale() / scale);
						if (null == mOrgin) {
							mCurrentItem.matrix.postScale(rate, rate, 0, 0);
							mOrgin = new PointF();
						} else {
							mCurrentItem.matrix
									.postScale(rate, rate, mOrgin.x, mOrgin.y);
						}
					}
					

					break;
				case TOUCH_MODE_DRAG:

					// mAddX and mAddY are measured from the touch-down point, and the matrix was
					// reset to tempMatrix, so the picture moves by the full finger offset and not
					// by per-event deltas.
					mCurrentItem.matrix.postTranslate(mAddX, mAddY);
					
					mCurrentItem.matrix.getValues(datas);

					// During a move the default margin is passed, so none of the edge corrections
					// fire until release.
					clampToBounds(savedMatrixValues, datas,
							rectWidth, recthHight, rectXstart, rectYstart,
							scale, isEnlarge, mCurrentItem.displayWidth,
							mCurrentItem.displayHeight, mCurrentItem.matrix);
					break;
				case TOUCH_MODE_NONE:
					// With margin 0 the edges are snapped first, and afterwards a picture smaller
					// than its cell is enlarged to the fit scale about mOrgin.
					mCurrentItem.matrix.getValues(datas);
					
					clampToBounds(savedMatrixValues, datas,
							rectWidth, recthHight, rectXstart, rectYstart,
							scale, isEnlarge, mCurrentItem.displayWidth, mCurrentItem.displayHeight, mCurrentItem.matrix);
					
					if ((mCurrentItem.displayHeight * scale + isEnlarge < recthHight)
							|| (mCurrentItem.displayWidth * scale + isEnlarge < rectWidth)) {
						DebugLog.markFinish();
						float rate = (float) (mCurrentItem.getFitScale() / scale);
						if (null == mOrgin) {
							mCurrentItem.matrix.postScale(rate, rate, 0, 0);
							mOrgin = new PointF();
						} else {
							mCurrentItem.matrix.postScale(rate, rate, mOrgin.x, mOrgin.y);
						}
					}
					break;
				// After a rotation the fit scaling runs first. The values and scale are then read
				// again so that the edge snapping works on the rescaled matrix.
				case 3:
					if ((mCurrentItem.displayHeight * scale + isEnlarge < recthHight)
							|| (mCurrentItem.displayWidth * scale + isEnlarge < rectWidth)) {
						DebugLog.markFinish();
						float rate = (float) (mCurrentItem.getFitScale() / scale);
						if (null == mOrgin) {
							mCurrentItem.matrix.postScale(rate, rate, 0, 0);
							mOrgin = new PointF();
						} else {
							mCurrentItem.matrix.postScale(rate, rate,
									mOrgin.x, mOrgin.y);
						}
					}
					mCurrentItem.matrix.getValues(datas);
					scale = PicItem.getMatrixScale(mCurrentItem.matrix);
					// The same array is passed as both source and target, so the corrections start
					// from the current matrix and not from the pre-rotation snapshot.
					clampToBounds(datas, datas, rectWidth, recthHight,
							rectXstart, rectYstart, scale, isEnlarge, 
							mCurrentItem.displayWidth, mCurrentItem.displayHeight, mCurrentItem.matrix);
					break;
				default:
					break;
				}


			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 限制边界
	 * 
	 * @param originMatrixValues
	 *            原始剪切图矩阵参数数组（修正值写入此数组后设置到矩阵）
	 * @param currentMatrixValues
	 *            当前变换后剪切图矩阵参数数组
	 * @param rectWidth
	 *            镜框宽度
	 * @param rectHight
	 *            镜框高度
	 * @param rectXstart
	 *            镜框的起始横坐标
	 * @param rectYstart
	 *            镜框的起始纵坐标
	 * @param scale
	 *            图片缩放比例
	 * @param isEnlarge
	 *            边界余量
	 */
	private void clampToBounds(final float[] originMatrixValues, float[] currentMatrixValues,
			float rectWidth, float rectHight, float rectXstart,
			float rectYstart, float scale, int isEnlarge, float picWidth, float picHeight, Matrix outMatrix) {

		// Entries 2 and 5 of the matrix values are the x and y translation. Depending on rotation
		// and flip, a translation marks either the picture's left/top edge, with the picture
		// extending in the positive direction, or its right/bottom edge, with the picture
		// extending in the negative direction. Each test reads currentMatrixValues, writes the
		// corrected translation into originMatrixValues and loads that whole array into outMatrix.
		// A rotation other than 0, 90, 180 or 270 is left untouched.
		try {
			if (null != mCurrentItem) {
				// At rotation 0, a horizontal flip makes the x translation the right edge and a
				// vertical flip makes the y translation the bottom edge; without the flips they
				// are the left and top edges.
				if (0 == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] - picWidth * scale > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							// The left edge here is the translation minus width × scale, so
							// setting the translation to width × scale + rectXstart puts the left
							// edge on the cell's left side.
							originMatrixValues[2] = picWidth * scale + rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							// Here the translation itself is the right edge, so it is set to the
							// cell's right side.
							originMatrixValues[2] = rectXstart + rectWidth;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							// Example: rectXstart 100 with the translation at 120 leaves a 20 px
							// gap on the left, so the translation becomes 100.
							originMatrixValues[2] = rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (scale * picWidth + currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							// Example: rectXstart 100, rectWidth 200, scale 0.5 and picWidth 500
							// give a 250 px wide picture. At translation 20 the right edge is at
							// 270, which is less than 300, so the translation becomes 300 − 250 =
							// 50.
							originMatrixValues[2] = rectXstart + rectWidth - scale * picWidth;
							outMatrix.setValues(originMatrixValues);
						}
					}

					if (mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] - picHeight * scale > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = picHeight * scale + rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (scale * picHeight + currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight - scale * picHeight;
							outMatrix.setValues(originMatrixValues);
						}
					}
				}
				
				else if (90 == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (scale * picWidth + currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth - scale * picWidth;
							outMatrix.setValues(originMatrixValues);
						}
					} 
					
					else if (!mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] - picWidth * scale > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = picWidth * scale + rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth;
							outMatrix.setValues(originMatrixValues);
						}
					}

					if (mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] - picHeight * scale > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = picHeight * scale + rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (scale * picHeight + currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight - scale * picHeight;
							outMatrix.setValues(originMatrixValues);
						}
					}
				}
				
				else if (180 == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (scale * picWidth + currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth - scale * picWidth;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] - picWidth * scale > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = picWidth * scale + rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth;
							outMatrix.setValues(originMatrixValues);
						}
					}

					if (mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (scale * picHeight + currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight - scale * picHeight;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] - picHeight * scale > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = picHeight * scale + rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight;
							outMatrix.setValues(originMatrixValues);
						}
					}
				}
				
				else if (270 == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] - picWidth * scale > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = picWidth * scale + rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipHorizontal) {
						// 图片左出界
						if (currentMatrixValues[2] > isEnlarge + rectXstart) {
							String log = "图片左出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片右出界
						if (scale * picWidth + currentMatrixValues[2] < rectXstart + rectWidth - isEnlarge) {
							String log = "图片右出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[2] = rectXstart + rectWidth - scale * picWidth;
							outMatrix.setValues(originMatrixValues);
						}
					}

					if (mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (scale * picHeight + currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight - scale * picHeight;
							outMatrix.setValues(originMatrixValues);
						}
					} else if (!mCurrentItem.flipVertical) {
						// 图片上出界
						if (currentMatrixValues[5] - picHeight * scale > isEnlarge + rectYstart) {
							String log = "图片上出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = picHeight * scale + rectYstart;
							outMatrix.setValues(originMatrixValues);
						}

						// 图片下出界
						if (currentMatrixValues[5] < rectYstart + rectHight - isEnlarge) {
							String log = "图片下出界 水平 " + mCurrentItem.flipHorizontal
									+ " 垂直 " + mCurrentItem.flipVertical;
							DebugLog.markFinish();
							originMatrixValues[5] = rectYstart + rectHight;
							outMatrix.setValues(originMatrixValues);
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Euclidean distance between pointers 0 and 1; for example (0,0) and (30,40) give 50. It
	 * returns 0 below ECLAIR or when a call throws, and callers reject values of 1 or less.
	 */
	private float getPointerDistance(MotionEvent event) {
		float distance = 0.0F;
		try {
			if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
				float x = VerifyMothod.getX(event, 0)
						- VerifyMothod.getX(event, 1);
				float y = VerifyMothod.getY(event, 0)
						- VerifyMothod.getY(event, 1);
				distance = (float) Math.sqrt(x * x + y * y);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return distance;
	}
	
	/**
	 * Direction 1 mirrors horizontally and 2 vertically; any other value only redraws. A missing
	 * matrix is first built from the frame's inner rect and scale for mIndex.
	 */
	private void flipItem(int direction) {
		try {
			if (null != mCurrentItem) {
				if (null == mCurrentItem.matrix) {
					Rect clipInnerRect = mPuzzleFrame.getInnerRect(mIndex);
					mCurrentItem.translateX = clipInnerRect.left;
					mCurrentItem.translateY = clipInnerRect.top;
					mCurrentItem.doubleScale = mPuzzleFrame.getScaleAt(mIndex);
					mCurrentItem.initializeMatrix();
				}
				// This local shadows the static mOrgin, so the shared pivot is left as it was.
				// Mirroring about the picture's centre keeps the picture in place.
				PointF mOrgin = getMatrixCenter();
				// 水平
				if (1 == direction) {
					// The flag is toggled so that clampToBounds and getMatrixCenter treat the
					// opposite edge as the one the translation marks.
					mCurrentItem.matrix.postScale(-1, 1, mOrgin.x, mOrgin.y);
					//取反
					mCurrentItem.flipHorizontal = (mCurrentItem.flipHorizontal == false);
					
				}
				// 垂直
				else if (2 == direction) {
					mCurrentItem.matrix.postScale(1, -1, mOrgin.x, mOrgin.y);
					//取反
					mCurrentItem.flipVertical = mCurrentItem.flipVertical == false;
				}
				redraw();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 获得剪切图中心点对应显示中心点的坐标值
	 * 
	 * @return 显示中心坐标值
	 */
	private PointF getMatrixCenter() {
		// Returns the displayed picture's centre in view coordinates: the translation plus or
		// minus half the scaled size, with the signs following the same rotation and flip rules as
		// clampToBounds. It returns null when there is no item or when an exception occurs.
		PointF centerPoint = null;
		try {
			centerPoint = new PointF();
			float[] matrixValues = new float[9];
			if (mCurrentItem == null) {
				centerPoint = null;
			} else {
				if (null == mCurrentItem.matrix) {
					Rect clipInnerRect = mPuzzleFrame.getInnerRect(mIndex);
					mCurrentItem.translateX = clipInnerRect.left;
					mCurrentItem.translateY = clipInnerRect.top;
					mCurrentItem.doubleScale = mPuzzleFrame.getScaleAt(mIndex);
					mCurrentItem.initializeMatrix();
				}

				mCurrentItem.matrix.getValues(matrixValues);

				// For a rotation of 90 or 270 degrees the x scale entry is 0, and entry 3 holds
				// ±scale, so the absolute value of that entry is used.
				float scale = matrixValues[0];
				scale = Math.abs((0.F == matrixValues[0] || 0.F == matrixValues[0]) ? matrixValues[3]
						: scale);

				// The item's size is filled in from its bitmap when it is still zero.
				if (0.F == mCurrentItem.itemWidth) {
					mCurrentItem.itemWidth = mCurrentItem.getBitmap().getWidth();
				}
				if (0.F == mCurrentItem.itemHeight) {
					mCurrentItem.itemHeight = mCurrentItem.getBitmap().getHeight();
				}

				float width = mCurrentItem.itemWidth;
				float hight = mCurrentItem.itemHeight;

				// Example: at rotation 0 without flips, with translation x 100, width 400 and
				// scale 0.5, the centre x is 100 + 100 = 200. At 90 and 270 degrees width and
				// height are swapped because the picture lies on its side.
				if (0.F == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] - (width * scale / 2);
					} else if (!mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] + (width * scale / 2);
					}
					if (mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] - (hight * scale / 2);
					} else if (!mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] + (hight * scale / 2);
					}
				} else if (90.F == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] + (hight * scale / 2);
					} else if (!mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] - (hight * scale / 2);
					}
					if (mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] - (width * scale / 2);
					} else if (!mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] + (width * scale / 2);
					}
				} else if (180.F == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] + (width * scale / 2);
					} else if (!mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] - (width * scale / 2);
					}
					if (mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] + (hight * scale / 2);
					} else if (!mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] - (hight * scale / 2);
					}
				} else if (270.F == mCurrentItem.rotation) {
					if (mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] - (hight * scale / 2);
					} else if (!mCurrentItem.flipHorizontal) {
						centerPoint.x = matrixValues[2] + (hight * scale / 2);
					}
					if (mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] + (width * scale / 2);
					} else if (!mCurrentItem.flipVertical) {
						centerPoint.y = matrixValues[5] - (width * scale / 2);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			centerPoint = null;
		}
		return centerPoint;
	}

	/**
	 * 获得镜框的中心点
	 * 
	 * @return 镜框的中心点
	 */
	private PointF getBoxCenter() {
		// Centre of the selected cell; for example cellX 100 with cellWidth 200 gives x 200. With
		// no selection it returns (0,0).
		PointF center = new PointF();
		if (mCurrentItem == null) {
			DebugLog.markSegment();
		} else {
			// 镜框的宽高
			float width = mCurrentItem.cellWidth;
			float hight = mCurrentItem.cellHeight;

			// 圆心
			center.set(mCurrentItem.cellX + (width / 2f),
					mCurrentItem.cellY + (hight / 2f));
		}
		return center;
	}

	/**
	 * 镜框选中模式
	 * 
	 * @param newIndex
	 *            新选中的镜框序号
	 */
	public final void setSelectedFrame(int newIndex) {
		// Posts 259, saves the current item into its frame cell, recycles that item's bitmap,
		// switches to newIndex, loads the frame's image for the new cell, makes sure a matrix
		// exists and posts 260. newIndex must be a valid index into pieces; clickHandler only
		// passes values below cellCount.
		try {
			Message msg = new Message();
			msg.what = 259;
			mmHandler.sendMessage(msg);

			try {
				// 保存当前镜框数据
				if (mCurrentItem != null) {
					// 当前矩阵等数据计算
					final PicItem data = mCurrentItem
							.computeControlData();

					// 翻转标记：水平为1，垂直为2
					int fp = 0;
					// Flip code sent to the frame: 0 none, 1 horizontal, 2 vertical, 3 both.
					if (data.flipHorizontal) {
						fp = 1;
					}
					if (data.flipVertical) {
						fp += 2;
					}

					// 剪切图的显示区域矩形
					final Rect clipDisplayRect = new Rect(mCurrentItem.cellX,
							mCurrentItem.cellY, mCurrentItem.cellX + mCurrentItem.cellWidth,
							mCurrentItem.cellY + mCurrentItem.cellHeight);
					
					// The picture is rendered onto a bitmap the size of the template so that its
					// matrix coordinates line up with the cell rectangle, and the result is then
					// cropped to the cell.
					Bitmap renderBitmap = Bitmap.createBitmap(
							mTemplateData.bitmap.getWidth(), mTemplateData
									.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					
					Canvas renderCanvas = new Canvas(renderBitmap);
					
					renderCanvas.drawBitmap(mCurrentItem.getBitmap(),
							mCurrentItem.matrix, null);

					Bitmap clipImg = BitmapUtils.crop(renderBitmap, 
							clipDisplayRect.left, clipDisplayRect.top,
							clipDisplayRect.right, clipDisplayRect.bottom);

					String log = "mItemPicPostionX is"
							+ data.translateX;
					DebugLog.trace();
					
					// The frame receives the cropped image together with the transform, using
					// itemPicScale × doubleScale as the combined scale.
					mPuzzleFrame.frame.drawCellImage(mIndex, 
								clipImg,
								(int) data.translateX,
								(int) data.translateY,
								data.itemPicScale * data.doubleScale,
								data.rotation, fp);
							
					
				}
				
				// 系统内存回收
				System.gc();				
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			
			// 回收剪切图资源文件
			if (mCurrentItem != null) {
				// The old piece's bitmap is recycled after saving because the frame now holds its
				// cropped rendering.
				BitmapUtils.recycleBitmap(mCurrentItem.bitmap);
			}
			
			// 设置选中镜框
			mIndex = newIndex;
			mCurrentItem = mTemplateData.pieces[newIndex];

			// 修改镜框展示图片
			PicItem nextItem = mCurrentItem;

			// When the frame has a live image for the new cell, that image replaces the piece's
			// own bitmap and sets its size; otherwise the piece keeps its bitmap.
			Bitmap currentBitmap = mPuzzleFrame.frame.getCellImage(newIndex);
			float pic_scale = mPuzzleFrame.getScaleAt(newIndex);

			if (null != currentBitmap && !currentBitmap.isRecycled()) {
				// 回收剪切图资源文件
				if (null != nextItem.bitmap
						&& !nextItem.bitmap.isRecycled()) {
					nextItem.bitmap.recycle();
					nextItem.bitmap = null;
				}
				
				System.gc();
				
				nextItem.bitmap = currentBitmap;
				nextItem.doubleScale = pic_scale;
				
				// 初始化剪切图
				nextItem.itemWidth = nextItem.bitmap.getWidth();
				nextItem.itemHeight = nextItem.bitmap.getHeight();
				
			} else {
				
				DebugLog.markSegment();
			}

			// A matrix is only created the first time a piece is selected, so selecting the cell
			// again keeps its earlier pan and zoom.
			if (null == mCurrentItem.matrix) {
				mPuzzleFrame.getInnerRect(newIndex);
				mCurrentItem.initializeMatrix();
			}
			
			Message msg2 = new Message();
			msg2.what = 260;
			mmHandler.sendMessage(msg2);
			
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	
	/*
	 * 保存当前镜框的变换数据
	 */
	public final boolean commitItem() {
		// Sends the current transform to the frame without rendering the picture. It returns false
		// only when there is no item, and it returns true even when the update throws.
		boolean ret = true;
		try {
			if (null == mCurrentItem) {
				ret = false;
				DebugLog.trace();
			} else {
				final PicItem data = mCurrentItem
						.computeControlData();

				// 翻转标记：水平为1，垂直为2
				int fp = 0;
				if (data.flipHorizontal) {
					fp = 1;
				}
				if (data.flipVertical) {
					fp += 2;
				}
				mPuzzleFrame.frame.setCellTransform(mIndex, (int) data.translateX,
						(int) data.translateY,
						data.itemPicScale * data.doubleScale,
						data.rotation, fp);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return ret;
	}
	
	/*
	 * 
	 * 清理垃圾
	 */
	public final boolean release() {
		// Recycles the selected piece's bitmap and the template bitmap. It always returns true.
		try {
			if (null != mCurrentItem) {
				BitmapUtils.recycleBitmap(mCurrentItem.getBitmap());
			}
			if (mTemplateData != null) {
				// 回收剪切图资源文件
				BitmapUtils.recycleBitmap(mTemplateData.bitmap);
				mTemplateData.bitmap = null;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return true;
	}
	

	/*
	 * 图像旋转90度
	 */
	public final int rotate() {
		// Returns 1 when an item was rotated, and 0 when none is selected or the rotation throws.
		int ret = 0;
		try {
			if (mCurrentItem != null) {
				// 旋转90度
				rotateMatrix(90);
				ret = 1;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return ret;
	}

	private void rotateMatrix(int deg) {
		try {
			if (mCurrentItem != null) {
				// 获取变换中点
				mOrgin = getMatrixCenter();
				// 旋转90度
				mCurrentItem.matrix.postRotate(90, mOrgin.x,
						mOrgin.y);
				// The matrix is always rotated by 90 while the stored rotation advances by deg;
				// rotate is the only caller and passes 90, so the two stay in step.
				mCurrentItem.rotation += deg;

				// ===========设置最终角度
				if (mCurrentItem.rotation >= 360) {
					// The angle is wrapped into the range 0–359; for example 270 + 90 = 360
					// becomes 0.
					mCurrentItem.rotation -= 360;
				}
				if (mCurrentItem.rotation < 0) {
					mCurrentItem.rotation = mCurrentItem.rotation + 360;
				}

				// ========设置翻转
				boolean temp = mCurrentItem.flipHorizontal;
				// After a quarter turn a horizontal mirror behaves as a vertical one for the edge
				// rules, so the two flags are swapped.
				mCurrentItem.flipHorizontal = mCurrentItem.flipVertical;
				mCurrentItem.flipVertical = temp;

				// 旋转后的边界检查
				judgePicOverBoundary(3, BIG_BOUNDARY_NONE);

				redraw();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	
	/*
	 * 水平翻转
	 */
	public final int flipHorizontal() {
		int ret = 0;
		try {
			if (null != mCurrentItem) {
				flipItem(1);
				ret = 1;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return ret;
	}
	
	/*
	 * 垂直翻转
	 */
	public final int flipVertical() {
		int ret = 0;
		try {
			if (null != mCurrentItem) {
				flipItem(2);
				ret = 1;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return ret;
	}
	
	// 刷新画面
	public final void redraw() {
		// Composes the template bitmap and shows it in mBeautyView. The finally block clears
		// processing, which ends the busy state for onTouch and clickHandler.
		try {
			if (mCurrentItem == null
					&& mTemplateData == null) {
				return;
			}
			// With no selection, the template bitmap is rebuilt from the frame's bitmap.
			if (mIndex < 0) {
				BitmapUtils.recycleBitmap(mTemplateData.bitmap);
				mTemplateData.bitmap = mPuzzleFrame.getFrameBitmap();
			}else if (mIndex == mLastIndex ){
				
			}else
			{
				// A newly selected index gets a fresh copy of the frame bitmap. For the same index
				// the existing bitmap is reused, because the cell area is fully repainted below.
				if (mIndex != mLastIndex) {
					mLastIndex = mIndex;
					BitmapUtils.recycleBitmap(mTemplateData.bitmap);
					mTemplateData.bitmap = mPuzzleFrame.copyFrameBitmap();
				}
			}

			if (mIndex >= 0) {
				// 剪切图显示的方框
				Rect mClipBoxRect = new Rect(mCurrentItem.cellX,
						mCurrentItem.cellY, mCurrentItem.cellX + mCurrentItem.cellWidth,
						mCurrentItem.cellY + mCurrentItem.cellHeight);

				// 显示的方框
				Bitmap mBorderBm = Bitmap
						.createBitmap(mTemplateData.bitmap.getWidth(),
								mTemplateData.bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);

				// 绘制模板显示的方框
				Canvas bc = new Canvas(mBorderBm);
				// The cell is filled opaque grey under the picture, so any part the picture leaves
				// uncovered shows grey and not stale pixels.
				Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
				bp.setStyle(Paint.Style.FILL);
				bp.setARGB(255, 128, 128, 128);
				bp.setAntiAlias(true);
				bc.drawRect(mClipBoxRect.left, mClipBoxRect.top,
						mClipBoxRect.right, mClipBoxRect.bottom, bp);
				bc.drawBitmap(mCurrentItem.getBitmap(), mCurrentItem.matrix, null);

				Canvas c = new Canvas(mTemplateData.bitmap);
				// Using the same source and destination rectangle copies only the cell area, which
				// clips the picture to its cell.
				c.drawBitmap(mBorderBm, mClipBoxRect, mClipBoxRect, null);
				mBorderBm.recycle();
				mBorderBm = null;
						
				// The red rim is drawn only while the activity's pieceToolbar is visible.
				if(templateActivity.pieceToolbar.isShown()){
					// 边框画笔
					Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					rimPaint.setStyle(Paint.Style.STROKE);
					rimPaint.setARGB(178, 255, 76, 76);
					rimPaint.setAntiAlias(true);
					// The inset is mLineWidth − scaleFactor, which equals scaleFactor. Example:
					// scaleFactor 1.5 gives a 3 px stroke centred 1.5 px inside the edge, so the
					// stroke covers the first 3 px inside the cell.
					rimPaint.setStrokeWidth(mLineWidth);

					// 绘制剪切图显示的方框
					c.drawRect(mClipBoxRect.left + (mLineWidth - ShareState.scaleFactor), 
							mClipBoxRect.top + (mLineWidth - ShareState.scaleFactor),
							mClipBoxRect.right - (mLineWidth - ShareState.scaleFactor), 
							mClipBoxRect.bottom - (mLineWidth - ShareState.scaleFactor),
							rimPaint);
				}

			}
			
			System.gc();
			
			mBeautyView.setImageBitmap(mTemplateData.bitmap);

		} catch (Exception e) {
			DebugLog.logException(e);
		}finally{
			processing = false;
		}
	}
	
	@Override
	public synchronized final boolean onTouch(View view, MotionEvent event) {
		// Events that arrive while processing is set are dropped but still reported as handled.
		boolean ret = true;
		try {
			if (!processing) {
				processing = true;
				// 多触点操作：获取触点数目
				if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
					mPointerCount = VerifyMothod.getPointerCount(event);
				}
				// 根据触摸事件执行相应的操作
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Touch-down selects or keeps a cell, makes sure the piece has a matrix, saves
				// that matrix as tempMatrix and records the down point for dragging.
				case MotionEvent.ACTION_DOWN:
					// 未选中有效镜框
					if (2 == clickHandler(event)) {
						processing = false;
						return ret;
					}
					// Returning false on ACTION_DOWN means Android delivers no further events of
					// this gesture to the listener.
					if (mCurrentItem == null) {
						processing = false;
						return false;
					}
					// 矩阵为空初始化
					if (null == mCurrentItem.matrix) {
						Rect clipInnerRect = mPuzzleFrame.getInnerRect(mIndex);
						mCurrentItem.translateX = clipInnerRect.left;
						mCurrentItem.translateY = clipInnerRect.top;
						mCurrentItem.doubleScale = mPuzzleFrame.getScaleAt(mIndex);
						mCurrentItem.initializeMatrix();
					}
					// 根据原始矩阵，缓存矩阵
					mCurrentItem.tempMatrix.set(mCurrentItem.matrix);
					// 点击开始点的坐标
					if (null == mDownPoint) {
						mDownPoint = new PointF();
					}
					mDownPoint.set(event.getX(), event.getY());
					// 触摸模式-拖动
					mTouchMode = TOUCH_MODE_DRAG;
					break;
				case MotionEvent.ACTION_UP:
					// A double tap is an UP within 300 ms of the previous UP; the check that
					// mLastClickTime is non-zero excludes the first tap.
					if (System.currentTimeMillis() - mLastClickTime < EVENT_INTERVAL_TIME 
							&& mLastClickTime != 0) {
						// 双击缩放
						DebugLog.trace();
						float scle = PicItem.getMatrixScale(mCurrentItem.matrix);
						float min_scle = mCurrentItem.getFitScale();
						String log = "scale is " + scle + " minScale is "
								+ min_scle;
						DebugLog.trace();
						// When the scale is at least halfway between the fit scale and 1, the
						// picture is zoomed out by half; otherwise it is doubled. Example: with
						// fit 0.4, scale 0.8 gives 0.2 ≤ 0.4, so it zooms out; scale 0.5 gives 0.5
						// > 0.1, so it doubles, and the zoom cap stops it at 1.
						if (SCALE_DEFAULT - scle <= scle - min_scle) {
							mSacle = 0.5F;
							DebugLog.trace();
						} else {
							mSacle = 2F;
							DebugLog.trace();
						}
						mOrgin = getBoxCenter();

						judgePicOverBoundary(TOUCH_MODE_ZOOM,
								BIG_BOUNDARY_NONE);

					}

					// 释放屏幕操作，触摸模式清零
					mTouchMode = TOUCH_MODE_NONE;
					// 释放屏幕时，判断是否越界，进行越界修正
					judgePicOverBoundary(TOUCH_MODE_NONE,
							BIG_BOUNDARY_NONE);
					// 记录点击时间
					mLastClickTime = System.currentTimeMillis();
					break;
				// 多点触控抬起
				case MotionEvent.ACTION_POINTER_UP:
					DebugLog.markFinish();
					// Lifting one finger ends the pinch and corrects the edges; moves of the
					// remaining finger do nothing until a new touch-down.
					if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
						mTouchMode = TOUCH_MODE_NONE;
						// 释放屏幕时，判断是否越界，进行越界修正
						judgePicOverBoundary(TOUCH_MODE_NONE, BIG_BOUNDARY_NONE);
					}
					break;
				// 多点触控按下
				case MotionEvent.ACTION_POINTER_DOWN:
					// The pinch only starts when the fingers are more than 1 px apart, so the
					// later ratio never divides by a near-zero distance; otherwise drag mode
					// stays. The midpoint is written into mOrgin, but the zoom in
					// judgePicOverBoundary pivots on the cell centre.
					if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
						// 两指距离
						mSpreadDistance = getPointerDistance(event);

						// 两指操作有效范围
						if (mSpreadDistance > 1F) {
							// 当前矩阵为基准矩阵
							mCurrentItem.tempMatrix.set(mCurrentItem.matrix);
							// 两指中点作为缩放中心
							setMidPoint(mOrgin, event);
							// 触摸模式-缩放
							mTouchMode = TOUCH_MODE_ZOOM;
						}

					}
					break;
				// 滑动操作
				case MotionEvent.ACTION_MOVE:
					if (mTouchMode == TOUCH_MODE_DRAG) {
						DebugLog.markFinish();
						// 重置矩阵数据到原始剪切图矩阵
						mCurrentItem.matrix
								.set(mCurrentItem.tempMatrix);

						// 改变剪切图的移动矩阵
						mAddX = (event.getX() - mDownPoint.x);
						// Example: touching down at x 100 and moving to 130 gives an offset of 30
						// from tempMatrix.
						mAddY = event.getY() - mDownPoint.y;
						judgePicOverBoundary(TOUCH_MODE_DRAG,
								BIG_BOUNDARY_DEFAULT);
					} else if (mTouchMode == TOUCH_MODE_ZOOM) {
						float spreadDistance = getPointerDistance(event);
						// 两指缩放范围
						if (spreadDistance > 1F) {
							// The zoom ratio is measured against the pinch-start distance and
							// applied to the pinch-start matrix; for example, spreading from 100
							// px to 150 px gives 1.5.
							DebugLog.markFinish();
							// 缩放比例
							mSacle = spreadDistance / mSpreadDistance;
							// 缩放
							mCurrentItem.matrix.set(mCurrentItem.tempMatrix);
							judgePicOverBoundary(TOUCH_MODE_ZOOM, BIG_BOUNDARY_DEFAULT);
						}
					}
					break;

				}

				// Once a cell is selected, every handled event is redrawn.
				if (mIndex >= 0) {
					redraw();
				}
				processing = false;
			}

		} catch (Exception e) {
			DebugLog.logException(e);
			// The flag is cleared here so that a failing event doesn't block all later ones.
			processing = false;
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 将两指的中间点写入给定的点
	 * 
	 * @param point
	 * @param event
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		// When point is null, the midpoint goes into a new PointF that is then dropped, so callers
		// must pass a non-null point to receive it.
		try {
			if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
				float mTouchEventXNumC = VerifyMothod.getX(event,
						0)
						+ VerifyMothod.getX(event, 1);
				float mTouchEventYNumC = VerifyMothod.getY(event,
						0)
						+ VerifyMothod.getY(event, 1);
				(point == null ? new PointF() : point).set(mTouchEventXNumC / 2.0F,
						mTouchEventYNumC / 2.0F);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

}
