/*
 * Two static network helpers built on Apache HttpComponents. One posts an empty URL-encoded form
 * and reports the status line; the other tests connectivity by opening a stream to a fixed public
 * web address.
 */
package com.renvozo.kankan.web;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class NetworkUtils {
 
    /**
     * Makes a fresh DefaultHttpClient on each call. On status 200 the result is the body, then "
     * && ", then the status line, e.g. "ok && HTTP/1.1 200 OK". On any other status it is only the
     * status line, and on any exception it is the initial empty string.
     */
    public static String postForm(String url) {
        String strResult = "";
        try {
            String text = "url=" + url;
            DebugLog.markBegin();
            HttpPost httpRequest = new HttpPost(url);
            //使用NameValuePair来保存要传递的Post参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //添加请求参数到请求对象
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            //发送请求并等待响应
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            //若状态码为200
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //读取响应内容
                strResult = EntityUtils.toString(httpResponse.getEntity());
                strResult += " && " + httpResponse.getStatusLine().toString();
            } else {
                strResult = httpResponse.getStatusLine().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Returns true only if the stream opens and closes without an IOException; nothing is read
     * from it. Any IOException, such as a DNS or connection failure, gives false.
     */
    public static boolean isNetworkAvailable() {
        URL url = null;
        boolean result = false;
        try {
            url = new URL("http://www.baidu.com/");
            InputStream input = url.openStream();
            DebugLog.markBegin();
            result = true;
            input.close();
        } catch (IOException ioe) {
            String text = "无法连接到：" + url.toString();
            DebugLog.markBegin();
            result = false;
        }
        return result;
    }
}
