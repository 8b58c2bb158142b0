/*
 * Static state shared by the collage screens: folder picture maps, the chosen picture paths, weak
 * references to views and builders, and ready and cancel flags. The static initializer sets up
 * empty containers. setPicPaths replaces picPaths with only those given paths whose files exist.
 */
package com.renvozo.kankan.pintu;

import android.graphics.Bitmap;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Vector;

public final class PuzzleState {
    // 每个文件夹内的照片内容
    public static SealFolderPic folderPics;
    // 每个文件夹内的照片，第一张
    public static SealFolderFirstPic folderFirstPics;
    // 首张照片的存储路径
    public static String firstPicDirName = "firstPic";
    public static String thumbnailsDirName = "thumbnails";

    // 全部照片的路径
    public static Vector picPaths;

    public static Vector selectedPics;
    public static int selectCount;

    public static WeakReference jointBuilderRef;
    public static WeakReference jointViewRef;
    public static WeakReference templateViewRef;
    public static WeakReference freedomViewRef;
    public static boolean templateReady;
    public static boolean freedomReady;
    public static boolean jointReady;

    public static Bitmap.Config bitmapConfig;
    public static boolean cancelled;

    public static int picsChanged;

    static {
        folderPics = new SealFolderPic();
        folderFirstPics = new SealFolderFirstPic();
        picPaths = new Vector();
        selectedPics = new Vector();
        selectCount = 0;
        cancelled = false;
    }

    /**
     * A null array leaves picPaths unchanged, and an empty array clears it. For example, with
     * {"a.jpg", "gone.jpg"} where only a.jpg exists, picPaths becomes ["a.jpg"].
     */
    public static void setPicPaths(String selectedPicPaths[]) {
        if (picPaths == null) {
            picPaths = new Vector();
        }

        if (selectedPicPaths == null) {
            DebugLog.markSegment();
            return;
        }

        if (selectedPicPaths.length < 0) {
            DebugLog.markSegment();
            return;
        }

        // Old paths are dropped only after the array is known to be non-null, so a null call keeps
        // the previous selection.
        picPaths.clear();
        for (int i = 0; i < selectedPicPaths.length; i++) {
            // Each element must be non-null, since new File(null) throws NullPointerException.
            if (new File(selectedPicPaths[i]).exists()) {
                picPaths.add(selectedPicPaths[i]);
            } else {
                String s = "path[" + i + "] is not exists";
                DebugLog.markSegment();
            }
        }
    }
}
