/*
 * Static helpers that turn failures into fixed fallback values: string-to-int parsing,
 * little-endian int reads, bounded byte copies, external storage size, application meta-data
 * lookup and heap size. All but getMaxHeapMb catch exceptions, hand them to DebugLog.logException
 * and return 0, -1 or an empty string instead of throwing, so callers must test for those
 * sentinels.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class DeviceUtil {
    /**
     * 将String转换成int返回，有异常返回0
     */
    public static int parseIntSafe(String s) {
        int i = 0;
        try {
            // A null or non-numeric string throws here, so the result is 0 and cannot be told
            // apart from a parsed "0".
            i = Integer.valueOf(s);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return i;
    }


    /**
     * 二进制数据按小端读成int，从源byte[]的start处递增追加
     */
    public static int readIntLittleEndian(byte[] source, int start) {
        int value = 0;
        try {
            // Each byte is masked after shifting to drop sign extension: bytes 01 02 03 04 give
            // 0x04030201, and a byte 0x80 at start+1 contributes 0x8000 rather than 0xFFFF8000.
            value = source[start + 0] & 0xFF;
            value |= source[start + 1] << 8 & 0xFF00;
            value |= source[start + 2] << 16 & 0xFF0000;
            // If fewer than four bytes remain, the out-of-range read is caught and the bytes
            // already combined are returned.
            value |= source[start + 3] << 24 & 0xFF000000;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return value;
    }

    /**
     * 从一个byte数组拷贝几个byte到目标的byte数组中，有异常返回-1，若源长度不够则返回-1
     */
    public static int copyBytes(byte[] source, int start, byte[] dest, int length) {
        try {
            // Only checks that source holds start+length bytes.
            if (source.length < start + length) {
                return -1;
            }
            // A dest shorter than length or a negative start throws inside arraycopy, which is
            // caught and turns into -1.
            System.arraycopy(source, start, dest, 0, length);
            return length;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    /**
     * 获取SD卡或虚拟SD卡的总容量，单位为KB, 无SD卡或异常时，返回-1
     */
    public static long getStorageTotalSize() {
        long totalSize = -1;
        try {
            // When external storage is not mounted the method returns -1 without touching StatFs.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();

                // Size in KB is block size times block count over 1024, e.g. 4096-byte blocks
                // times 1000000 blocks give 4000000 KB; the long products keep large cards from
                // overflowing.
                totalSize = (blockSize * blockCount) / 1024;// 总大小
                String msg = "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:"
                        + totalSize + "KB";

                DebugLog.markBegin();

                long leftSize = (availCount * blockSize) / 1024;// 剩余空间
                msg = "可用的block数目：:" + availCount + ",剩余空间:" + leftSize + "KB";
                DebugLog.markBegin();
            }
        } catch (Exception e) {
            DebugLog.markBegin();
            DebugLog.logException(e);
        }
        return totalSize;
    }

    /**
     * 获取Application中MetaData的标记字符串， 异常时返回空字符串
     */
    public static String getMetaDataString(String keyName, Context context) {
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the application has no meta-data the null Bundle throws and the result stays
            // empty; a missing key makes getString return null.
            value = info.metaData.getString(keyName);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return value;
    }

    /**
     * 获取单位为MB的堆最大容量
     */
    public static int getMaxHeapMb() {
        Runtime runTime = Runtime.getRuntime();
        int divisor = 1024 * 1024;
        // Whole megabytes only; any fractional remainder is dropped.
        return ((int) (runTime.maxMemory() / divisor));
    }
}
