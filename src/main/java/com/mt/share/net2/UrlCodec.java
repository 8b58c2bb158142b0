/*
 * Splits query strings into Parameter lists and reverses percent encoding into UTF-8 text.
 */
package com.mt.share.net2;

import com.mt.share.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class UrlCodec {

    public static List parseQuery(String query){
        List<Parameter> list = new ArrayList();
        // A leading "?" is stripped, so a whole query part can be passed in.
        if(query.startsWith("?")){
            query=query.substring(1);
        }
        if(query!=null&&!query.equals("")){
        	for(String param:query.split("&"))
        		if(param != null&&!param.equals("")&&param.indexOf('=')>=0) {
        			// Pieces without "=" are skipped, and values stay encoded; for "a=b=c" the
        			// value is "b" and the rest is dropped.
        			String[] pair = param.split("=");
        			// a parameter such as "key=" has no value part after splitting
        			list.add(new Parameter(pair[0], pair.length > 1 ? pair[1] : ""));
        		}
        }
        return list;
    }

    public static String percentDecode(String s) {
        int i = 0;
        int len = 0;
        // The first pass counts output bytes: each "%XY" triple counts as one, and every other
        // char counts as one, e.g. "a%C3%A9" gives 3.
        for (int j = 0; j < s.length(); j++) {
            if (s.charAt(j) == '%') {
                j += 2;
            }
            len++;
        }
        byte[] encoded = new byte[len];
        for (int j = 0; j < s.length(); j++) {
            if (s.charAt(j) != '%') {
                // Plain chars are cast to a byte, keeping only their low eight bits; '+' is not
                // turned into a space.
                encoded[i] = (byte) s.charAt(j);
                i++;
            } else {
                // The two hex digits after '%' are parsed in base 16 into one byte.
                encoded[i] = Integer.valueOf("" + s.charAt(j + 1) + s.charAt(j + 2), 16).byteValue();
                j += 2;
                i++;
            }
        }
        String decoded = "";
        try {
            // The bytes are read as UTF-8, so "a%C3%A9" becomes "aé".
            decoded = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }
}
