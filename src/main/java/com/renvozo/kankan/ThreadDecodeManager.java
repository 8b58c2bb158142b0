/*
 * Process-wide registry that lets one thread cancel bitmap decodes running on another thread. Each
 * thread gets a ThreadState on first use, held in a WeakHashMap keyed by the Thread, so an entry
 * can go once its thread is collected. decodeFileDescriptor stores the in-flight Options while
 * decoding. cancelDecode marks the thread CANCEL and calls requestCancelDecode on those Options,
 * and allowDecode marks it ALLOW again. Every method that touches the map is synchronized on the
 * singleton.
 */
package com.renvozo.kankan;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

public final class ThreadDecodeManager {
    private final WeakHashMap threadStates = new WeakHashMap();
    private static ThreadDecodeManager instance = null;

    private ThreadDecodeManager() {
    }

    /**
     * The singleton is created lazily; the method is synchronized so concurrent first callers get
     * the same instance.
     */
    public static synchronized ThreadDecodeManager getInstance() {
        if (instance == null)
            instance = new ThreadDecodeManager();
        return instance;
    }

    private synchronized void setThreadOptions(Thread thread, BitmapFactory.Options options) {
        ThreadState threadstate = getThreadState(thread);
        threadstate.decodeOptions = options;
    }

    private synchronized ThreadState getThreadState(Thread thread) {
        ThreadState threadstate = (ThreadState)threadStates.get(thread);
        if (threadstate == null) {
            threadstate = new ThreadState();
            threadStates.put(thread, threadstate);
        }
        return threadstate;
    }


    private synchronized void clearThreadOptions(Thread thread) {
        ThreadState threadstate = (ThreadState)threadStates.get(thread);
        // This expects the thread's state to exist already, which setThreadOptions guarantees
        // within decodeFileDescriptor.
        threadstate.decodeOptions = null;
    }

    public final Bitmap decodeFileDescriptor(FileDescriptor filedescriptor,
                                             BitmapFactory.Options options) {
        // Options that are already cancelled return null without decoding.
        if(options.mCancel) {
            return null;
        }
        Thread thread = Thread.currentThread();
        // A thread that was never registered may decode; only a CANCEL state blocks it.
        if (!isDecodeAllowed(thread)) {
            (new StringBuilder()).append("Thread ").append(thread).
                    append(" is not allowed to decode.").toString();
            DebugLog.trace();
            return null;
        } else {
            // The options are published before decoding and cleared after, so a cancelDecode
            // during the decode can reach them through requestCancelDecode.
            setThreadOptions(thread, options);
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(filedescriptor, null, options);
            clearThreadOptions(thread);
            return bitmap;
        }
    }

    public final synchronized void allowDecode(Thread thread) {
        ThreadState threadstate = getThreadState(thread);
        threadstate.state = DecodeState.ALLOW;
    }

    public final synchronized void cancelDecode(Thread thread, ContentResolver contentresolver) {
        ThreadState threadstate = getThreadState(thread);
        threadstate.state = DecodeState.CANCEL;
        if (threadstate.decodeOptions != null) {
            threadstate.decodeOptions.requestCancelDecode();
        }
        // notifyAll wakes any thread waiting on this manager's monitor.
        notifyAll();
        try {
            synchronized (threadstate) {
                // While thumbnailPending is set, the method asks MediaStore to cancel image and
                // video thumbnail requests and rechecks every 200 ms; an interrupt ends the wait
                // silently.
                while (threadstate.thumbnailPending) {
                    MediaStore.Images.Thumbnails.cancelThumbnailRequest(contentresolver, -1L);
                    MediaStore.Video.Thumbnails.cancelThumbnailRequest(contentresolver, -1L);
                    threadstate.wait(200L);
                }
            }
        } catch (InterruptedException interruptedexception) {}
    }

    private synchronized boolean isDecodeAllowed(Thread thread) {
        ThreadState threadstate = (ThreadState)threadStates.get(thread);
        // Unknown threads count as allowed; otherwise anything but CANCEL allows.
        return threadstate == null ? true : threadstate.state != DecodeState.CANCEL;
    }
}
