/*
 * Sends GET requests, URL-encoded form POSTs and multipart file-upload POSTs through one lazily
 * created commons-httpclient client, and wraps each outcome in a WebResponse. Callers normally
 * share the instance from getInstance, so every request reuses the same HttpClient and its
 * connection manager. Each request method rewrites the charset and connection timeout on that
 * shared client before it runs. Each request starts with an empty WebResponse and replaces it with
 * one built from the executed method; on an exception the empty one is returned, with
 * transportError set for I/O failures. Before the first request, getClient registers an HTTPS
 * protocol on port 443 that is backed by SslSocketFactory.
 */
package com.renvozo.kankan.web;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;

public class HttpRequester {
    /**
     * volatile, so that a thread that reads a non-null instance outside the lock in getInstance
     * sees a fully built object.
     */
    static volatile HttpRequester instance = null;

    /**
     * Created by getClient on first use and then reused by every request made through this
     * instance.
     */
    HttpClient httpClient;
    private final String charset = "UTF-8";
    /**
     * In milliseconds: 10 * 1000 = 10000, so ten seconds. Every request uses it as the connect
     * timeout, and httpGet also uses it as the read timeout.
     */
    final int timeout = 10 * 1000;
    /**
     * Only the two POST methods compare the status code against this value; httpGet compares
     * against a literal 200.
     */
    public int successStatusCode = 200;
    public int errorStatusCode = 404;

    String logTag = "httpclient";

    public HttpRequester() {
    }

