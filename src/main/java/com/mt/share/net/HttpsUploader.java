/*
 * Sends multipart/form-data POST requests over HTTPS and returns the server's reply. uploadPicture
 * writes each text parameter as a form part, then the whole image file as a part named picture. It
 * parses the reply as JSON and returns its ret field, and passes every I/O and TLS failure up to
 * the caller. postForm writes only the text parts and returns the raw reply body, or null on any
 * failure. Both build the body by hand with the same fixed boundary and share one timeout value.
 */
package com.mt.share.net;

import com.renvozo.kankan.mtxx.DebugLog;
import com.mt.share.Parameter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpsUploader {

    String logTag = "SyncHttps";

    public static String resultError = "error";
    public static String resultSuccess = "success";

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    final int timeoutMillis = 3000;

    public final String uploadPicture(String url, String imgPath, ArrayList<Parameter> paramList)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {

        String traceMessage = "httpsPostWithFile url=" + url;
        DebugLog.trace();
        
        String ret;
        // A null KeyStore makes the factory use the platform's default trust anchors, so server
        // certificates are checked against the system store.
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        context.init(null, tmf.getTrustManagers(), new SecureRandom());

        SSLSocketFactory socketFactory = context.getSocketFactory();

        // This replaces the process-wide default, so every later HttpsURLConnection opened without
        // its own factory uses it, postForm's included.
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);

        URL postUrl = new URL(url);// 设定目标URL

        HttpsURLConnection http = (HttpsURLConnection) postUrl.openConnection();
        traceMessage = "httpsPostWithFile->url is " + url;
        DebugLog.trace();
        http.setConnectTimeout(timeoutMillis);
        http.setReadTimeout(timeoutMillis);
        http.setDoOutput(true);// 允许输出
        http.setDoInput(true);
        http.setUseCaches(false);// 不使用缓存
        http.setRequestProperty("Accept-Language", "zh-cn");
        // The boundary here must match every delimiter written below; changing it means changing
        // each occurrence.
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "c9152e99a2d6487fb0bfd02adec3aa16");
        http.setRequestMethod("POST");

        DataOutputStream os = new DataOutputStream(http.getOutputStream());

        for (Parameter param : paramList) {

            // For a parameter uid with value 5, this loop writes
            // "--boundary\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n5\r\n".
            os.writeBytes("--" + "c9152e99a2d6487fb0bfd02adec3aa16" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"" + param.name + "\"\r\n\r\n");
            // Values are encoded as UTF-8. Names go through writeBytes, which keeps only the low
            // eight bits of each char, so only values carry multi-byte text.
            os.write(param.value.getBytes("UTF-8"));
            os.writeBytes("\r\n");

        }

        os.writeBytes("--" + "c9152e99a2d6487fb0bfd02adec3aa16" + "\r\n");
        // The field name and filename are fixed and do not depend on imgPath.
        os.writeBytes("Content-Disposition: form-data; name=\"picture\"; filename=\"" + "test.jpg" + "\"" + "\r\n");
        os.writeBytes("Content-Type: image/x-png\r\n\r\n");

        FileInputStream fin = new FileInputStream(imgPath);
        // The buffer is sized from available() and filled with a single read call.
        int fileSize = fin.available();
        byte[] fileBuf = new byte[fileSize];

        fin.read(fileBuf, 0, fileSize);

        fin.close();

        os.write(fileBuf);

        os.writeBytes("\r\n");
        // The trailing "--" after the boundary marks the end of the multipart body.
        os.writeBytes("--" + "c9152e99a2d6487fb0bfd02adec3aa16" + "--" + "\r\n");
        os.flush();
        os.close();
        String rmsg = http.getResponseMessage();
        int rcode = http.getResponseCode();
        traceMessage = "share pic return code=" + rcode;
        DebugLog.trace();
        traceMessage = "share pic return ResponseMessage=" + rmsg;
        DebugLog.trace();

        // For an HTTP status of 400 or above, getInputStream throws IOException, which propagates
        // out of this method.
        InputStream is = http.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4000);
        StringBuilder sb = new StringBuilder();

        String line = null;
        // readLine strips line terminators, so a multi-line reply is joined into one string with
        // no breaks.
        line = reader.readLine();
        while (line != null) {
            sb.append(line);

            line = reader.readLine();
        }

        String responseString = sb.toString();
        traceMessage = "responseString text is:" + responseString;
        DebugLog.trace();

        try {
            JSONObject resObj = new JSONObject(responseString);
            // A body that is not JSON, or has no ret key, raises JSONException and takes the catch
            // branch below.
            String result = resObj.getString("ret");
            traceMessage = "upload_pic " + result;
            DebugLog.trace();

            ret = result;

        } catch (JSONException e) {
            DebugLog.logException(e);
            // A fixed error string is returned instead of throwing, so callers get a string for a
            // malformed reply but an exception for transport errors.
            ret = "\u9519\u8bef\u4ee3\u7801\uff1aExG02";
        }
        return ret;
    }

    public final String postForm(String url, List<Parameter> paramList) {

        String traceMessage = "httpsPost url=" + url;
        DebugLog.trace();
        
        String responseString = null;

        // Any exception, including an HTTP error status surfacing from getInputStream, is logged
        // and turns into a null return.
        try {

            URL postUrl = new URL(url);// 设定目标URL
            HttpsURLConnection http = (HttpsURLConnection) postUrl.openConnection();
            http.setConnectTimeout(timeoutMillis);
            http.setReadTimeout(timeoutMillis);
            http.setDoOutput(true);// 允许输出
            http.setDoInput(true);
            http.setUseCaches(false);// 不使用缓存
            http.setRequestProperty("Accept-Language", "zh-cn");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "c9152e99a2d6487fb0bfd02adec3aa16");
            http.setRequestMethod("POST");

            DataOutputStream os = new DataOutputStream(http.getOutputStream());
            // Same part layout as uploadPicture, but with no file part, so the closing delimiter
            // follows the last text part.
            for (Parameter param : paramList) {

                os.writeBytes("--" + "c9152e99a2d6487fb0bfd02adec3aa16" + "\r\n");
                os.writeBytes("Content-Disposition: form-data; name=\"" + param.name + "\"\r\n\r\n");
                os.write(param.value.getBytes("UTF-8"));
                os.writeBytes("\r\n");
            }
            os.writeBytes("--" + "c9152e99a2d6487fb0bfd02adec3aa16" + "--" + "\r\n");
            os.flush();
            os.close();

            String rmsg = http.getResponseMessage();
            int rcode = http.getResponseCode();
            traceMessage = "share pic return code=" + rcode;
            DebugLog.trace();
            traceMessage = "share pic return ResponseMessage=" + rmsg;
            DebugLog.trace();

            InputStream is = http.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4000);
            StringBuilder sb = new StringBuilder();

            String line = null;

            line = reader.readLine();

            while (line != null) {
                sb.append(line);

                line = reader.readLine();
            }

            // The raw joined body is returned without parsing; callers must interpret it
            // themselves.
            responseString = sb.toString();
            traceMessage = "responseString text is:" + responseString;
            DebugLog.trace();
        }
        catch (Exception e) {
            DebugLog.logException(e);
            responseString = null;
        }
        return responseString;
    }
}
