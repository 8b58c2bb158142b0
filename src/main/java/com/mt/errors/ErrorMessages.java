/*
 * Maps four error codes to user-facing message text, and getMessage returns null for any other
 * code. The class also exposes appKey, appSecret and initialized as public mutable statics.
 */
package com.mt.errors;

public final class ErrorMessages {
    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";

    public static boolean initialized = false;

    /**
     * The result comes from a switch with no default, so errMsg keeps its initial null for codes
     * that are not listed.
     */
    public static String getMessage(int errCode) {
        String errMsg = null;
        switch (errCode) {
            case -10:
                errMsg = "你已经发送过相同内容的微博";
                break;
            case -11:
                errMsg = "你发送微博频过快，请稍后再发";
                break;
            case -12:
                errMsg = "网络故障,请检查网络";
                break;
            case 40028:
                errMsg = "你已经发送过相同内容的微博或者发送微博频过快，请稍后再发";
                break;
        }
        return errMsg;
    }
}
