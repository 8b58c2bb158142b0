package com.renvozo.kankan.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the signature at the start of a file.
 */
public final class FileHeaderParser {
  /**
   * Returns the header of a JPEG file (starting FF D8 FF), or null for any other or unreadable file.
   */
  public static FileHeader parseHeader(String path) {
    byte[] head = new byte[3];
    InputStream in = null;
    try {
      in = new FileInputStream(path);
      // A file shorter than three bytes, or a read returning fewer, counts as not JPEG. The masks
      // compare the signed bytes as values from 0 to 255.
      if (in.read(head) == 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8
          && (head[2] & 0xff) == 0xff) {
        return new FileHeader(31);
      }
    } catch (IOException e) {
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }
}
