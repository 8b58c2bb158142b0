/*
 * Orders MediaBucket objects for the gallery picker. A bucket whose path matches the camera
 * directory, ignoring case, sorts ahead of the others, and the rest sort by name, ignoring case.
 */
package com.renvozo.kankan;

import java.util.Comparator;

public final class AlbumComparator implements Comparator {
    final GalleryPickerActivity activity;

    public AlbumComparator(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: buckets named "b" and "A", neither at the camera path, compare "b" against "A" and
     * give a positive result, so "A" comes first. Arguments that are not MediaBucket objects fail
     * the casts with ClassCastException.
     */
    public final int compare(Object left, Object right) {
        MediaBucket bucket1 = (MediaBucket) left;
        MediaBucket bucket2 = (MediaBucket) right;
        // A null path never matches the camera directory.
        return (bucket1.path != null && bucket1.path.equalsIgnoreCase(GalleryPickerActivity.cameraDirPath))
                ? -1 : (bucket2.path != null && bucket2.path.equalsIgnoreCase(GalleryPickerActivity.cameraDirPath)) ? 1
                : bucket1.name.compareToIgnoreCase(bucket2.name);
    }
}
