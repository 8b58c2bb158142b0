package com.renvozo.kankan.tools;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * String处理相关操作类.
 */
public final class StringUtils {
    /**
     * 判断字符串是否为空（null或空字符串）.
     * 
     * @param str
     *            the str
     * @return true, if is empty
     */
    public static boolean isEmpty(final String str) {
        return (str == null) || str.equals("");
    }

    /**
     * 获取字符串的字节长度，中文占两个字节.
     * 
     * @param str
     *            the str
     * @return the byte length
     */
    public static int getByteLength(final String str) {
        // Null gives 0.
        int len = 0;
        if (str != null) {
            try {
                // Every character outside 0x00 to 0xff counts as two, so "ab中" gives 4.
                String str1 = str.replaceAll("[^\\x00-\\xff]", "**");
                len += str1.length();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return len;
    }
}
