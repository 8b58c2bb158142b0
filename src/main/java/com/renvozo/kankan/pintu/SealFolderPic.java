/*
 * Serializable wrapper around one HashMap, picsByFolder, created empty and kept as
 * PuzzleState.folderPics.
 */
package com.renvozo.kankan.pintu;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 文件夹内图片的封装类。不要变更类名！<br>
 */
public class SealFolderPic implements Serializable {
    public HashMap picsByFolder;

    public SealFolderPic() {
        picsByFolder = new HashMap();
    }
}
