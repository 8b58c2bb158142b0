/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as upper-case hex text. The
 * constructor makes the key once, using a KeyGenerator fed by a SecureRandom seeded with the bytes
 * of the key string. The public String methods convert between text and bytes and call the private
 * byte methods. Any failure is logged through DebugLog and turned into "" rather than thrown.
 */
package com.renvozo.kankan.tools;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * <p>
 * 加密算法
 */
public final class DesCipher {
  /**
   * Stays null when key generation fails in the constructor; cipher init then throws, and the byte
   * methods return null.
   */
  Key key;
  
  public DesCipher(String keyString){
    try {
      KeyGenerator keygen = KeyGenerator.getInstance("DES");
      byte[] keyBytes = keyString.getBytes();
      SecureRandom secureRandom = new SecureRandom(keyBytes);
      keygen.init(secureRandom);
      this.key = keygen.generateKey();
      
    }catch (Exception e){
      DebugLog.logException(e);
    }
  }

  /**
   * DES算法，加密
   */
  private byte[] encrypt(byte[] by) {
    byte[] encryptedData = null;

    try {
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, this.key);
      encryptedData = cipher.doFinal(by);
    } catch (Exception e) {
      DebugLog.logException(e);
    }

    return encryptedData;
  }

  /**
   * DES算法，解密
   */
  private byte[] decrypt(byte[] by) {
    byte[] decryptedData = null;
    try {
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, this.key);
      decryptedData = cipher.doFinal(by);
    } catch (Exception e) {
      DebugLog.logException(e);
    }

    return decryptedData;
  }

  /**
   * 十六进制转字节数组
   */
  private static byte[] hexToBytes(byte[] buffer) {
    // Each byte takes two hex characters, so odd lengths are rejected; "0AFF" gives {10, -1},
    // because parseInt("FF", 16) is 255 and the cast to byte gives -1. A non-hex character raises
    // NumberFormatException.
    if (buffer.length % 2 != 0) {
      throw new IllegalArgumentException("长度不是偶数");
    }
    int len = buffer.length / 2;
    byte[] result = new byte[len];
    for (int i = 0; i < buffer.length; i += 2) {
      String swap = new String(buffer, i, 2);
      int byteval = Integer.parseInt(swap, 16);
      result[i / 2] = (byte) byteval;
    }
    return result;
  }

  /**
   * 将给的str一DES算法加密
   * @return String
   */
  public final String encrypt(String str) {
    String chipher = "";
    try {
      byte[] plainData = str.getBytes();
      // When the byte-level encrypt returns null, reading chiperData.length throws
      // NullPointerException, and the catch turns that into "".
      byte[] chiperData = this.encrypt(plainData);
    
      for (int i = 0; i < chiperData.length; i++) {
        // Masking with 0xFF prints a negative byte as its unsigned value, so -1 becomes "ff"; 10
        // gives "a", which is then padded to "0a".
        String encryptedString = Integer.toHexString(chiperData[i] & 0xFF);
        if(encryptedString.length() == 1){
          encryptedString = "0" + encryptedString;
        }
        
        chipher += encryptedString;
      }
      
      return chipher.toUpperCase();
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    
    return "";
  }

  /**
   * 将给定字一DES算法解密
   * @return String
   */
  public final String decrypt(String str) {
    try {
      // Hex-decodes the input and then decrypts it; a null result from the byte method makes new
      // String throw, which ends in "".
      byte[] srcBytes = hexToBytes(str.getBytes());
      byte[] result = this.decrypt(srcBytes);
      return (new String(result));
    
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  
    return "";
  }
}
