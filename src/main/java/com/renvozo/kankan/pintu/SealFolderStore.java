/*
 * Saves two puzzle cover objects held in PuzzleState to the temp directory by Java serialization,
 * one to smallpic.xml and one to firstsmallpic.xml. saveSealFolders checks only folderFirstPics
 * for null before writing both objects.
 */
package com.renvozo.kankan.pintu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

/**
 * 封面存储
 */
public final class SealFolderStore {
    public static void saveSealFolders() {
        if (PuzzleState.folderFirstPics != null) {
            savePic(PuzzleState.folderPics);
            saveFirstPic(PuzzleState.folderFirstPics);
        }
    }

    private static boolean saveFirstPic(SealFolderFirstPic pic) {
        boolean result = false;
        try {
            File file = new File(ShareState.tempDir
                    + "/firstsmallpic.xml");
            // Creates an empty file when none exists. FileOutputStream truncates an existing file,
            // so each save replaces the previous object.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(ShareState.tempDir
                    + "/firstsmallpic.xml");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pic);
            oos.flush();
            result = true;
        } catch (Exception e) {
            // Any I/O or serialization failure is logged and reported as false, but
            // saveSealFolders does not look at the result.
            DebugLog.logException(e);
        }
        return result;
    }

    /**
     * Same steps as saveFirstPic, applied to folderPics and smallpic.xml.
     */
    private static boolean savePic(SealFolderPic pic) {
        boolean result = false;
        try {
            File file = new File(ShareState.tempDir
                    + "/smallpic.xml");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(ShareState.tempDir
                    + "/smallpic.xml");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pic);
            oos.flush();
            result = true;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }
}
