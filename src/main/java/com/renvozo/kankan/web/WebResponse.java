package com.renvozo.kankan.web;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.JsonUtils;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * The response of an HTTP request.
 */
public final class WebResponse {
    private static ThreadLocal threadLocal = new ThreadLocal();
    /**
     * Matches numeric character references with three to five digits, such as "&#233;".
     */
    private static Pattern entityPattern = Pattern.compile("&#([0-9]{3,5});");

    /**
     * Set when a transport error occurred.
     */
    public boolean transportError;

    private int statusCode;

    private String statusText;

    private final String tag = "response";

    /**
     * If the response is not text, the raw bytes will be available.
     */
    private byte[] rawBytes;

    /**
     * Fetch the response as a string.
     * 
     * @return String.
     */
    public final String getText () {
        if (text == null) {
            try {
                if (rawBytes == null) {
                    return null;
                }
                text = new String(rawBytes);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return text;
    }

    private String text = null;

    /**
     * get response status-stateText
     * @return String
     */
    public final String getStatusText() {
        return statusText;
    }

    public boolean success = false;

    public JSONObject jsonObject = null;
 
    /**
     * Parsed only when the text looks like a JSON object, and the result is cached. If the text is
     * not an object or parsing fails, it stays null and parsing is tried again on the next call.
     */
    public final JSONObject getJsonObject () {
        if (jsonObject == null) {
            try {
                text = getText();
                if (JsonUtils.isJsonObject(text)) {
                    jsonObject = new JSONObject(text);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return jsonObject;
    }

    public JSONArray jsonArray = null;

    private Document xmlDocument = null;
    

    /**
     * Get the response status code
     * 
     * @return
     */
    public final int getStatusCode() {
        return statusCode;
    }

    private final boolean streaming = false;
    private String contentType = null;
    /**
     * Streaming input.
     */
    private InputStream stream;

    /**
     * A Content-Type without "text" keeps the body as bytes. A text type, or no type at all, reads
     * the body as a string. A missing Content-Type header is treated as no type at all.
     */
    public WebResponse(HttpMethod method) {
        super();
        statusCode = method.getStatusCode();
        statusText = method.getStatusText();
        Header contentTypeHeader = method.getResponseHeader("Content-Type");
        contentType = contentTypeHeader == null ? null : contentTypeHeader.getValue();
        try {
            if (contentType != null && contentType.contains("text") == false) {
                rawBytes = method.getResponseBody();
            } else {
                // Read the response body.
                text = method.getResponseBodyAsString();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            // The connection is released here as well as by the caller.
            method.releaseConnection();
        }
    }

    /**
     * Creates an empty response.
     */
    public WebResponse() {
        super();
    }

    @Override
    public final String toString() {
        return "Response{" +
            "statusCode=" + this.statusCode +
            ", statusText=" + this.statusText +
            ", responseString=" + this.getText() +
            ", is=" + this.stream + "}";
    }
}
