package com.renvozo.kankan;

import android.graphics.Bitmap;

import com.renvozo.kankan.gif.GifDecoder;

/**
 * Plays the frames of the view's GIF decoder: each frame becomes the view's currentFrame for its
 * delay, and frameHandler redraws the view. It runs until gifRunning is cleared, destroy is called
 * or the view gets another decoder; while frozen is set the frame stays.
 */
final class GifPlayer extends Thread {
    private final ImageViewTouch view;
    private volatile boolean stopped = false;

    GifPlayer(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final void run() {
        GifDecoder decoder = view.gifDecoder;
        // The decoder is compared again each frame, so this player stops once the view is given
        // another decoder.
        while (!stopped && view.gifRunning && decoder != null && decoder == view.gifDecoder) {
            // While frozen, no frame is taken and the loop only checks again every 100 ms.
            int wait = 100;
            if (!view.frozen) {
                Bitmap frame = decoder.nextFrame();
                if (frame != null) {
                    view.currentFrame = frame;
                    view.frameHandler.sendMessage(view.frameHandler.obtainMessage());
                }
                // Each frame stays for its own delay, which keeps the GIF's timing.
                wait = decoder.getDelay();
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // destroy interrupts the wait
            }
        }
    }

    /**
     * Ends the playing at the next frame.
     */
    public final void destroy() {
        stopped = true;
        // The interrupt cuts a sleep short, so stopped is seen at once rather than after the
        // frame's delay.
        interrupt();
    }
}
