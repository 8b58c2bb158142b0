package com.renvozo.kankan;

/**
 * What ImageLoader asks of the one who requested a load: which neighbours to load, in what order
 * and how large, and where the results go.
 */
interface PreloadLoader {
    /**
     * The minimum side, in pixels, of the full images.
     */
    public int getMaxSize();

    /**
     * Called on the UI thread with each decoded bitmap for position + offset. preview is true for
     * the small first pass.
     */
    public void onLoaded(int position, int offset, RotatedBitmap bitmap, boolean preview);

    /**
     * Whether the full image is wanted for this offset.
     */
    public boolean isPriority(int offset);

    /**
     * Whether a quick preview is still wanted for position + offset.
     */
    public boolean isMissing(int position, int offset);

    /**
     * Offsets from the requested position, in the order they are loaded.
     */
    public int[] getIndices();
}
