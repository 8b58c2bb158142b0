package com.mt.share.net2;

import com.mt.share.Parameter;

import java.util.List;

/**
 * Reads the parameters of a URL's query (the text after '?', or the whole text when there is no
 * '?'). Values are returned as they stand in the URL, not decoded.
 */
public final class QueryParser {
    private final List params;

    public QueryParser(String url) {
        // A null URL reads as an empty query, so every lookup gives null.
        String query = url == null ? "" : url;
        int start = query.indexOf('?');
        if (start >= 0) {
            // Only the first '?' splits; any later '?' stays inside the values.
            query = query.substring(start + 1);
        }
        params = UrlCodec.parseQuery(query);
    }

    /**
     * Returns the value of the first parameter with this name, or null when there is none.
     */
    public final String getParam(String name) {
        // Parameters are checked in URL order, so with a duplicated name the first one wins.
        for (Object o : params) {
            Parameter p = (Parameter) o;
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }
}
