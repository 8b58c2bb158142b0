/*
 * Loader that feeds decoded images, capped at 2048, into the bitmap cache and the touch views.
 * Only priority 0 counts as priority, and only when the preload flag was given. A position counts
 * as missing while the bitmap cache lacks it. Results are cached under base plus offset and shown
 * in the touch view whose index is offset plus one.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;

final class PreloadBitmapLoader implements PreloadLoader {
    final ViewImageActivity activity;
    private final boolean preload;
    private final int index;
	
	PreloadBitmapLoader(ViewImageActivity activity, boolean preload, int index) {
        this.activity = activity;
        this.preload = preload;
        this.index = index;
    }
	
	public int getMaxSize() {
        return 2048;
    }
	
    public boolean isPriority(int priority) {
        return priority == 0 && this.preload;
    }

    public boolean isMissing(int base, int offset) {
        return !activity.bitmapCache.contains(base + offset);
    }

    /**
     * Example: base 7 with offset -1 caches under 6 and fills touchViews[0]; offset 1 caches under
     * 8 and fills touchViews[2]. Offset 0 goes to touchViews[index] and keeps the caller's force
     * flag.
     */
    public void onLoaded(int base, int offset, RotatedBitmap image, boolean force) {
        if(image.isLoaded())
            activity.bitmapCache.put(base + offset, image.getBitmap());
        if(offset == 0) {
            if(image.isLoaded())
                activity.touchViews[index].setRotatedBitmap(image, force);
        } else if(image.isLoaded() && activity.imageList.size() >= offset + 1 && offset + 1 >= 0 && activity.bitmapCache.contains(base + offset)) {
            Bitmap bitmap = activity.bitmapCache.getBitmap(base + offset);
            MediaFile mediafile = activity.imageList.get(base + offset);
            if(bitmap != null && mediafile != null && activity.touchViews[offset + 1] != null)
                activity.touchViews[offset + 1].setRotatedBitmap(new RotatedBitmap(bitmap, mediafile.getRotation()), true);
        }
    }

    public int[] getIndices() {
        return ViewImageActivity.rotationSigns;
    }
}
