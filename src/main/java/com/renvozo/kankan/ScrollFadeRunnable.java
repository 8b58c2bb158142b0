/*
 * Times the fade of FastScrollHelper's thumb. The first run switches the helper into state 4 with
 * a 200 ms duration. getAlpha then falls linearly from 208 to 0 over that time, so 100 ms in it
 * gives 208 − 100 × 208 / 200 = 104. Later runs invalidate the grid while alpha is above 0 and
 * hide the thumb once it reaches 0.
 */
package com.renvozo.kankan;

import android.os.SystemClock;

public final class ScrollFadeRunnable implements Runnable {
    long startTime;
    long duration;
    final FastScrollHelper scrollBar;

    final int getAlpha() {
        int alpha;
        if (scrollBar.getState() != 4) {
            alpha = 208;
        } else {
            long now = SystemClock.uptimeMillis();
            if (now > startTime + duration) {
                alpha = 0;
            } else {
                alpha = (int) (208L - (now - startTime) * 208L / duration);
            }
        }
        return alpha;
    }

    @Override
    public final void run() {
        if (scrollBar.getState() != 4) {
            duration = 200L;
            startTime = SystemClock.uptimeMillis();
            scrollBar.setState(4);
            return;
        }
        if (getAlpha() > 0) {
            scrollBar.gridView.invalidate();
            return;
        } else {
            scrollBar.setState(0);
            return;
        }
    }

    public ScrollFadeRunnable(FastScrollHelper helper) {
        scrollBar = helper;
    }
}
