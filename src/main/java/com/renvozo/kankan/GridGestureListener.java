/*
 * Turns touch gestures on GridViewSpecial into grid actions: selecting the touched cell,
 * scrolling, flinging, long press and taps. Every callback first checks the grid's ready flag and
 * does nothing while it is false. Taps map a touch point to a cell with getPositionAt and pass
 * valid positions to the grid's selectionListener. ImageGalleryActivity.selectionMode decides
 * whether a plain single tap or a confirmed single tap does this.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

final class GridGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Outer field.
     */
    final GridViewSpecial grid;
    /**
     * Fetched on the first confirmed tap on a cell and kept for later clicks.
     */
    private AudioManager audioManager;

    private GridGestureListener(GridViewSpecial grid) {
        this.grid = grid;
    }

    GridGestureListener(GridViewSpecial grid, byte unused) {
        this(grid);
    }

    public final boolean onDown(MotionEvent event) {
        boolean result = false;
        // A touch while a fling is still running only stops the scroller and returns false.
        // Otherwise the touched cell becomes selected, or -1 if the point is outside 0 to
        // itemCount minus 1, and the down event is consumed.
        if (!grid.ready)
            result = false;
        else if (grid.scroller != null && !grid.scroller.isFinished()) {
            grid.scroller.forceFinished(true);
        } else {
            int position = grid.getPositionAt(event.getX(), event.getY());
            if (position >= 0 && position < grid.itemCount)
                grid.selectPosition(position);
            else
                grid.selectPosition(-1);
            result = true;
        }
        return result;
    }

    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean result = false;
        if (!grid.ready)
            result = false;
        else {
            // The selection is cleared before flinging. The vertical velocity is negated so that a
            // downward finger fling moves scrollY toward 0; a velocityY of 1200 starts the
            // scroller at -1200.
            grid.selectPosition(-1);
            // A new Scroller for each fling; it runs vertically from 0 to scrollRange.
            grid.scroller = new Scroller(grid.getContext());
            grid.scroller.fling(0, grid.getScrollY(), 0, -(int) velocityY, 0, 0, 0, grid.scrollRange);
            // Calls computeScroll straight away instead of waiting for the next draw.
            grid.computeScroll();
            result = true;
        }
        return result;
    }

    public final void onLongPress(MotionEvent event) {
        if (grid.ready)
            grid.performLongClick();
    }

    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        boolean result = false;
        if (!grid.ready)
            result = false;
        else {
            grid.selectPosition(-1);
            // distanceY is the finger's movement since the last scroll event and is positive when
            // the finger moves up, so adding it to the scroll offset makes the content follow the
            // finger.
            grid.scrollBy(0, (int) distanceY);
            grid.invalidate();
            result = true;
        }

        return result;
    }

    public final boolean onSingleTapConfirmed(MotionEvent event) {
        boolean result;
        if (!grid.ready)
            result = false;
        else {
            int position = grid.getPositionAt(event.getX(), event.getY());
            // Outside selection mode, a confirmed tap on a valid cell plays the click sound and
            // hands the position to setOffset. In selection mode this returns false, and
            // onSingleTapUp reports the tap instead.
            if (position >= 0 && position < grid.itemCount && !ImageGalleryActivity.selectionMode) {
                if (audioManager == null)
                    audioManager = (AudioManager) grid.getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                grid.selectionListener.setOffset(position);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public final boolean onSingleTapUp(MotionEvent event) {
        boolean result;
        if (!grid.ready)
            result = false;
        else {
            int position = grid.getPositionAt(event.getX(), event.getY());
            // In selection mode the position is reported at tap-up without waiting for the
            // double-tap timeout, and the event is consumed even when the point hits no cell.
            if (ImageGalleryActivity.selectionMode && position < grid.itemCount && position >= 0) {
                grid.selectionListener.setOffset(position);
            }
            result = true;
        }
        return result;
    }
}
