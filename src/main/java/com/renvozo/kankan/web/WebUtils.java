/*
 * Static helpers that pull the access_token and uid values out of a response URL, and that join a
 * Parameter list into a query-style string.
 */
package com.renvozo.kankan.web;

import java.util.Iterator;
import java.util.List;

public final class WebUtils {

    /**
     * Returns the text after the first "access_token=" up to the next "&" or the end of the
     * string. For example, "cb#access_token=abc&uid=7" gives "abc". With no match, or with a null
     * URL whose exception is swallowed, the result is null.
     */
    public static String extractAccessToken(String responseURL) {
        String result = null;
        try {
        if (responseURL.contains("access_token=")) {
            int start = responseURL.indexOf("access_token=") + "access_token=".length();
            int end = responseURL.indexOf("&", start);
            if (end == -1) {
                end = responseURL.length();
            }
            result = responseURL.substring(start, end);
        }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same scan for the first "uid=", so "cb#access_token=abc&uid=7" gives "7".
     */
    public static String extractUid(String responseURL) {
        String result = null;
        try {
        if (responseURL.contains("uid=")) {
            int start = responseURL.indexOf("uid=") + "uid=".length();
            int end = responseURL.indexOf("&", start);
            if (end == -1) {
                end = responseURL.length();
            }
            result = responseURL.substring(start, end);
        }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Joins the list as name=value pairs separated by "&", without encoding, e.g. (a,1) and (b,2)
     * give "a=1&b=2". Elements must be Parameter. A null or empty list throws
     * NullPointerException, so the trailing "&" delete never runs on an empty buffer.
     */
    public static String joinParameters(List reqParam) {
        if (reqParam == null || reqParam.size() == 0) {
            throw new NullPointerException(reqParam + " is null");
        }
        StringBuilder buffer = new StringBuilder();

        for (Iterator iterator = reqParam.iterator(); iterator.hasNext();) {
            Parameter pair = (Parameter) iterator.next();
            buffer.append(pair.getName());
            buffer.append("=");
            buffer.append(pair.getValue());
            buffer.append("&");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }
}
