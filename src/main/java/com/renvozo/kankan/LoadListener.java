package com.renvozo.kankan;

/**
 * Handler on the UI thread that hands ImageLoader's results to their PreloadLoader. A result from
 * a request that has since been replaced is dropped and its bitmap recycled.
 */
final class LoadListener extends android.os.Handler {

    final void deliver(final ImageLoader loader, final int request, final PreloadLoader source,
            final int position, final int offset, final RotatedBitmap bitmap, final boolean preview) {
        // Posted so that onLoaded and recycle run on this handler's thread, even when deliver is
        // called from another thread.
        post(new Runnable() {
            public void run() {
                // A differing count means the request was replaced, so no one takes this bitmap
                // and it is recycled.
                if (request == loader.requestCount) {
                    source.onLoaded(position, offset, bitmap, preview);
                } else if (bitmap.getBitmap() != null) {
                    bitmap.getBitmap().recycle();
                }
            }
        });
    }
}
