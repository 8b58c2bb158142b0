/*
 * Three GIF playback modes, each with a fixed integer code; ImageViewTouch branches on them as
 * decoder results arrive.
 */
package com.renvozo.kankan;

public enum ImageViewTouch$GifImageType {
    WAIT_FINISH(0),

    SYNC_DECODER(1),

    COVER(2);

    final int code;

    ImageViewTouch$GifImageType(int code) {
        this.code = code;
    }
}
