package com.renvozo.kankan.gif;

/**
 * Told by GifDecoder about its progress, on the decoder's thread.
 */
public interface GifListener {
    /**
     * ok is false when the data could not be read. frame is 1 for the first frame, the frame's
     * number for each later one, and -1 once the whole file is decoded.
     */
    public void onGifFrameReady(boolean ok, int frame);
}
