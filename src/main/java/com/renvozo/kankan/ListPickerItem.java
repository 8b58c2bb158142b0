/*
 * Draws a border drawable over its image content, following the view's drawable state, plus an
 * optional overlay pinned to the bottom-right corner. The drawables' bounds are worked out in
 * onDraw and cached until the size or the overlay changes.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

class ListPickerItem extends ImageView {

    private Drawable borderDrawable;
    private Drawable overlayDrawable;
    private Rect cachedBounds;

    public ListPickerItem(Context context) {
        this(context, null);
    }

    public ListPickerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPickerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cachedBounds = new Rect();
        borderDrawable = getResources().getDrawable(R.drawable.pickerbox);
        // Lets the border request redraws of this view; verifyDrawable accepts it.
        borderDrawable.setCallback(this);
    }

    public final void setOverlayResource(int resource) {
        // A negative id clears the overlay; any other id loads it and empties the cache so the
        // next draw places it.
        if (resource >= 0) {
            overlayDrawable = getResources().getDrawable(resource);
            cachedBounds.setEmpty();
        } else {
            overlayDrawable = null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (borderDrawable != null) {
            int[] state = getDrawableState();
            // Passes states such as pressed or focused to the border so a state-list drawable can
            // switch images.
            borderDrawable.setState(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = cachedBounds;
        // Empty means the bounds are stale; a 100x100 view with a 24x24 overlay puts the overlay
        // at (76, 76, 100, 100).
        if (bounds.isEmpty()) {
            int width = getWidth();
            int height = getHeight();
            bounds.set(0, 0, width, height);
            borderDrawable.setBounds(bounds);
            if (overlayDrawable != null) {
                overlayDrawable.setBounds(
                        width - overlayDrawable.getIntrinsicWidth(),
                        height - overlayDrawable.getIntrinsicHeight(),
                        width,
                        height);
            }
        }

        // Drawn after the image, so the border and overlay sit on top of it.
        borderDrawable.draw(canvas);
        if (overlayDrawable != null) {
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces onDraw to recompute bounds for the new size.
        cachedBounds.setEmpty();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting both of its own drawables lets their invalidations redraw this view.
        return (super.verifyDrawable(who)
                || who == borderDrawable
                || who == overlayDrawable);
    }
}
