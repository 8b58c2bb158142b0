/*
 * Owns one background thread, started in the constructor, and hands it load requests through
 * fields guarded by this object's monitor. Each load first cancels any decode and waits until
 * ready is true, then stores the request, clears idle and wakes the worker with notify.
 */
package com.renvozo.kankan;

import android.content.ContentResolver;

final class ImageLoader {
    int requestCount;
    PreloadLoader source;
    MediaBucket bucket;
    LoadListener listener;
    int position = -1;
    volatile boolean idle = true;
    boolean ready = false;
    boolean stopRequested = false;
    private final ContentResolver contentResolver;
    private Thread worker;

    public ImageLoader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.worker = new Thread(new ImageLoaderWorker(this, (byte) 0));
        this.worker.setName("ImageGettter");
        this.worker.start();
    }

    /**
     * wait() releases the monitor so another thread can set ready and notify; an interrupt is
     * swallowed and the loop checks again.
     */
    private synchronized void waitUntilReady() {
        cancel();
        while (!this.ready) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    static void resetPosition(ImageLoader loader) {
        loader.position = -1;
    }

    public final synchronized void cancel() {
        ShareIntents.ensure(this.worker != null);
        this.idle = true;
        ThreadDecodeManager.getInstance().cancelDecode(this.worker, this.contentResolver);
    }

    public final synchronized void load(int position, PreloadLoader source, MediaBucket bucket, LoadListener listener) {
        waitUntilReady();
        this.position = position;
        this.source = source;
        this.bucket = bucket;
        this.listener = listener;
        this.requestCount++;
        this.idle = false;
        ThreadDecodeManager.getInstance().allowDecode(this.worker);
        notify();
    }

    public final void shutdown() {
        synchronized (this) {
            waitUntilReady();
            this.stopRequested = true;
            notify();
        }
        // join runs after leaving the synchronized block so this thread does not hold the monitor
        // while the worker finishes.
        try {
            this.worker.join();
        } catch (InterruptedException e) {
        }
        this.worker = null;
    }
}
