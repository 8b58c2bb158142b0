/*
 * Turns a JSON map of folder paths to file-name arrays into a list of MediaBucket objects. The
 * native scan libraries are loaded when the class is first initialized. In each folder, files are
 * sorted newest first with ModifiedTimeComparator, and the bucket takes the first file's time.
 */
package com.renvozo.kankan;

import android.content.ContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageScanner {
    public String[] scanPaths = null;

    static {
        // Both libraries load once, in this order, when the class initializes; if either cannot be
        // found, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("jniScan");
    }

    public ImageScanner() {
        this.scanPaths = new String[2];
        this.scanPaths[0] = "/mnt/sdcard/BaiduMap";
        this.scanPaths[1] = "/mnt/sdcard/QIYIVideo/image_cache";
    }

    /**
     * For example, {"/a": ["x.jpg", "y.jpg"]} gives one bucket named "a" holding /a/x.jpg and
     * /a/y.jpg, newest first. Null or empty JSON, or input that makes no bucket, returns null
     * rather than an empty list.
     */
    final ArrayList parseFolders(String json, ContentResolver contentResolver) {
        ArrayList arrayList = null;
        if (!(json == null || json.length() == 0)) {
            ArrayList media = new ArrayList();
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    ArrayList files = new ArrayList();
                    String filePath = (String) keys.next();
                    JSONArray array = jsonObject.optJSONArray(filePath);
                    for (int j = 0; j < array.length(); j++) {
                        MediaFile mediaFile = new MediaFile(contentResolver);
                        mediaFile.path = filePath + "/" + array.getString(j);
                        // File.lastModified gives 0 for a path that does not exist, so such
                        // entries sort after all real files.
                        mediaFile.lastModified = new File(mediaFile.path).lastModified();
                        files.add(mediaFile);
                    }
                    if (!files.isEmpty()) {
                        Collections.sort(files, new ModifiedTimeComparator(this));
                    } else {
                        // A folder without files makes no bucket.
                        continue;
                    }
                    File file = new File(filePath);
                    // Because of the newest-first sort, the first file's time is the newest time
                    // in the folder.
                    MediaBucket mediaBucket = new MediaBucket(filePath, ((MediaFile) files.get(0)).lastModified, files);
                    mediaBucket.name = file.getName();
                    media.add(mediaBucket);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!media.isEmpty()) {
                arrayList = media;
            }
        }
        return arrayList;
    }
}
