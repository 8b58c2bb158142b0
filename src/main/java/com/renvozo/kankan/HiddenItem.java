/*
 * Holds one hidden folder's data: its path and name, a display name, a thumbnail and image count,
 * and a MediaStore images URI that carries the folder's bucket id.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

final class HiddenItem {

    /**
     * Outer field.
     */
    final HideActivity activity;

    public String path;
    public String name;
    public String displayName;
    public Bitmap thumbnail;
    public int count;
    public long dateTaken;
    public String bucketId;
    public int placeholderRes;

    public Uri uri;

    public HiddenItem(HideActivity activity, String path, String name, Bitmap thumbnail, int count) {
        this.activity = activity;
        placeholderRes = R.drawable.frame_overlay_gallery_folder;
        this.path = path;
        this.name = name;
        // The camera directory, matched ignoring case, gets a fixed display name; any other path
        // keeps its name. A null path throws NullPointerException here.
        if (path.equalsIgnoreCase(GalleryPickerActivity.cameraDirPath))
            displayName = "\u76F8\u673A\u62CD\u6444";
        else
            displayName = name;
        // The bucket id is the String hash of the lower-cased path, so paths that differ only in
        // case share an id. The id is then added to the external images URI as the bucketId query
        // parameter.
        bucketId = String.valueOf(path.toLowerCase().hashCode());
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        uri = uri.buildUpon().appendQueryParameter("bucketId", bucketId).build();
        this.thumbnail = thumbnail;
        this.count = count;
    }
}
