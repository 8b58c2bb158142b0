package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.os.Process;

/**
 * The thread of ImageLoader. It waits for a request, then decodes around the requested position:
 * first a quick preview of each neighbour the source still misses, then the full images it
 * wants, in the order of getIndices. Between decodes it stops as soon as the request is
 * cancelled.
 */
final class ImageLoaderWorker implements Runnable {
    // Previews: at least 480 px on the short side, at most 480 x 800 pixels
    private static final int PREVIEW_SIZE = 480;
    /**
     * 384,000 pixels for a preview; FULL_PIXELS is 3,145,728.
     */
    private static final int PREVIEW_PIXELS = 480 * 800;
    private static final int FULL_PIXELS = 3 * 1024 * 1024;

    private final ImageLoader loader;

    ImageLoaderWorker(ImageLoader loader, byte unused) {
        this.loader = loader;
    }

    public final void run() {
        // Background priority keeps decoding from slowing down the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            int position;
            int request;
            PreloadLoader source;
            MediaBucket list;
            LoadListener listener;
            synchronized (loader) {
                // ready tells waitUntilReady that no decode is running
                while (loader.idle || loader.stopRequested || loader.position == -1) {
                    loader.ready = true;
                    loader.notifyAll();
                    if (loader.stopRequested) {
                        return;
                    }
                    try {
                        loader.wait();
                    } catch (InterruptedException e) {
                    }
                }
                loader.ready = false;
                // The request is copied under the lock, so the decode works on one consistent
                // request even if the loader changes meanwhile.
                position = loader.position;
                request = loader.requestCount;
                source = loader.source;
                list = loader.bucket;
                listener = loader.listener;
            }
            load(position, request, source, list, listener);
            synchronized (loader) {
                ImageLoader.resetPosition(loader);
            }
        }
    }

    private void load(int position, int request, PreloadLoader source, MediaBucket list,
            LoadListener listener) {
        int count = list.getCount();
        int[] order = source.getIndices();
        // previewed has the same indexes as order, so the second pass knows which videos already
        // had their thumbnail sent.
        boolean[] previewed = new boolean[order.length];
        for (int i = 0; i < order.length; i++) {
            // Checked before every decode, so a cancel takes effect between images rather than
            // after the whole list.
            if (loader.idle) {
                return;
            }
            int offset = order[i];
            int index = position + offset;
            // Offsets before the start or past the end of the list are skipped. So are neighbours
            // the source already holds.
            if (index < 0 || index >= count || !source.isMissing(position, offset)) {
                continue;
            }
            MediaFile file = list.getItem(index);
            if (file == null) {
                continue;
            }
            Bitmap bitmap;
            if (ImageManager.isVideo(file)) {
                bitmap = file.getThumbnail(false);
            } else {
                bitmap = file.getBitmap(PREVIEW_SIZE, PREVIEW_PIXELS, false, true);
            }
            previewed[i] = true;
            if (!deliver(bitmap, file, position, offset, request, source, listener, true)) {
                return;
            }
        }
        for (int i = 0; i < order.length; i++) {
            if (loader.idle) {
                return;
            }
            int offset = order[i];
            int index = position + offset;
            // The second pass decodes only the offsets the source marks as priority.
            if (index < 0 || index >= count || !source.isPriority(offset)) {
                continue;
            }
            MediaFile file = list.getItem(index);
            if (file == null) {
                continue;
            }
            Bitmap bitmap;
            if (ImageManager.isVideo(file)) {
                // A video has no full image: a source that took no preview of it (the
                // slideshow) gets the thumbnail
                if (previewed[i]) {
                    continue;
                }
                bitmap = file.getThumbnail(false);
            } else {
                bitmap = file.getBitmap(source.getMaxSize(), FULL_PIXELS, false, true);
            }
            if (!deliver(bitmap, file, position, offset, request, source, listener, false)) {
                return;
            }
        }
    }

    /**
     * Posts the bitmap to the UI thread; false when the request was cancelled meanwhile. A failed
     * decode is posted as a null bitmap, so the slideshow goes on past it.
     */
    private boolean deliver(Bitmap bitmap, MediaFile file, int position, int offset, int request,
            PreloadLoader source, LoadListener listener, boolean preview) {
        // No one receives the bitmap after a cancel, so it is recycled here.
        if (loader.idle) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return false;
        }
        listener.deliver(loader, request, source, position, offset,
                new RotatedBitmap(bitmap, file.getRotation()), preview);
        return true;
    }
}
