package com.renvozo.kankan;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the view on the UI thread when its GIF has a new frame.
 */
final class GifFrameHandler extends Handler {
    private final ImageViewTouch view;

    GifFrameHandler(ImageViewTouch view) {
        this.view = view;
    }

    /**
     * Messages carry no data: any message means currentFrame has changed.
     */
    @Override
    public final void handleMessage(Message msg) {
        view.invalidate();
    }
}
