/*
 * Adds pinch zoom, key navigation and animated GIF display to ImageViewTouchBase. Touch gestures
 * rebuild supportMatrix from a snapshot taken at gesture start, and the view matrix is reapplied
 * after every event. Key presses either pan the image or ask the owning ViewImageActivity to
 * switch images, so each constructor requires its context to be that activity. loadGif starts a
 * GifDecoder that reports back through onGifFrameReady, which keeps the latest frame in
 * currentFrame and either messages frameHandler or starts a GifPlayer. onDraw paints that frame
 * over the base image, fitted and transformed by the current view matrix.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renvozo.kankan.gif.GifDecoder;
import com.renvozo.kankan.gif.GifListener;
import com.renvozo.kankan.mtxx.DebugLog;

import java.io.InputStream;

public class ImageViewTouch extends ImageViewTouchBase implements GifListener {
    private final ViewImageActivity viewerActivity;
    private boolean keyScrollLocked;
    /**
     * Until this time, left and right keys pan instead of switching image; it is set 500 ms past
     * each switch.
     */
    private long lastKeyTime;

	int state = 0;
	/**
	 * 0 idle, 1 drag, 2 pinch zoom.
	 */
	int touchMode = 0;
	PointF lastTouchPoint = new PointF();
	PointF zoomCenter = new PointF();
	/**
	 * Finger spacing when the pinch started; the zoom factor is the current spacing divided by
	 * this.
	 */
	float lastSpacing = 1f;
	/**
	 * Copy of supportMatrix at gesture start; each move reapplies its change to this copy so
	 * offsets and scales do not compound.
	 */
	private final Matrix savedMatrix = new Matrix();

	public GifDecoder gifDecoder = null;
	Bitmap currentFrame = null;

	boolean gifRunning = true;
	boolean frozen = false;

	private Rect cropRect = null;

	private GifPlayer gifPlayer = null;
	private ImageViewTouch$GifImageType gifType = ImageViewTouch$GifImageType.SYNC_DECODER;

	final Handler frameHandler = new GifFrameHandler(this);

	public ImageViewTouch(Context context) {
		super(context);
		setLongClickable(false);

		// The cast throws ClassCastException unless the context is a ViewImageActivity.
		viewerActivity = (ViewImageActivity) context;
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(false);
		viewerActivity = (ViewImageActivity) context;
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLongClickable(false);
		viewerActivity = (ViewImageActivity) context;
	}

	/**
	 * Distance between the first two pointers, so at least two are required; (0,0) and (3,4) give
	 * 5.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void sendFrameMessage() {
		if (frameHandler != null) {
			Message msg = frameHandler.obtainMessage();

			frameHandler.sendMessage(msg);
		}
	}

	public final void stopGif() {
		if (gifPlayer != null) {
			// A NoSuchMethodError from destroy is ignored so gifRunning is still cleared.
			try {
				gifPlayer.destroy();
			} catch (NoSuchMethodError e) {
			}
			gifRunning = false;
		}
	}

	public final void loadGif(InputStream input) {
		// Frees the previous decoder first; the new one reports to onGifFrameReady because this
		// view is its listener.
		if (gifDecoder != null) {
			gifDecoder.free();
			gifDecoder = null;
		}
		gifDecoder = new GifDecoder(input, this);
		gifDecoder.start();
	}

	@Override
	public final void onGifFrameReady(boolean input, int result) {
		if (input) {
			if (gifDecoder != null) {
				switch (gifType) {
				// Acts only on result -1: with more than one frame it starts a GifPlayer that is
				// not kept in gifPlayer, and with one frame it just sends a message.
				case WAIT_FINISH:
					if (result == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							new GifPlayer(this).start();
						} else {
							sendFrameMessage();
						}
					}
					break;
				// Result 1 takes the decoder's current image for onDraw, and -1 only sends a
				// message. Any other value starts a GifPlayer, but only while gifPlayer is still
				// unset.
				case SYNC_DECODER:
					if (result == 1) {
						currentFrame = gifDecoder
								.getImage();
						sendFrameMessage();
					} else if (result == -1) {
						sendFrameMessage();
					} else {
						if (gifPlayer == null) {
							gifPlayer = new GifPlayer(this);
							gifPlayer.start();
						}
					}
					break;
				// Result 1 shows the new image; -1 starts one GifPlayer when there are several
				// frames; other values are ignored.
				case COVER:
					if (result == 1) {
						currentFrame = gifDecoder
								.getImage();
						sendFrameMessage();
					} else if (result == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							if (gifPlayer == null) {
								gifPlayer = new GifPlayer(this);
								gifPlayer.start();
							}
						} else {
							// single frame gif file
							sendFrameMessage();
						}
					}
					break;
				}
			} else {
				DebugLog.trace();
			}
		}
	}

	protected final void onScrolled(float dx, float dy) {
		super.panBy(dx, dy);
		this.center(true, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gifDecoder != null) {
			if (currentFrame == null) {
				currentFrame = gifDecoder
						.getImage();
			}
			if (currentFrame != null) {
				RectF drawTo = null;
				// Integer division compares the aspect ratios: a 300x200 frame gives 1 and a
				// 480x800 view gives 0, so that frame is fitted to the view width.
				if (currentFrame.getWidth() / currentFrame.getHeight() > getWidth()
						/ getHeight()) {
					float x = getWidth();
					float y = (getWidth() * currentFrame.getHeight())
							/ currentFrame.getWidth();
					if (y > getHeight()) {
						y = getHeight();
						x = (getHeight() * currentFrame.getWidth())
								/ currentFrame.getHeight();
					}
					Matrix current = getImageViewMatrix();
					float scale = x / currentFrame.getWidth();
					// Caps enlargement at three times the frame size: a 100x50 frame fitted to a
					// 480-wide view would scale 4.8x, so it is drawn 300x150 instead.
					if (scale > 3 || y / currentFrame.getHeight() > 3) {
						x = 3 * currentFrame.getWidth();
						y = 3 * currentFrame.getHeight();
					}
					RectF viewBound = new RectF(0, 0, x, y);
					// Applies the current zoom and pan so the GIF frame moves with the base image.
					current.mapRect(viewBound);
					y = viewBound.height();
					x = viewBound.width();
					float left = 0, top = 0;
					// If the frame is smaller than the view it is centered; if larger, it is
					// shifted by the gap so no empty band shows at the top or bottom.
					if (y < getHeight()) {
						top = (getHeight() - y) / 2 - viewBound.top;
					} else if (viewBound.top > 0)
						top = -viewBound.top;
					else if (viewBound.bottom < getHeight()) {
						top = getHeight() - viewBound.bottom;
					}

					// The same rule applies horizontally: a 300-wide bound at left 20 in a
					// 480-wide view gets left = 90 - 20 = 70, so it starts at x 90.
					if (x < getWidth()) {
						left = (getWidth() - x) / 2 - viewBound.left;
					} else if (viewBound.left > 0) {
						left = -viewBound.left;
					} else if (viewBound.right < getWidth()) {
						left = getWidth() - viewBound.right;
					}
					drawTo = viewBound;

					// Restoring to the saved count keeps the translation from affecting later
					// drawing on this canvas.
					int count = canvas.getSaveCount();
					canvas.save();
					canvas.translate(left, top);
					canvas.drawBitmap(currentFrame, null, drawTo, null);
					canvas.restoreToCount(count);
				} else {
					// Mirrors the branch above for relatively taller frames, fitting height first
					// and then width.
					float y = getHeight();
					float x = (getHeight() * currentFrame.getWidth())
							/ currentFrame.getHeight();
					if (x > getWidth()) {
						x = getWidth();
						y = (getWidth() * currentFrame.getHeight())
								/ currentFrame.getWidth();
					}
					Matrix current = getImageViewMatrix();
					float scale = x / currentFrame.getWidth();
					if (scale > 3 || y / currentFrame.getHeight() > 3) {
						x = currentFrame.getWidth() * 3;
						y = currentFrame.getHeight() * 3;
					}
					RectF viewBound = new RectF(0, 0, x, y);
					current.mapRect(viewBound);
					y = viewBound.height();
					x = viewBound.width();
					float left = 0, top = 0;
					if (y < getHeight()) {
						top = (getHeight() - y) / 2 - viewBound.top;
					} else if (viewBound.top > 0)
						top = -viewBound.top;
					else if (viewBound.bottom < getHeight()) {
						top = getHeight() - viewBound.bottom;
					}

					if (x < getWidth()) {
						left = (getWidth() - x) / 2 - viewBound.left;
					} else if (viewBound.left > 0) {
						left = -viewBound.left;
					} else if (viewBound.right < getWidth()) {
						left = getWidth() - viewBound.right;
					}
					drawTo = viewBound;

					int count = canvas.getSaveCount();
					canvas.save();
					canvas.translate(left, top);
					canvas.drawBitmap(currentFrame, null, drawTo, null);
					canvas.restoreToCount(count);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Every key is ignored and reported unhandled while the activity blocks input.
        if (viewerActivity.inputBlocked) return false;

		// DPAD_UP through DPAD_RIGHT are consecutive codes, so unless keyScrollLocked is set the
		// four arrows go straight to the base class. Only other keys, DPAD_CENTER included, reach
		// this switch.
		if (keyScrollLocked || keyCode < KeyEvent.KEYCODE_DPAD_UP
				|| keyCode > KeyEvent.KEYCODE_DPAD_RIGHT) {
            // -2 means the key did not request another image
            int nextIndex = -2;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    viewerActivity.onKeyDown(keyCode, msg);
                    return super.onKeyDown(keyCode, msg);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // In pick mode, returns the current file's Uri to the caller and closes the
                    // viewer.
                    if (viewerActivity.isPickMode()) {
                        MediaFile file = viewerActivity.imageList.get(viewerActivity.currentIndex);
                        viewerActivity.setResult(Activity.RESULT_OK, new Intent()
                                .setData(file.getUri()));
                        viewerActivity.finish();
                    }
                    return super.onKeyDown(keyCode, msg);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // When zoomed in, or within 500 ms of the last switch, the key pans 20 px
                    // instead; after a switch at 1000 ms, presses before 1500 ms pan.
                    if (!(getScale() <= 1.0f) || msg.getEventTime() < lastKeyTime) {
                        panBy(-20.0f, 0.0f);
                        center(true, false);
                        break;
                    }
                    nextIndex = viewerActivity.currentIndex + 1;
                    lastKeyTime = msg.getEventTime() + 500;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!(getScale() <= 1.0f) || msg.getEventTime() < lastKeyTime) {
                        panBy(20.0f, 0.0f);
                        center(true, false);
                        break;
                    }
                    nextIndex = viewerActivity.currentIndex - 1;
                    lastKeyTime = msg.getEventTime() + 500;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    panBy(0.0f, 20.0f);
                    center(false, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    panBy(0.0f, -20.0f);
                    center(false, true);
                    break;
                case KeyEvent.KEYCODE_DEL:
                    MenuActions.show(viewerActivity, viewerActivity.deleteAction);
                    return super.onKeyDown(keyCode, msg);
                default:
                    return super.onKeyDown(keyCode, msg);
            }
            // A valid index cancels any pending change and switches while holding the activity's
            // lock; an out-of-range one, such as -1 on the first image, just recenters.
            if (nextIndex >= 0 && nextIndex < viewerActivity.imageList.size()) {
                synchronized (viewerActivity) {
                    viewerActivity.cancelChange(1);
                    viewerActivity.changeImage(nextIndex, true, 1);
                }
            } else if (nextIndex != -2) {
                center(true, true);
            }
            return true;
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Overscroll flags follow the sign beyond 3 in either direction, clear at exactly 0,
			// and otherwise keep their previous values.
			if (overscroll < -3) {
				overscrollNegative = true;
				overscrollPositive = false;
			} else if (overscroll > 3) {
				overscrollNegative = false;
				overscrollPositive = true;
			} else if (overscroll == 0) {
				overscrollNegative = false;
				overscrollPositive = false;
			}
			savedMatrix.set(supportMatrix);
			lastTouchPoint.set(event.getX(), event.getY());
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// Drag: translates the gesture-start matrix by the distance from the first touch
				// point.
				supportMatrix.set(savedMatrix);
				supportMatrix.postTranslate(event.getX() - lastTouchPoint.x, event.getY()
						- lastTouchPoint.y);
			} else if (touchMode == 2) {
				float newSpacing = spacing(event);
				if (newSpacing > 5f) {
					viewerActivity.zoomed = true;
					supportMatrix.set(savedMatrix);
					// Scales about the two-finger midpoint by the spacing ratio; 100 px growing to
					// 150 px zooms 1.5x relative to gesture start.
					supportMatrix.postScale(newSpacing / lastSpacing, newSpacing / lastSpacing,
							zoomCenter.x, zoomCenter.y);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers 5 px apart or less count as a drag, which keeps the matrix saved at
			// ACTION_DOWN; wider spacing starts a pinch from a fresh snapshot.
			touchMode = 1;
			lastSpacing = spacing(event);
			if (lastSpacing > 5f) {
				savedMatrix.set(supportMatrix);
				zoomCenter.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// On lifting a finger, zoom above maxZoom is clamped and zoom at or below 1 snaps back
			// to 1. The activity's zoomed flag follows the result.
			if (getScale() > maxZoom()) {
				zoomTo(maxZoom(), zoomCenter.x, zoomCenter.y);
			}
			if (getScale() <= 1) {
				zoomTo(1, zoomCenter.x, zoomCenter.y);
				viewerActivity.zoomed = false;
			} else {
				viewerActivity.zoomed = true;
			}
			touchMode = 0;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Applied after every action; false is then returned, so the event is never marked
		// consumed.
		setImageMatrix(getImageViewMatrix());
		return false;
	}
}
