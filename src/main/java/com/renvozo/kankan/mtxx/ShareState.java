/*
 * Process-wide mutable state shared through public static fields: display and work sizes, edit and
 * save options, the source and preview bitmaps, lists of items to share, and file paths under
 * external storage. Paths are resolved once at class load from the external storage root; field
 * initialisers run first and the static block after them, so values set in the block win. Nothing
 * is synchronised, so the share threads that write these fields and the activities that read them
 * depend on their own call ordering.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class ShareState{
    public static int displayHeight;
    public static int workWidth;
    public static int photoCount;
    public static int cropIndex;
    public static float scaleFactor;
    public static int saveSizeOption;
    public static int collageTabIndex;

    public static int workHeight;
    public static int displayWidth;
    public static String sourcePath;
    public static String savePath;
    public static Bitmap sourceBitmap;
    public static Bitmap previewBitmap = null;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int zoomLevel = 0;
    public static float zoomFactor = 1.0f;
    public static int rotation = 0;
    public static float scaleRatio = 1;
    public static int flipState = 0;
    public static int clipState = 0;
    public static int effectIndex = 0;
    /**
     * Default save size is 480 wide by 640 high.
     */
    public static int saveWidth = 480;
    public static int saveHeight = 640;
    public static boolean isEditing = false;
    public static boolean autoSave = true;
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /** 版本信息与渠道，如 2.1.35(beta) */
    public static String softVersion;
    public static int versionCode;
    public static String partner;

    public static String tempDir; // /sdcard/MTKK/.temp
    public static String shareJpgPath; // /.temp/share.jpg
    public static String shareImagePath; // /.temp/share.jpg
    public static String mtkkDirPath; // /sdcard/MTKK/
    /** 临时图的存放路径 */
    public static final String bmpDstPath = (Environment.getExternalStorageDirectory().toString()
            + "/MTKK/.temp/bmpdst.mtd");
    /** 该应用在外部存储器中的存储目录根，对应文件夹为com.meitu.kankan */
    public static String appDataPath = (Environment.getExternalStorageDirectory().toString()
            + "/Android/data/com.renvozo.kankan");
    /** 该应用在外部存储器中的存储目录根，对应文件夹为com.meitu.kankan */
    public static File appDataDir = new File(appDataPath);
    /**
     * File plus String concatenates the directory's path, giving appDataPath followed by
     * /thumb_kk.db.
     */
    public static final File thumbDbFile = new File(appDataDir + "/thumb_kk.db");

    /**
     * Raw collections; the shown code reads only shareUris.size(), where at most one entry lets
     * the Qzone flow forward a single file path.
     */
    public static ArrayList shareUris = new ArrayList();
    public static Vector sharePaths = new Vector();
    public static boolean isSaved = false;
    public static int saveCount = 0;
    public static List pendingList = new ArrayList();

    public static String mtkkRootPath = Environment.getExternalStorageDirectory().toString()
            + "/MTKK/";

    public static WeakReference previewRef = null;
    public static WeakReference secondPreviewRef = null;

    /**
     * Parsed from the platform's SDK string once at class load.
     */
    public static int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    static {
        tempDir = Environment.getExternalStorageDirectory() + "/MTKK/.temp";
        shareJpgPath = tempDir + "/share.jpg";
        shareImagePath = tempDir + "/share.jpg";
        mtkkDirPath = Environment.getExternalStorageDirectory() + "/MTKK/";
        // Reassigns the same value the field initialiser already gave.
        mtkkRootPath = Environment.getExternalStorageDirectory() + "/MTKK/";
    }
}
