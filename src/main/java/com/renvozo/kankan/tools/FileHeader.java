package com.renvozo.kankan.tools;

/**
 * What the first bytes of a media file say it is; type 31 is a JPEG file.
 */
public final class FileHeader {
  public int type;

  /**
   * Package-private, so headers are made inside this package, here by FileHeaderParser.
   */
  FileHeader(int type) {
    this.type = type;
  }
}
