/*
 * Serializable holder of two maps, folder to first picture and first picture back to folder. Both
 * start empty and are kept as PuzzleState.folderFirstPics.
 */
package com.renvozo.kankan.pintu;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件夹内首张图片的封装类。不要变更类名！<br>
 *      注意：类名变更后将无法读取到原先保存的序列化数据。请必须保留该类。<br>
 */
public class SealFolderFirstPic implements Serializable {
    // 每个文件夹内的照片，第一张
    public Map firstPicByFolder;
    public Map folderByFirstPic;

    public SealFolderFirstPic() {
        firstPicByFolder = new HashMap();
        folderByFirstPic = new HashMap();
    }
}
