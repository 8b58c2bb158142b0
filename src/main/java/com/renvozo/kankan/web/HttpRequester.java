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
import org.apache.commons.httpclient.g;
import org.apache.commons.httpclient.j;
import org.apache.commons.httpclient.w;

/**
 * Sends GET, form POST and multipart POST requests over one lazily built client shared through
 * getInstance.
 */
public class HttpRequester {
    static volatile HttpRequester instance = null;

    j httpClient;
    private final String charset = "UTF-8";
    final int timeout = 10 * 1000;
    public int successStatusCode = 200;
    public int errorStatusCode = 404;

    String logTag = "httpclient";

    public HttpRequester() {
    }

    /**
     * Double-checked locking. The volatile field makes the instance fully built before other
     * threads can see it.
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
     * Converts every map entry to a pair in the map's iteration order. A non-String key or value
     * throws ClassCastException. An empty map gives an empty array.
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
     * Builds "a=1&b=2" from the pairs with no URL encoding, so it is only fit for logging. An
     * empty array gives an empty string.
     */
    private static String joinPairs(NameValuePair[] pairs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < pairs.length; i++) {
            buffer.append(pairs[i].n() + "=");
            buffer.append(pairs[i].o() + "&");
        }
        // drop the trailing "&", if any
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }
    
    /**
     * Text longer than 150 characters is walked in 150-character slices. For 400 characters the
     * loop covers 0-150 and 150-300, and the call after the loop covers the 300-400 tail.
     */
    private void logLongText(String longText) {
        final int maxLength = 150;
        int length = longText.length();
        if (length > maxLength) {
            int start = 0;
            int end = maxLength;
            while (end < length) {
                String text = longText.substring(start, end);
                if (end == maxLength) {
                    DebugLog.d();
                } else {
                    DebugLog.d();
                }
                start = end;
                end+= maxLength;
            }
            DebugLog.d();
        } else {
            DebugLog.d();
        }
    }
    
    /**
     * The client and the "https" protocol registration are created once, on first use. This check
     * is not synchronized, so two threads calling at the same time can both build a client.
     */
    private j getClient() {
        if (httpClient == null) {
            // Registers "https" so that secure connections are opened by SslSocketFactory, which
            // trusts the platform's default certificate store.
            org.apache.commons.httpclient.b.e.a("https", new org.apache.commons.httpclient.b.e("https", new SslSocketFactory(this)));
            w localHttpParams = new w();
            httpClient = new j(localHttpParams);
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
        DebugLog.d();
        j client = getClient();
        client.b().a("http.protocol.content-charset", charset);
        client.a().a().j();
        client.a().a().d();
        
        org.apache.commons.httpclient.a.d getMethod = new org.apache.commons.httpclient.a.d(requestURL);

        //执行Get方法,得到返回状态码
        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            statusCode = client.a(getMethod);
            for (Header header: getMethod.p()) {
                DebugLog.d();
            }
            // Read the response body.
            response = new WebResponse(getMethod);
            // A non-200 status still returns the response that was read, so callers must check the
            // status code themselves.
            if (statusCode != 200) {
                DebugLog.d();
                return response;
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.d();
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            response.transportError = true;
            DebugLog.d();
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.d();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            getMethod.t();  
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
        DebugLog.d();
        j client = getClient();
        client.b().a("http.protocol.content-charset", charset);
        client.a().a().j();
        org.apache.commons.httpclient.a.f postMethod = new org.apache.commons.httpclient.a.f(requestURL);
        // 设置请求重试处理
        postMethod.i().a("http.method.retry-handler", new g());

        NameValuePair[] pairs = toPairArray(reqParam);
        postMethod.a(pairs);
        String bodyData = "bodyData:" + joinPairs(pairs);
        DebugLog.d();

        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            statusCode = client.a(postMethod);
            for (Header header: postMethod.p()) {
                DebugLog.d();
            }
            // Read the response body.
            response = new WebResponse(postMethod);
            // Unlike httpGet, this compares against successStatusCode and does not return early.
            if (statusCode != successStatusCode) {
                DebugLog.d();
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.d();
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            DebugLog.d();
            response.transportError = true;
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.d();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            postMethod.t();  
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
        DebugLog.d();
        j client = getClient();
        client.b().a("http.protocol.content-charset", charset);
        client.a().a().j();
        org.apache.commons.httpclient.a.f postMethod = new org.apache.commons.httpclient.a.f(requestURL);
        // 设置请求重试处理
        postMethod.i().a("http.method.retry-handler", new g());

        NameValuePair[] pairs = toPairArray(reqParam);
        String bodyData = "bodyData:" + joinPairs(pairs);
        DebugLog.d();

        WebResponse response = new WebResponse();
        int statusCode = 0;
        try {
            // Holds one part per form field plus one final slot for the file.
            org.apache.commons.httpclient.a.a.d partsArray[] = new org.apache.commons.httpclient.a.a.d[pairs.length + 1];
            
            for ( int i = 0; i < pairs.length; i++ ) {
                org.apache.commons.httpclient.a.a.g part = new org.apache.commons.httpclient.a.a.g(pairs[i].n(), pairs[i].o());
                part.a(charset);
                
                partsArray[i] = part;
            }
            org.apache.commons.httpclient.a.a.a part = new org.apache.commons.httpclient.a.a.a(fileParam, file);
            part.a(charset);
            partsArray[pairs.length] = part;
            // The multipart entity is built from the method's own parameters.
            org.apache.commons.httpclient.a.a.c multipartRequestEntity = new org.apache.commons.httpclient.a.a.c(partsArray, postMethod.i());
            
            postMethod.a(multipartRequestEntity);

            statusCode = client.a(postMethod);
            for (Header header: postMethod.m()) {
                DebugLog.d();
            }
            // Read the response body.
            response = new WebResponse(postMethod);
            if (statusCode != successStatusCode) {
                DebugLog.d();
            }
        }  catch (HttpException e) {
            // a protocol exception
            DebugLog.d();
            DebugLog.logException(e);
        } catch (IOException e) {
            // a transport error
            response.transportError = true;
            DebugLog.d();
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.d();
            DebugLog.logException(e);
        } finally {
            // Release the connection.
            postMethod.t();  
            logLongText(response.toString());
        }
        return response;
    }

}
