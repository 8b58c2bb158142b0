package com.renvozo.kankan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its bitmap into the view (baseMatrix) and applies the user's zoom and pan
 * on top of that (supportMatrix). The viewer pages, the crop view and the effect view build on it.
 */
public class ImageViewTouchBase extends ImageView {
    /**
     * Fits the rotated bitmap into the view, at most 3 times its own size.
     */
    protected final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix.
     */
    public final Matrix supportMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null, 0);

    /**
     * Horizontal correction made by the last center call: 0 while the image stays inside its
     * bounds, else how far it was pushed back at a side edge.
     */
    public int overscroll;
    public float offsetX;
    public boolean overscrollNegative;
    public boolean overscrollPositive;

    /**
     * The zoom animation in progress, or null.
     */
    ZoomAnimator animator;

    private BitmapStore recycler;
    // A bitmap set before the first layout is applied once the view has its size
    private Runnable onLayoutRunnable;
    /**
     * These stay -1 until the first layout; computeBaseMatrix then falls back to getWidth and
     * getHeight.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    public ImageViewTouchBase(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Bitmaps this view stops showing go back to the store instead of being kept.
     */
    public final void setRecycler(BitmapStore store) {
        recycler = store;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // The runnable is cleared before it runs, because it may defer itself again and set a new
        // one.
        Runnable pending = onLayoutRunnable;
        if (pending != null) {
            onLayoutRunnable = null;
            pending.run();
        }
        // The bitmap is fitted again after every layout, for example after a size change; the
        // user's zoom is kept.
        if (bitmapDisplayed.getBitmap() != null) {
            computeBaseMatrix(bitmapDisplayed, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap recycled by the cache while still shown is skipped until the page is rebuilt
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        // Drawing a recycled bitmap throws, so this frame is left empty instead.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    private void setImageBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        Bitmap old = bitmapDisplayed.getBitmap();
        bitmapDisplayed.setBitmap(bitmap);
        bitmapDisplayed.setRotation(rotation);
        // The old bitmap goes back to the store only if it was replaced. Setting the same bitmap
        // again keeps it.
        if (old != null && old != bitmap && recycler != null) {
            recycler.release(old);
        }
    }

    /**
     * Shows nothing and forgets the zoom.
     */
    public final void clear() {
        setRotatedBitmap(new RotatedBitmap(null, 0), true);
    }

    /**
     * Shows the bitmap at its rotation. With resetZoom the user's zoom and pan are dropped;
     * without it they are kept, so a sharper copy of the same image can replace a preview.
     */
    public final void setRotatedBitmap(final RotatedBitmap bitmap, final boolean resetZoom) {
        // Before the first layout there is no size to fit to. Only the latest deferred call is
        // kept, and onLayout runs it.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setRotatedBitmap(bitmap, resetZoom);
                }
            };
            return;
        }
        if (bitmap.getBitmap() != null) {
            computeBaseMatrix(bitmap, baseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null, 0);
        }
        if (resetZoom) {
            supportMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Moves the image back so that it is centred on each axis where it is smaller than the view,
     * and leaves no gap at an edge where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmapDisplayed.getBitmap() == null) {
            return;
        }
        Matrix matrix = getImageViewMatrix();
        RectF rect = new RectF(0, 0, bitmapDisplayed.getBitmap().getWidth(),
                bitmapDisplayed.getBitmap().getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int height1 = getHeight();
            if (height < height1) {
                // Smaller than the view: centred. For example, a view 1000 tall, an image 600 tall
                // and a top at 100 give deltaY 100.
                deltaY = (height1 - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < height1) {
                deltaY = height1 - rect.bottom;
            }
        }
        if (horizontal) {
            int width1 = getWidth();
            if (width < width1) {
                deltaX = (width1 - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < width1) {
                deltaX = width1 - rect.right;
            }
            // Only the horizontal correction is recorded. overscroll is that value cut to an int.
            offsetX = deltaX;
            overscroll = (int) deltaX;
        }
        supportMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private void computeBaseMatrix(RotatedBitmap bitmap, Matrix matrix) {
        float width = viewWidth > 0 ? viewWidth : getWidth();
        float height = viewHeight > 0 ? viewHeight : getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        // Small images are enlarged at most 3 times
        float scale = Math.min(Math.min(width / w, 3.0F), Math.min(height / h, 3.0F));
        // The order is rotate, then scale, then translate to centre the scaled size in the view.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - w * scale) / 2.0F, (height - h * scale) / 2.0F);
    }

    /**
     * baseMatrix followed by supportMatrix; the returned matrix is reused by the next call.
     */
    public final Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(supportMatrix);
        return displayMatrix;
    }

    /**
     * The user's zoom, 1 when the image just fits the view.
     */
    public final float getScale() {
        supportMatrix.getValues(matrixValues);
        // supportMatrix only gets equal scales and translations, so MSCALE_X is the zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Enough zoom to see the bitmap's own pixels 4 times enlarged, and at least 3.
     */
    public final float maxZoom() {
        if (bitmapDisplayed.getBitmap() == null || getWidth() <= 0 || getHeight() <= 0) {
            return 3.0F;
        }
        float fw = (float) bitmapDisplayed.getWidth() / (float) getWidth();
        float fh = (float) bitmapDisplayed.getHeight() / (float) getHeight();
        // For example, a 4000 x 3000 bitmap in a 1000 x 2000 view gives fw 4 and fh 1.5, so the
        // limit is 16.
        return Math.max(Math.max(fw, fh) * 4.0F, 3.0F);
    }

    /**
     * Zooms to the scale about the point (cx, cy), at most maxZoom.
     */
    public void zoomTo(float scale, float cx, float cy) {
        float max = maxZoom();
        if (scale > max) {
            scale = max;
        }
        // The scale is applied relative to the current zoom. For example, going from 2 to 3 posts
        // 1.5.
        float delta = scale / getScale();
        supportMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getImageViewMatrix());
        // The image is re-centred after every zoom, so it leaves no gaps at the edges.
        center(true, true);
    }

    /**
     * Zooms to the scale over durationMs milliseconds; a new zoom or cancel() stops a running one.
     */
    final void zoomTo(float scale, float cx, float cy, float durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        animator = new ZoomAnimator(scale, cx, cy, durationMs);
        post(animator);
    }

    /**
     * Back to the fitted image without zoom or pan.
     */
    public final void reset() {
        supportMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    public void panBy(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * One step of a zoom animation per frame.
     */
    final class ZoomAnimator implements Runnable {
        private final float targetScale;
        private final float oldScale;
        private final float cx;
        private final float cy;
        private final float durationMs;
        private final long startTime = System.currentTimeMillis();
        private boolean cancelled;

        ZoomAnimator(float scale, float cx, float cy, float durationMs) {
            this.targetScale = scale;
            this.oldScale = getScale();
            this.cx = cx;
            this.cy = cy;
            this.durationMs = durationMs;
        }

        public final void run() {
            if (cancelled) {
                return;
            }
            // elapsed is capped, so the last step lands exactly on the target. For example, going
            // from 1 to 3 over 300 ms gives 2 at 150 ms.
            float elapsed = Math.min(durationMs, System.currentTimeMillis() - startTime);
            zoomTo(oldScale + (targetScale - oldScale) * elapsed / durationMs, cx, cy);
            if (elapsed < durationMs) {
                post(this);
            } else if (animator == this) {
                animator = null;
            }
        }

        final void cancel() {
            cancelled = true;
            // removeCallbacks drops the queued step; the cancelled flag stops a step that is
            // already running.
            removeCallbacks(this);
            if (animator == this) {
                animator = null;
            }
        }
    }
}
