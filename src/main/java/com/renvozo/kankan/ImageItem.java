/*
 * One folder entry in the picker list, holding its path, names, thumbnail, image count, date
 * taken, URI and a selected flag.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.net.Uri;

final class ImageItem {
    public String path;
    public String name;
    public String displayName;
    public Bitmap thumbnail;
    public int count;
    public long dateTaken;
    public Uri uri;
    public int placeholderRes;
    public boolean selected;

    public ImageItem(String path, String displayName, Bitmap thumbnail, int count, long dateTaken, Uri uri, boolean selected) {
        // Every new item starts with the gallery folder overlay as its placeholder badge.
        this.placeholderRes = R.drawable.frame_overlay_gallery_folder;

        setNames(path, displayName);

        this.thumbnail = thumbnail;
        this.count = count;
        this.dateTaken = dateTaken;
        this.uri = uri;
        this.selected = selected;
    }

    public final void setNames(String path, String displayName) {
        name = displayName;
        this.path = path;

        // When path is null, name is still set, but displayName keeps its previous value, which is
        // null for a newly built item.
        if (path != null) {
            // The camera directory, matched ignoring case, shows a fixed label instead of the
            // given name.
            if (path.equalsIgnoreCase(GalleryPickerActivity.cameraDirPath)) {
                this.displayName = "\u76F8\u673A\u62CD\u6444";
            } else {
                this.displayName = displayName;
            }
        }
    }
}
