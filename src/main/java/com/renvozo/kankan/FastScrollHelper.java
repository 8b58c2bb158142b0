/*
 * Draws and drives a draggable fast-scroll thumb for a GridViewSpecial. The grid reports its
 * scroll position through onPageScrolled, which decides whether the thumb is worth showing and
 * places it. draw paints it each frame, and onTouchEvent lets the user drag it to scroll the grid.
 * A ScrollFadeRunnable shares the state field: it is posted 1.5 s after scrolling stops (or 1 s
 * after a drag ends) and moves the thumb into the fading state, in which draw shrinks and dims it
 * until it is hidden. In state 0, draw paints nothing and onTouchEvent consumes the event without
 * acting on it.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class FastScrollHelper {
    final GridViewSpecial gridView;
    // 0 hidden, 2 shown, 3 dragged by the user, 4 fading out
    int state;
    /**
     * Fast scroll turns on only when total / visible is at least this value: total 40 with visible
     * 10 gives 4.0 and enables it, while total 30 gives 3.0 and does not.
     */
    private static int fastScrollThreshold = 4;
    /**
     * Starting at -1 forces the first call with a positive visible amount to compute
     * fastScrollEnabled.
     */
    private int pageCount = -1;
    ScrollFadeRunnable fadeTask;
    private final Handler handler = new Handler();

    private Drawable thumbDrawable;
    private int thumbHeight;
    private int thumbWidth;
    private Drawable labelBackground;

    /**
     * Allows one scrollTo per drag step; onPageScrolled sets it back to true once the grid reports
     * the new position.
     */
    private boolean readyToScroll;
    private float thumbY;
    /**
     * Set while draw narrows the thumb during a fade, so the next positioning in onPageScrolled
     * restores the full bounds.
     */
    private boolean boundsDirty;
    private boolean showLabel;
    private boolean fastScrollEnabled;
    private int lastPage;
    private int labelSize;
    private RectF labelRect;
    private String label;
    private Paint paint;
    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Anchors the thumb at the grid's right edge at its full intrinsic size, with alpha 208, the
     * value the fade starts from; the vertical offset is applied in draw through a canvas
     * translation.
     */
    private void resetThumbBounds() {
        int width = gridView.getWidth();
        thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
        thumbDrawable.setAlpha(208);
    }

    public final int getState() {
        return state;
    }

    public final void setState(int newState) {
        // Case 2 falls through into case 3, so showing the thumb also cancels a pending fade, and
        // the bounds are reset only when coming from another state. Entering 4 only invalidates,
        // because ScrollFadeRunnable sets the fade timing before calling this.
        switch (newState) {

            case 4:
                gridView.invalidate();
                break;
            case 2:
                if (state != 2)
                    resetThumbBounds();
            case 3:
                handler.removeCallbacks(fadeTask);
                break;
            case 0:
                handler.removeCallbacks(fadeTask);
                break;
        }
        state = newState;
    }

    final void onPageScrolled(int offset, float visible, int total) {
        if (pageCount != total && visible > 0.0F) {
            pageCount = total;
            fastScrollEnabled = (pageCount / visible) >= fastScrollThreshold;
        }
        if (!fastScrollEnabled) {
            if (state != 0) {
                setState(0);
                return;
            }
        } else {
            // Skipped while dragging (state 3), so the finger positions the thumb rather than the
            // grid.
            if (total - visible > 0.0F && state != 3) {
                // Example: height 800, thumbHeight 80, total 100, visible 20 and offset 40 give 40
                // × 720 / 80 = 360.
                thumbY = ((offset * (gridView.getHeight() - thumbHeight)) / (total - visible));
                if (thumbY > gridView.getHeight() - thumbHeight)
                    thumbY = gridView.getHeight() - thumbHeight;
                if (boundsDirty) {
                    resetThumbBounds();
                    boundsDirty = false;
                }
            }
            readyToScroll = true;
            // setState(2) removes any pending fade first, so continuous scrolling keeps pushing
            // the 1.5 s fade back.
            if (offset != lastPage) {
                lastPage = offset;
                if (state != 3) {
                    setState(2);
                    Handler fadeHandler = handler;
                    ScrollFadeRunnable fade = fadeTask;
                    fadeHandler.postDelayed(fade, 1500L);
                    return;
                }
            }
        }
    }

    public final void draw(Canvas canvas) {
        if (state != 0) {
            float y = thumbY;
            int width = gridView.getWidth();
            ScrollFadeRunnable fade = fadeTask;
            int alpha = -1;
            // While fading, fadeAlpha falls from 208 to 0. The thumb slides right, with left =
            // width − thumbWidth × fadeAlpha / 208, so thumbWidth 40 and fadeAlpha 104 leave 20 px
            // visible. Below 104, the drawable's alpha becomes twice the fade value.
            if (state == 4) {
                int fadeAlpha = fade.getAlpha();
                if (fadeAlpha < 104)
                    thumbDrawable.setAlpha(fadeAlpha * 2);
                int left = width - (thumbWidth * fadeAlpha) / 208;
                thumbDrawable.setBounds(left, 0, width, thumbHeight);
                boundsDirty = true;
                alpha = fadeAlpha;
            }
            canvas.translate(0.0F, y);
            thumbDrawable.draw(canvas);
            canvas.translate(0.0F, -y);
            // The label shows only while dragging with showLabel set; its baseline sits a quarter
            // of labelSize below the rect's vertical centre, minus the font descent.
            if (state == 3 && showLabel) {
                labelBackground.draw(canvas);
                Paint labelPaint = paint;
                float descent = labelPaint.descent();
                RectF rect = labelRect;
                String text = label;
                float centerX = (int) (rect.left + rect.right) / 2;
                float bottom = rect.bottom;
                float baseline = (int) (rect.top + bottom) / 2 + labelSize / 4;
                canvas.drawText(text, centerX, baseline - descent, labelPaint);
                return;
            }
            // Each fading frame invalidates to request the next one until alpha reaches 0, and
            // then the thumb is hidden.
            if (state == 4) {
                if (alpha == 0) {
                    setState(0);
                    return;
                } else {
                    gridView.invalidate();
                    return;
                }
            }
        }
    }

    /**
     * The hit area runs from the thumb's left edge to the grid's right edge, and covers the
     * thumb's current vertical span with both ends included.
     */
    final boolean hitsThumb(float x, float y) {
        return x > gridView.getWidth() - thumbWidth
                && y >= thumbY
                && y <= thumbY + thumbHeight;
    }

    final boolean onTouchEvent(MotionEvent motionevent) {
        boolean handled = true;
        if (state != 0) {
            int action = motionevent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Stops any running fling so it cannot keep moving the grid while the user grabs
                // the thumb.
                if (gridView.scroller != null && !gridView.scroller.isFinished())
                    gridView.scroller.forceFinished(handled);
                if (hitsThumb(motionevent.getX(), motionevent.getY())) {
                    setState(3);
                    // The synthetic ACTION_CANCEL ends any gesture the grid began with this down
                    // event, so only the helper tracks the drag.
                    MotionEvent cancelEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                    gridView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return handled;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (state == 3) {
                    int height = gridView.getHeight();
                    // The finger position is shifted by 42 dp plus 10 px minus the thumb height,
                    // then clamped to the range 0 to height − thumbHeight; moves under 2 px are
                    // ignored.
                    int newY = (int) motionevent.getY() + GridViewSpecial.dpToPx(42, displayMetrics) - thumbHeight + 10;
                    if (newY < 0)
                        newY = 0;
                    else if (thumbHeight + newY > height)
                        newY = height - thumbHeight;
                    if (Math.abs(thumbY - newY) < 2.0F)
                        return handled;
                    thumbY = newY;
                    if (readyToScroll) {
                        // The grid scrolls to the same fraction of scrollRange as the thumb's
                        // fraction of its travel: thumbY 360 out of 720 scrolls to half of
                        // scrollRange.
                        float fraction = thumbY / (height - thumbHeight);
                        int range = gridView.scrollRange;
                        readyToScroll = false;
                        gridView.scrollTo(0, (int) (fraction * range));
                    }
                    return handled;
                }
            } else if (action == MotionEvent.ACTION_UP && state == 3) {
                // Releasing a drag returns to the shown state and restarts the fade with a shorter
                // delay of 1 s.
                setState(2);
                Handler fadeHandler = handler;
                ScrollFadeRunnable fade = fadeTask;
                fadeHandler.removeCallbacks(fade);
                fadeHandler.postDelayed(fade, 1000L);
                return handled;
            }
            // Events not consumed above, such as a down off the thumb or a move while not
            // dragging, return false so the grid handles them.
            handled = false;
        }
        return handled;
    }


    public FastScrollHelper(Context context, GridViewSpecial gridviewspecial) {
        gridView = gridviewspecial;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = context.getResources();
        thumbDrawable = resources.getDrawable(R.drawable.lingdang);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        boundsDirty = true;
        labelBackground = resources.getDrawable(R.drawable.lingdang);
        readyToScroll = true;
        labelSize = 100;
        labelRect = new RectF();
        fadeTask = new ScrollFadeRunnable(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setTextSize(labelSize / 2);
        TypedArray attrs = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(attrs.getColorStateList(attrs.getIndex(0)).getDefaultColor());
        paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        // Bounds are computed here only if the grid is already laid out; otherwise the thumb gets
        // its bounds later through boundsDirty or setState(2), and labelRect stays empty.
        if (gridView.getWidth() > 0 && gridView.getHeight() > 0) {
            int width = gridView.getWidth();
            int height = gridView.getHeight();
            if (thumbDrawable != null)
                thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
            RectF rectf = labelRect;
            rectf.left = (width - labelSize) / 2;
            rectf.right = rectf.left + labelSize;
            rectf.top = height / 10;
            rectf.bottom = rectf.top + labelSize;
            if (labelBackground != null)
                labelBackground.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
        }
        state = 0;

    }

}
