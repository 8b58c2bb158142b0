/*
 * Holds one folder's media file list with its path, name and timestamp, plus an ItemCache keyed by
 * position that getItem and indexOfPath fill on demand. A path lookup returns the first
 * case-insensitive match. Deleting an item removes it from the list, from the media store and from
 * disk, then clears the whole cache because positions shift.
 */
package com.renvozo.kankan;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public final class MediaBucket {
    /**
     * Keys are list positions, so any change to items makes entries stale; this is why deleteItem
     * clears the cache.
     */
    private final ItemCache itemCache = new ItemCache();
    public long lastModified;
    public String name;
    public String path;
    public ArrayList items;

    /**
     * Returns -1 when the path is not an existing regular file or when no item matches. Example:
     * with items [a.jpg, B.JPG], the path b.jpg gives 1 and caches item 1.
     */
    public final int indexOfPath(String filePath) {

        int i = -1;
        if (new File(filePath).isFile()) {
            i = 0;
            do {
                if (i < items.size()) {
                    if (((MediaFile) items.get(i)).path.equalsIgnoreCase(filePath)) {
                        if (itemCache.get(Integer.valueOf(i)) == null) {
                            MediaFile mediafile = (MediaFile) items.get(i);
                            itemCache.put(Integer.valueOf(i), mediafile);
                        }
                        break;
                    }
                } else {
                    i = -1;
                    break;
                }
                i++;
            } while (true);
        }
        return i;
    }

    public final MediaFile getItem(int i) {
        MediaFile mediafile;

        // -1, the not-found result of indexOfPath, maps to null; a position past the end of the
        // list also gives null.
        if (i == -1) {
            mediafile = null;
        } else {
            mediafile = itemCache.get(Integer.valueOf(i));
            if (mediafile == null) {
                synchronized (this) {
                    if (items.size() > i) {
                        mediafile = (MediaFile) items.get(i);
                        itemCache.put(Integer.valueOf(i), mediafile);
                    }
                }
            }
        }
        return mediafile;
    }

    public final boolean isEmpty() {
        return items.size() == 0;
    }

    public final boolean deleteItem(MediaFile mediafile) {
        try {
            if (items.contains(mediafile))
                items.remove(mediafile);
            // Non-file URIs are deleted through the resolver directly. File URIs are matched by
            // path in the external video table, and only when a bucket id is known. The file on
            // disk is deleted in both cases.
            if (!mediafile.getUri().getScheme().equals("file")) {
                mediafile.resolver.delete(mediafile.getUri(), null, null);
            } else {
                long bucketId = mediafile.getBucketId();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                if (bucketId != -1L) {
                    Uri deleteUri = uri.buildUpon().appendQueryParameter("bucketId", (new StringBuilder(String.valueOf(bucketId))).toString()).build();
                    mediafile.resolver.delete(deleteUri, MediaStore.Video.Media.DATA + "=?", new String[]{mediafile.path});
                }
            }
            (new File(mediafile.path)).delete();
        } catch (Exception e) {
            // If any step fails, the method returns false, even though the item may already have
            // been removed from the list; the finally block clears the cache either way.
            return false;
        } finally {
            itemCache.clear();
        }
        return true;
    }

    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    public final int indexOfItem(MediaFile mediafile) {
        // An item without a path maps to position 0, not -1.
        return mediafile.path != null ? indexOfPath(mediafile.path) : 0;
    }

    /**
     * name is the last path segment, and it stays null when path is null.
     */
    public MediaBucket(String s, long l, ArrayList arraylist) {
        itemCache.clear();
        path = s;
        lastModified = l;
        items = arraylist;
        if (path != null)
            name = (new File(path)).getName();
    }
}
