package com.renvozo.kankan;

import android.graphics.Bitmap;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.ThumbnailDatabase;

import java.util.ArrayList;

/**
 * Loads the grid's thumbnails on one worker thread: the cached thumbnail from the thumbnail
 * database, or a new one decoded from the file and written back to the database. Results go to
 * the GridRenderer that asked for them.
 */
final class ProgressListener {
    private final ThumbnailDatabase storage;
    // pending requests, the oldest first
    private final ArrayList<Request> requests = new ArrayList<Request>();
    private Thread worker;
    // set between onStart and onFinish, while someone else writes a thumbnail
    private boolean held = false;
    // set while the worker loads one thumbnail
    private boolean busy = false;

    ProgressListener(ThumbnailDatabase storage) {
        this.storage = storage;
    }

    /**
     * Starts the worker thread; requests made while stopped wait for it.
     */
    final synchronized void start() {
        if (worker == null) {
            // Each start after a stop makes a new thread. An old thread still loading ends once it
            // sees it is no longer worker.
            worker = new Thread(new Runnable() {
                public void run() {
                    work();
                }
            }, "grid-thumbnails");
            worker.start();
        }
    }

    /**
     * Lets the worker end after the thumbnail it is loading; pending requests wait for the next
     * start.
     */
    final synchronized void stop() {
        // Clearing worker is the stop signal. notifyAll wakes the worker so it can see it.
        worker = null;
        notifyAll();
    }

    /**
     * Holds the worker until onFinish, and waits for the thumbnail it is loading, so it does not
     * write over a thumbnail that is being replaced.
     */
    final synchronized void onStart() {
        held = true;
        // When stopped, this does not wait, even if an old thread is still loading. On interrupt
        // it stops waiting, and held stays set.
        while (busy && worker != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    final synchronized void onFinish() {
        // Must follow every onStart, or the worker stays held and loads nothing.
        held = false;
        notifyAll();
    }

    /**
     * Queues one thumbnail; the renderer gets it back with the same token.
     */
    final synchronized void request(MediaFile item, int position, Object token, GridRenderer renderer) {
        requests.add(new Request(item, position, token, renderer));
        notifyAll();
    }

    /**
     * Drops the pending requests of one renderer.
     */
    final synchronized void cancel(GridRenderer renderer) {
        // Walks backwards so that removing an entry does not skip the one after it.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).renderer == renderer)
                requests.remove(i);
        }
    }

    /**
     * Drops the pending requests of one renderer whose position is outside [first, last).
     */
    final synchronized void cancelOutside(GridRenderer renderer, int first, int last) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.renderer == renderer
                    && (request.position < first || request.position >= last))
                requests.remove(i);
        }
    }

    private void work() {
        Thread self = Thread.currentThread();
        while (true) {
            Request request;
            synchronized (this) {
                // Interrupts are ignored here. Only a stop or a newer start, which replace worker,
                // end this thread.
                while (worker == self && (held || requests.isEmpty())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (worker != self)
                    return;
                // The oldest request is served first.
                request = requests.remove(0);
                // Set under the lock before loading, so an onStart that follows waits for this
                // thumbnail.
                busy = true;
            }
            Bitmap bitmap = null;
            try {
                bitmap = loadThumbnail(request.item);
            } catch (Exception e) {
                DebugLog.logException(e);
            } catch (OutOfMemoryError e) {
                DebugLog.trace();
            }
            synchronized (this) {
                // Cleared before the callback so onStart never waits on the renderer.
                busy = false;
                notifyAll();
            }
            // Runs on the worker thread outside the lock, and also with a null bitmap.
            request.renderer.onThumbnailLoaded(request.position, request.token, bitmap);
        }
    }

    private Bitmap loadThumbnail(MediaFile item) {
        Bitmap bitmap = null;
        // Without a database, every thumbnail is decoded from the file and none is saved.
        if (storage != null)
            bitmap = storage.getThumbnail(item.path);
        if (bitmap == null) {
            bitmap = item.getSquareThumbnail();
            if (bitmap != null && storage != null)
                storage.saveThumbnail(item.path, bitmap);
        }
        return bitmap;
    }

    private static final class Request {
        final MediaFile item;
        final int position;
        final Object token;
        final GridRenderer renderer;

        Request(MediaFile item, int position, Object token, GridRenderer renderer) {
            this.item = item;
            this.position = position;
            this.token = token;
            this.renderer = renderer;
        }
    }
}