    /**
     * Double-checked locking. The first test skips the lock once the instance exists. The second
     * test, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static HttpRequester getInstance() {
        // 先检查实例是否存在，如果不存在才进入下面的同步块
        if (instance == null) {
            // 同步块，线程安全的创建实例
            synchronized (HttpRequester.class) {
                // 再次检查实例是否存在，如果不存在才真正的创建实例
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }
        return instance;
    }
    
    /**
     * Builds one NameValuePair per map entry, in the map's key iteration order, so the order of
     * the form fields follows the map. Keys and values are cast to String, so any other type
     * throws ClassCastException.
     */
    private static NameValuePair[] toPairArray(Map p) {
        Set keys = p.keySet();
        NameValuePair pairs[] = new NameValuePair[keys.size()];
        int i = 0;
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            pairs[i] = new NameValuePair(key, (String) p.get(key));
            i++;
        }
        return pairs;
    }
    
    /**
     * Joins pairs as name=value separated by "&", without URL-encoding. For example, the pairs
     * (a,1) and (b,2) give "a=1&b=2", and an empty array gives "".
     */
    private static String joinPairs(NameValuePair[] pairs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < pairs.length; i++) {
            buffer.append(pairs[i].getName() + "=");
            buffer.append(pairs[i].getValue() + "&");
        }
        // drop the trailing "&", if any
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }
    
    private void logLongText(String longText) {
        final int maxLength = 150;
        int length = longText.length();
        if (length > maxLength) {
            int start = 0;
            int end = maxLength;
            // Slices advance by 150 characters: for a 400-character text the loop visits [0,150)
            // and [150,300), and the last partial slice, starting at 300, is left for the call
            // after the loop.
            while (end < length) {
                String text = longText.substring(start, end);
                if (end == maxLength) {
                    DebugLog.trace();
                } else {
                    DebugLog.trace();
                }
                start = end;
                end+= maxLength;
            }
            DebugLog.trace();
        } else {
            DebugLog.trace();
        }
    }
    
    /**
     * Builds the client once and caches it. The HTTPS registration happens in the same step, so it
     * is in place before the first request. registerProtocol writes to commons-httpclient's
     * process-wide protocol table, so the factory serves every HttpClient in the JVM, not just
     * this one.
     */
    private HttpClient getClient() {
        if (httpClient == null) {
            org.apache.commons.httpclient.protocol.Protocol.registerProtocol("https", new org.apache.commons.httpclient.protocol.Protocol("https", new SslSocketFactory(this), 443));
            HttpClientParams localHttpParams = new HttpClientParams();
            httpClient = new HttpClient(localHttpParams);
        }
        return httpClient;
    }

    /***
     * HTTP get方式获取数据
     * 
     * @param requestURL
     * @return
     */
    public final WebResponse httpGet(String requestURL) {
        DebugLog.trace();
        HttpClient client = getClient();
        // These settings are written onto the shared client on each call, so they stay in force
        // for later requests of any kind.
        client.getParams().setParameter("http.protocol.content-charset", charset);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        // Only GET sets the socket read timeout. Because the setting lives on the shared
        // connection manager, it stays in effect for POSTs that follow a GET.
        client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
        
        org.apache.commons.httpclient.methods.GetMethod getMethod = new org.apache.commons.httpclient.methods.GetMethod(requestURL);

        //执行Get方法,得到返回状态码
        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            // executeMethod returns the status code and does not throw for error statuses; only
            // protocol and I/O failures reach the catch blocks.
            statusCode = client.executeMethod(getMethod);
            for (Header header: getMethod.getResponseHeaders()) {
                DebugLog.trace();
            }
            // Read the response body.
            response = new WebResponse(getMethod);
            // By this point WebResponse's constructor has read the body and released the
            // connection, so a non-200 status is only logged and returned. The finally block still
            // runs before the return.
            if (statusCode != 200) {
                DebugLog.trace();
                return response;
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.trace();
            // HttpException is a subclass of IOException in commons-httpclient, so it must be
            // caught first. In this branch transportError stays false.
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            response.transportError = true;
            DebugLog.trace();
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.trace();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            getMethod.releaseConnection();  
            // Runs on every path, including the early return and all exceptions. On a failure path
            // the logged text is the empty response, whose status code is 0 and whose status text
            // is null.
            logLongText(response.toString());
        }
        return response;
    }
    

    /***
     * HTTPpost，提交表单方式，string-string
     * 
     * @param requestURL 请求的url地址 ?之前的地址
     * @param reqParam 请求的参数
     * @return 返回响应对象
     */
    public final WebResponse httpPost(String requestURL, Map reqParam) {
        DebugLog.trace();
        HttpClient client = getClient();
        // Same shared-client settings as in httpGet; no read timeout is set here.
        client.getParams().setParameter("http.protocol.content-charset", charset);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        org.apache.commons.httpclient.methods.PostMethod postMethod = new org.apache.commons.httpclient.methods.PostMethod(requestURL);
        // 设置请求重试处理
        postMethod.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler());

        NameValuePair[] pairs = toPairArray(reqParam);
        // setRequestBody with pairs sends them as an application/x-www-form-urlencoded body, and
        // the library does the encoding.
        postMethod.setRequestBody(pairs);
        String bodyData = "bodyData:" + joinPairs(pairs);
        DebugLog.trace();

        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            statusCode = client.executeMethod(postMethod);
            for (Header header: postMethod.getResponseHeaders()) {
                DebugLog.trace();
            }
            // Read the response body.
            response = new WebResponse(postMethod);
            // Unlike httpGet, a non-success status falls through to the common return; the caller
            // gets the same response object either way.
            if (statusCode != successStatusCode) {
                DebugLog.trace();
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.trace();
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            DebugLog.trace();
            response.transportError = true;
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.trace();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            postMethod.releaseConnection();  
            logLongText(response.toString());
        }
        return response;
    }

    /***
     * HTTPpost，提交表单方式，string-string,带文件上传。
     * 
     * @param requestURL 请求的url地址 ?之前的地址
     * @param reqParam 请求的参数
     * @param file 上传文件
     * @param fileParam 文件参数名
     * @return 返回响应对象
     */
    public final WebResponse httpPostFile(String requestURL, Map reqParam, File file, String fileParam) {
        DebugLog.trace();
        HttpClient client = getClient();
        client.getParams().setParameter("http.protocol.content-charset", charset);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        org.apache.commons.httpclient.methods.PostMethod postMethod = new org.apache.commons.httpclient.methods.PostMethod(requestURL);
        // 设置请求重试处理
        postMethod.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler());

        NameValuePair[] pairs = toPairArray(reqParam);
        String bodyData = "bodyData:" + joinPairs(pairs);
        DebugLog.trace();

        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            // One slot for each form field plus one for the file. The file is always the last
            // part.
            org.apache.commons.httpclient.methods.multipart.Part partsArray[] = new org.apache.commons.httpclient.methods.multipart.Part[pairs.length + 1];
            
            for ( int i = 0; i < pairs.length; i++ ) {
                org.apache.commons.httpclient.methods.multipart.StringPart part = new org.apache.commons.httpclient.methods.multipart.StringPart(pairs[i].getName(), pairs[i].getValue());
                // Each text field goes out as its own multipart part carrying UTF-8 as its
                // charset.
                part.setCharSet(charset);
                
                partsArray[i] = part;
            }
            // The FilePart constructor throws FileNotFoundException, an IOException, when the file
            // is missing. That case is therefore reported with transportError set, even though
            // nothing was sent.
            org.apache.commons.httpclient.methods.multipart.FilePart part = new org.apache.commons.httpclient.methods.multipart.FilePart(fileParam, file);
            part.setCharSet(charset);
            partsArray[pairs.length] = part;
            org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity multipartRequestEntity = new org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity(partsArray, postMethod.getParams());
            
            // The multipart entity becomes the whole request body, and its content type carries
            // the multipart boundary.
            postMethod.setRequestEntity(multipartRequestEntity);

            statusCode = client.executeMethod(postMethod);
            for (Header header: postMethod.getRequestHeaders()) {
                DebugLog.trace();
            }
            // Read the response body.
            response = new WebResponse(postMethod);
            if (statusCode != successStatusCode) {
                DebugLog.trace();
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.trace();
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            response.transportError = true;
            DebugLog.trace();
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.trace();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            postMethod.releaseConnection();  
            logLongText(response.toString());
        }
        return response;
    }

}
