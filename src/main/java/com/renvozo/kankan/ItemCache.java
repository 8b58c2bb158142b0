package com.renvozo.kankan;

import java.util.HashMap;

/**
 * The media files of a bucket that were already looked up, keyed by their index.
 */
final class ItemCache {
    private final HashMap<Object, MediaFile> files = new HashMap<Object, MediaFile>();

    /**
     * Every access takes this lock because HashMap is not thread-safe. An unknown key gives null.
     */
    public final synchronized MediaFile get(Object key) {
        return files.get(key);
    }

    public final synchronized void put(Object key, MediaFile file) {
        files.put(key, file);
    }

    public final synchronized void clear() {
        files.clear();
    }
}
