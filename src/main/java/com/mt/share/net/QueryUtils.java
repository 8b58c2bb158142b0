/*
 * Helpers for OAuth query strings. parseAccessToken pulls the token out of a URL, and buildQuery
 * joins Parameter pairs into the name=value&... form that QzoneClient appends to its GET
 * endpoints.
 */
package com.mt.share.net;

import com.renvozo.kankan.mtxx.DebugLog;
import com.mt.share.Parameter;

import java.util.Iterator;
import java.util.List;

public final class QueryUtils {

	/**
	 * Takes the text after "access_token=" up to the next '&' or the end of the string, so
	 * "a#access_token=abc&x=1" gives "abc". With no marker the result is null, and any exception,
	 * such as from a null URL, also gives null.
	 */
	public static String parseAccessToken(String showurl) {
		String access_token = null;
		try {
			if (showurl.contains("access_token=")) {
				int start = showurl.indexOf("access_token=")
						+ "access_token=".length();
				int end = showurl.indexOf("&", start);
				end = end == -1 ? showurl.length() : end;
				access_token = showurl.substring(start, end);
			}
			String logtoken = new StringBuilder().append(access_token)
					.append("_____").append(showurl).toString();
			DebugLog.markBegin();
		} catch (Exception e) {
			access_token = null;
		}
		return access_token;
	}

	/**
	 * Names and values are appended without encoding, and the trailing '&' is removed. A null or
	 * empty list throws NullPointerException.
	 */
	public static String buildQuery(List paramList) {
		if (paramList == null || paramList.size() == 0) {
			throw new NullPointerException(paramList + " is null");
		}
		StringBuilder query = new StringBuilder();
		Iterator iterator = paramList.iterator();
		while (iterator.hasNext()) {
			Parameter p = (Parameter) iterator.next();
			query.append(p.getName());
			query.append("=");
			query.append(p.getValue());
			query.append("&");
		}
		query.deleteCharAt(query.length() - 1);
		return query.toString();
	}
}
