package com.renvozo.kankan.tools;

import android.graphics.Bitmap;

/**
 * the result of thumbnail
 */
public final class ThumbnailResult {

  /**
   * The loader fills data, width and height only when the Exif thumbnail is used.
   */
  public Bitmap bitmap;       //缩略图
  public int width;           //缩略图的宽度
  public int height;          //缩略图的高度
  public byte[] data;         //缩略图数据信息

}
