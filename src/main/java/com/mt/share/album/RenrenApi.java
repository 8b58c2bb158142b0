/*
 * Logs an account in to the Renren open platform with a password grant, then signs and sends REST
 * calls that upload a photo, list albums and read the user's name. login first posts the
 * credentials for an OAuth access token and only on success trades that token for a session key,
 * session secret and user id. The session key and user id are copied into the passed
 * RenrenAccount, and the REST methods read them from there, so they need an account that login has
 * already succeeded on. Each REST call builds an ordered parameter map, signs it with md5 plus the
 * app secret, and posts it as multipart form data, either directly or through the gateway when
 * networkType is -5. Results come back as small codes or HTTP statuses, and unexpected response
 * bodies are kept in the static lastResponse.
 */
package com.mt.share.album;

import com.mt.share.net2.DefaultTrustSocketFactory;
import com.renvozo.kankan.mtxx.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人开发者API访问客户端
 */
public final class RenrenApi {

    /**
     * 应用Id(api_key)
     */
    public String apiKey = "YOUR_RENREN_API_KEY";

    /**
     * 应用密钥: 验证信息中密钥部分（secret）
     */
    public String apiSecret = "YOUR_RENREN_API_SECRET";

    /**
     * 授权oauth令牌
     */
    public String accessToken;

    /**
     * 授权session密钥
     */
    public String sessionKey;

    /**
     * 会话密钥
     */
    public String sessionSecret;

    /**
     * 当前登录用户的Id
     */
    public String userId;
    /**
     * Lifetime taken from expires_in in the token response; requestAccessToken treats zero or less
     * as a failed login even when the HTTP status was 200.
     */
    public int expiresIn;

    /**
     * Static, so it is shared by every instance and overwritten by whichever call fails last. It
     * holds the raw body of an unexpected response for callers to inspect, and can be set to null
     * when the body was never read, as in the non-200 branch of requestSessionKey.
     */
    public static String lastResponse;

    /**
     * MD5签名方式
     *
     * @param input 需要签名的内容
     * @return String 32位的小写十六进制md5字符
     */
    private static String md5(String input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // The whole input string is hashed as UTF-8 bytes, so the signature covers exactly the
            // characters of each key, value and the secret.
            digest.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logException(e);
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
        }
        byte[] bytes = digest.digest();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked to 0..255 and padded to two hex digits, e.g. 0x0a gives "0a"
            // rather than "a", so the 16 digest bytes always give 32 lowercase characters.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                sBuffer.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            } else {
                sBuffer.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        return sBuffer.toString();
    }

    /**
     * Percent-encodes a form value as UTF-8, e.g. a space becomes + and @ becomes %40; if the
     * charset is unavailable the raw value is returned unencoded.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
            return value;
        }
    }

    /**
     * 解析返回结果的字符串
     */
    private static String readResponseBody(HttpResponse response) {
        // Joins the body's lines without their line terminators, so line breaks in the body are
        // dropped; on a read error it logs and returns null instead of throwing.
        try {
            InputStream inputstream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream),4000);
            StringBuilder stringBuilder = new StringBuilder();
            String currentLine = bufferedReader.readLine();
            while(currentLine != null){
                stringBuilder.append(currentLine);
                currentLine = bufferedReader.readLine();
            }
            return stringBuilder.toString();
        } catch (IllegalStateException e) {
            DebugLog.logException(e);
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * 获取Access Token,以获取应用的代表身份
     *
     * @return int 返回值说明
     *             1:获取成功；
     *             -1:未知错误;
     *             0:获取失败
     *             -2:未连接
     *             其他:HTTP状态码
     */
	private int requestAccessToken(RenrenAccount account, int networkType) {
        int returnValue = -1;
        DebugLog.markBegin();
        StringBuffer urlBuilder = new StringBuffer();
        // The password and the app secret go in the body of a POST, over TLS where the
        // connection is direct; the WAP gateway (network type -5) carries plain HTTP only.
        if(networkType == -5){
            urlBuilder.append("http://10.0.0.172/oauth/token");
        } else{
            urlBuilder.append("https://graph.renren.com/oauth/token");
        }
        // Only username and password are trimmed and URL-encoded, because they come from user
        // input; client id and secret are appended as they are. The scope asks for photo upload
        // and album reading, matching the upload and album-listing calls in this class.
        String form = "grant_type=password"
        		+ "&username=" + encodeParam(account.username.trim())
                + "&password=" + encodeParam(account.password.trim())
                + "&client_id=" + apiKey
                + "&client_secret=" + apiSecret
                + "&scope=photo_upload,read_user_album&redirect_uri=http://graph.renren.com/oauth/login_success.html";
        HttpPost post = new HttpPost(urlBuilder.toString());
        if(networkType == -5){
            // On the gateway route the request is addressed to the gateway, and this header
            // carries the real host name for it to forward to.
            post.setHeader("X-Online-Host", "http://graph.renren.com");
        }
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        String returnContent=null;
        try {
        	post.setEntity(new StringEntity(form, "UTF-8"));
        	// The token request uses the client from DefaultTrustSocketFactory, while
        	// requestSessionKey uses a plain DefaultHttpClient.
        	HttpClient httpClient = DefaultTrustSocketFactory.createHttpClient();
        	HttpResponse httpresponse = httpClient.execute(post);
        	int statusCode = httpresponse.getStatusLine().getStatusCode();
        	String statuserrorResponses = "statusCode "+ statusCode;
        	DebugLog.markBegin();
        	// The body is read in full as UTF-8 before the status is checked, so it is available
        	// both for parsing on success and for lastResponse on failure.
        	BufferedReader br = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent(), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String nextline = null;
			while ((nextline = br.readLine()) != null) {
				sb.append(nextline);
			}
			returnContent = sb.toString();
			String mesString = "response text:" + returnContent;
			DebugLog.markBegin();
			br.close();
            // A 401 returns 401 without recording the body in lastResponse, unlike the other
            // non-200 statuses handled in the last branch.
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                returnValue = HttpStatus.SC_UNAUTHORIZED;
            } else if (statusCode == HttpStatus.SC_OK) {
                // Both access_token and expires_in must be present, since a missing key throws
                // JSONException and gives -1. An empty token or a lifetime of zero or less also
                // gives -1, so 1 is returned only when both values are usable.
                JSONObject jsonObject = new JSONObject(returnContent);
                accessToken = jsonObject.getString("access_token");
                String mes = "access_token is :" + accessToken;
                DebugLog.markBegin();
                expiresIn = jsonObject.getInt("expires_in");
                mes = "expires_in is :" + expiresIn;
                DebugLog.markBegin();
                if(accessToken.equalsIgnoreCase("") ||  (expiresIn <= 0)) {
                    returnValue = -1;
                    DebugLog.markBegin();
                } else {
                    returnValue = 1;
                }
            } else {
                returnValue = statusCode;
                mesString = "getAccess_token access else returnContent is " + returnContent;
                DebugLog.markBegin();
                lastResponse = returnContent;
            }
        } catch (UnknownHostException e) {
            // UnknownHostException is caught before IOException because it is a subclass; the
            // reverse order would not compile. An unreachable host gives -2, other I/O and
            // protocol errors give 0.
            returnValue = -2;
            DebugLog.logException(e);
        } catch (ClientProtocolException e) {
            returnValue = 0;
            DebugLog.logException(e);
        } catch (IOException e) {
            returnValue = 0;
            DebugLog.logException(e);
        } catch (JSONException e) {
            // A body that is not the expected JSON gives -1; lastResponse is updated only when the
            // body was read and turned out empty.
            returnValue = -1;
            DebugLog.logException(e);
            DebugLog.markBegin();
            if(returnContent != null)
            {
                if(returnContent.equalsIgnoreCase("")) 
                {
                    returnValue = -1;
                    String mesString = "getAccess_token JSONException returnContent is " + returnContent;
                    DebugLog.markBegin();
                    lastResponse = returnContent;
                }
            }
        } catch (Exception e) {
            // Any other exception raised inside the try block also ends as -1.
            returnValue = -1;
        }
        return returnValue;
    }
    
	// ///////////session_key

    /**
     * 获取sessionKey
     *
     * @return int 返回值说明
     *             1:获取成功；
     *             -1:未知错误;
     *             -2:未连接
     *             其他:HTTP状态码
     */
    
    
	private int requestSessionKey(RenrenAccount account, int networkType) {
        // status stays -1 unless a response arrives or the host is unknown; the encoding,
        // protocol, I/O, JSON and catch-all handlers only log and leave it at -1.
        int status = -1;
        String returnContent = null;
        DebugLog.markBegin();
        try {
        	StringBuffer sb = new StringBuffer();
        	if(networkType == -5){
        		sb.append("http://10.0.0.172/renren_api/session_key");
        	} else{
        		sb.append("http://graph.renren.com/renren_api/session_key");
        	}
        	HttpPost request = new HttpPost(sb.toString());
        	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        	// Sends the access token set by requestAccessToken, so this must run after that call
        	// has returned 1, which is the order login keeps.
        	params.add(new BasicNameValuePair("oauth_token", accessToken));
        	request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        	// Turns off the Expect: 100-continue handshake so headers and body go out in one
        	// request without waiting for the server's interim reply.
        	request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        	if(networkType == -5){
        		request.setHeader("X-Online-Host", "http://graph.renren.com");
            }
        	request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        	
        	HttpClient httpClient = new DefaultHttpClient();
        	HttpResponse response = httpClient.execute(request);
        	int statusCode = response.getStatusLine().getStatusCode();
    	      	
        	if (statusCode == HttpStatus.SC_OK) {    		
        		// The body is read only on 200, so in the non-200 branch returnContent is still
        		// null and lastResponse is set to null.
        		returnContent = readResponseBody(response);
        		String str = "returnContent is :"+returnContent;
        		DebugLog.markBegin();   		
        		JSONObject jsonObject = new JSONObject(returnContent);
        		// Expects renren_token holding session_key and session_secret, and user holding
        		// id; any missing key throws JSONException. The session key and user id are
        		// written into account before the emptiness check, so account can hold an empty
        		// value even when -1 is returned.
        		sessionKey = jsonObject.getJSONObject("renren_token").getString("session_key");
                account.sessionKey = sessionKey;
                str = "session_key is :" + account.sessionKey;
                DebugLog.markBegin();
                sessionSecret = jsonObject.getJSONObject("renren_token").getString(
                        "session_secret");
                str = "session_secret is :" + sessionSecret;
                DebugLog.markBegin();
                userId = jsonObject.getJSONObject("user").getString("id");
                account.userId = userId;
                str = "user id is :" + userId;
                DebugLog.markBegin();
                if(sessionKey.equalsIgnoreCase("")
                		|| sessionSecret.equalsIgnoreCase("")
                        || userId.equalsIgnoreCase("")) {
                    status = -1;
                    DebugLog.markBegin();
                } else {
                    status = 1;
                }
            } else {
                status = statusCode;
                String mesString = "getSession_Key session_key else is returnContent"+ returnContent;
                DebugLog.markBegin();
                lastResponse = returnContent;
            }
        } catch (UnknownHostException e) {
            status = -2;
            DebugLog.logException(e);
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
        } catch (ClientProtocolException e) {
            DebugLog.logException(e);
        } catch (IOException e) {
            DebugLog.logException(e);
        } catch (JSONException e) {
            DebugLog.logException(e);
            DebugLog.markBegin();
            if(returnContent != null)
            {
                if(returnContent.equalsIgnoreCase("")) 
                {            
                    String mess="getSession_Key JSONException returnContent is "+returnContent;
                    DebugLog.markBegin();
                    lastResponse = returnContent;  
                }
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * 检查登陆情况
     *
     * @return int 返回值说明
     *             1:登陆成功；
     *             0:登陆失败；
     *             -1:未知错误;
     *             -2:未连接
     */
    public final int login(RenrenAccount account, int networkType) {
    	// Runs the two steps in order and stops at the first failure: the token step's code is
    	// returned unless it is 1, in which case the session step's code is returned, so 1 means
    	// both succeeded. Besides the listed codes, either step can return an HTTP status, and the
    	// token step returns 0 on I/O errors.
    	DebugLog.markBegin();
        int returncode = requestAccessToken(account, networkType);
        if(returncode == 1) {
            returncode = requestSessionKey(account, networkType);
        }
        return returncode;
    }

    /**
     * 上传图片
     *
     * @param path    图片路径
     * @param caption 图片描述
     * @return int 返回值说明
     *             1:上传成功；
     *             300:接口返回错误码300;
     *             -1:未知错误;
     *             -2:未连接
     *             -3:授权过期
     *             其他:HTTP状态码
     */
    public final int uploadPic(RenrenAccount account, String path, String caption,
            String albumId, int networkType) {
        DebugLog.markBegin();
        String returnContent = null;
        try {
            // A fresh millisecond timestamp per call, sent as call_id and included in the
            // signature.
            String call_id = String.valueOf(System.currentTimeMillis());
            String mess = "call_id is " + call_id;
            DebugLog.markBegin();
            // A LinkedHashMap iterates in insertion order, and the keys are inserted
            // alphabetically. The signature below joins entries in that same order, so the
            // position where a new key is put changes the signed string.
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("aid", albumId);
            map.put("api_key", apiKey);
            map.put("call_id", call_id);
            map.put("caption", caption);
            map.put("format", "json");
            map.put("method", "photos.upload");
            map.put("session_key", account.sessionKey);
            map.put("v", "1.0");
            Set<Entry<String, String>> signSet = map.entrySet();
            StringBuffer sign = new StringBuffer();
            // The signed text is key=value pairs with no separators, followed by the app secret,
            // e.g. aid=5api_key=...v=1.0 and then the secret, hashed to 32 hex digits. sig is
            // added to the map only after hashing, so it is not part of its own input.
            for (Entry<String, String> entry : signSet) {
                sign.append(entry.getKey() + "=" + entry.getValue());
            }
            sign.append(apiSecret);
            mess = "sig is " + sign;
            DebugLog.markBegin();
            String mdsign = md5(sign.toString());
            mess = "MD5 sig is " + mdsign;
            DebugLog.markBegin();
            map.put("sig", mdsign);
            StringBuffer urlBuilder = new StringBuffer();
            if(networkType == -5){
                urlBuilder.append("http://10.0.0.172/restserver.do");
            } else{
                urlBuilder.append("http://api.renren.com/restserver.do");
            }
            URL url = new URL(urlBuilder.toString());
            // Multipart boundary; it must not occur inside any part's content or the server would
            // split the body in the wrong place.
            String boundary = "SoMeTeXtWeWiLlNeVeRsEe";
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if(networkType == -5){
                conn.setRequestProperty("X-Online-Host", "http://api.renren.com");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ boundary);
            conn.setRequestMethod("POST");  
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            Set<Entry<String, String>> set = map.entrySet();
            // Every map entry, sig included, becomes one form-data part. The caption is written
            // from its UTF-8 bytes because writeBytes keeps only the low byte of each char and
            // would mangle non-ASCII text.
            for (Entry<String, String> entry : set) {
                ds.writeBytes("--" + boundary + "\r\n");
                if (entry.getKey().equalsIgnoreCase("caption")){
                	ds.writeBytes("Content-Disposition: form-data; name=\"caption\"" + "\r\n" + "\r\n");
                	ds.write(caption.getBytes("UTF-8"));
                	ds.writeBytes("\r\n");
                } else {
                	ds.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey()+ "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            ds.writeBytes("--" + boundary + "\r\n");
            // The file part comes after all parameters, with a fixed filename and image/jpg type
            // whatever the file at path contains.
            ds.writeBytes("Content-Disposition: form-data; name=\"upload\"; filename=\"myphoto.jpg\"" + "\r\n");
            ds.writeBytes("Content-Type: image/jpg" + "\r\n" + "\r\n");
            // The whole file is read into one buffer sized from available() and written in a
            // single call.
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
            int bytes = in.available();
            byte[] buffer = new byte[bytes];
            in.read(buffer, 0, bytes);
            in.close();
            ds.write(buffer);
            ds.writeBytes("\r\n");
            // A boundary followed by two dashes closes the multipart body.
            ds.writeBytes("--" + boundary + "--" + "\r\n");
            ds.flush();
            ds.close();
            // Asking for the response status completes the request. For error statuses
            // getInputStream then throws IOException, so those reach the -1 path rather than the
            // checks below.
            String responseMessage = conn.getResponseMessage();
            int returncode = conn.getResponseCode();
            mess = "share pic return code" + returncode;
            DebugLog.markBegin();
            mess = "share pic return ResponseMessage" + responseMessage;
            DebugLog.markBegin();
            
            InputStream inputstream = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream),4000);
            StringBuilder stringBuilder = new StringBuilder();
            String currentLine = bufferedReader.readLine();
            while(currentLine != null){
                stringBuilder.append(currentLine);
                currentLine = bufferedReader.readLine();
            }
            returnContent = stringBuilder.toString();
            mess = "responseString text is:" + returnContent;
            DebugLog.markBegin();

            // The body, not the HTTP code, decides the result: the expiry marker gives -3, a body
            // containing uid is parsed as the success object and needs a non-empty uid for 1, and
            // error_code 300 returns 300. Any other body returns the HTTP status unchanged,
            // usually 200, and is stored in lastResponse.
            if(returnContent.indexOf("当前用户session_key已过期") > 0) {
                returncode = -3;
                DebugLog.markBegin();
            } else if(returnContent.indexOf("uid") > 0) {
                JSONObject jsonObject = new JSONObject(returnContent);
                if(jsonObject.getString("uid").equalsIgnoreCase("")) {
                    returncode = -1;
                } else {
                    returncode = 1;
                }
            } else {
                mess = "uploadPic else returnContent is " + returnContent;
                DebugLog.markBegin();
                if ((returnContent.indexOf("\"error_code\":300") > 0)) {
                	DebugLog.markBegin();
                	// Returns before lastResponse is assigned, so a 300 error leaves lastResponse
                	// as it was.
                	return 300;
                }
                
                lastResponse = returnContent;
            }

            return returncode;

        } catch (UnknownHostException e) {
            DebugLog.logException(e);
            return -2;
        } catch (MalformedURLException e) {
            DebugLog.logException(e);
        } catch (IOException e) {
            DebugLog.logException(e);
        } catch (JSONException e) {
            // A body that contains uid but does not parse as a JSON object gives -1; lastResponse
            // changes only when the body was empty.
            DebugLog.logException(e);
            DebugLog.markBegin();
            if(returnContent != null)
            {
                if(returnContent.equalsIgnoreCase("")) 
                {
                    String mess = "uploadPic JSONException returnContent is "+ returnContent;
                    DebugLog.markBegin();
                    lastResponse = returnContent;
                }
            }
            return -1;
        }
        // Malformed URLs and I/O failures, including error statuses raised by getInputStream, end
        // here as -1.
        return -1;
    }

    /**
     * 获取所有的相册
     *
     * @param resultCode -1:未知错误;
     *                   -3:Access Token过期;1:获取成功;2:还未创建相册;-2:未连接;其他:HTTP状态码
     * @return AlbumInfo[] 相册
     */
    public final AlbumInfo[] getAlbums(RenrenAccount account, int[] resultCode, int networkType) {
        // resultCode is an out-parameter: the caller passes an array with at least one element,
        // and index 0 receives the status while the return value is the album array or null. Every
        // path writes resultCode[0] before returning.
        DebugLog.markBegin();
        String returnContent = null;
        try {
            String call_id = String.valueOf(System.currentTimeMillis());
            String mess = "call_id is " + call_id;
            DebugLog.markBegin();
            // Same alphabetical insertion as in uploadPic; uid goes after session_key so the
            // signed string keeps that order.
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("api_key", apiKey);
            map.put("call_id", call_id);
            map.put("format", "json");
            map.put("method", "photos.getAlbums");
            map.put("session_key", account.sessionKey);
            map.put("uid", account.userId);
            map.put("v", "1.0");
            Set<Entry<String, String>> signSet = map.entrySet();
            StringBuffer sign = new StringBuffer();
            for (Entry<String, String> entry : signSet) {
                sign.append(entry.getKey() + "=" + entry.getValue());
            }
            sign.append(apiSecret);
            mess = "sig is " + sign;
            DebugLog.markBegin();
            String mdsign = md5(sign.toString());
            mess = "MD5 sig is " + mdsign;
            DebugLog.markBegin();
            map.put("sig", mdsign);
            StringBuffer urlBuilder = new StringBuffer();
            if(networkType == -5){
                urlBuilder.append("http://10.0.0.172/restserver.do");
            } else{
                urlBuilder.append("http://api.renren.com/restserver.do");
            }
            URL url = new URL(urlBuilder.toString());
            String boundary = "SoMeTeXtWeWiLlNeVeRsEe";
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if(networkType == -5){
                conn.setRequestProperty("X-Online-Host", "http://api.renren.com");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestMethod("POST");
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            Set<Entry<String, String>> set = map.entrySet();
            // Unlike uploadPic, every value here is written with writeBytes, so each char is sent
            // as its low byte only.
            for (Entry<String, String> entry : set) {
                ds.writeBytes("--" + boundary + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
            ds.writeBytes("--" + boundary + "--" + "\r\n");
            ds.flush();
            ds.close();
            String responseMessage = conn.getResponseMessage();
            int returncode = conn.getResponseCode();
            mess = "AlbumsInformation return code" + returncode;
            DebugLog.markBegin();
            mess = "AlbumsInformation return ResponseMessage" + responseMessage;
            DebugLog.markBegin();
            
            InputStream inputstream = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream),4000);
            StringBuilder stringBuilder = new StringBuilder();
            String currentLine = bufferedReader.readLine();
            while(currentLine != null){
                stringBuilder.append(currentLine);
                currentLine = bufferedReader.readLine();
            }
            returnContent = stringBuilder.toString();
            mess = "responseString text is:" + returnContent;
            DebugLog.markBegin();
            
            // A non-200 status that still delivers a body returns null, with that status in
            // resultCode[0] and the body in lastResponse.
            if (HttpStatus.SC_OK == returncode) {
                if(returnContent.indexOf("当前用户session_key已过期") > 0) {
                    resultCode[0] = -3;
                    DebugLog.markBegin();
                    return null;
                } else if(returnContent.indexOf("name") > 0
                        && returnContent.indexOf("create_time") > 0
                        && returnContent.indexOf("aid") > 0) {
                    // A body containing name, create_time and aid is parsed as a JSON array of
                    // album objects. Each element must have every key read below, with uid, size,
                    // visible, comment_count and type as numbers, or JSONException discards all
                    // albums and the result is -1.
                    JSONArray jsonArray = new JSONArray(returnContent);
                    int length = jsonArray.length();
                    AlbumInfo[] album = new AlbumInfo[length];
                    for(int i = 0; i < length; i++) {
                    	album[i] = new AlbumInfo();
                        album[i].albumId = jsonArray.getJSONObject(i).getString("aid");
                        album[i].url = jsonArray.getJSONObject(i).getString("url");
                        album[i].userId = jsonArray.getJSONObject(i).getInt("uid");
                        album[i].name = jsonArray.getJSONObject(i).getString("name");
                        album[i].createTime = jsonArray.getJSONObject(i).getString("create_time");
                        album[i].updateTime = jsonArray.getJSONObject(i).getString("update_time");
                        album[i].description = jsonArray.getJSONObject(i).getString("description");
                        album[i].location = jsonArray.getJSONObject(i).getString("location");
                        album[i].size = jsonArray.getJSONObject(i).getInt("size");
                        album[i].visible = jsonArray.getJSONObject(i).getInt("visible");
                        album[i].commentCount = jsonArray.getJSONObject(i).getInt("comment_count");
                        album[i].type = jsonArray.getJSONObject(i).getInt("type");
                        DebugLog.markBegin();
                    }
                    resultCode[0] = 1;
                    return album;
                } else if (returnContent.equalsIgnoreCase("[]")) {
                    resultCode[0] = 2;
                    DebugLog.markBegin();
                    return null;
                } else {
                    mess = "getUserAlbumsInformation else responseString is "+ returnContent;
                    DebugLog.markBegin();
                    resultCode[0] = returncode;
                    lastResponse = returnContent;
                    return null;
                }
            } else {
                resultCode[0] = returncode;
                mess = "getUserAlbumsInformation is no 200 responseString is" + returnContent;
                DebugLog.markBegin();
                lastResponse = returnContent;
                return null;
            }

        } catch (UnknownHostException e) {
            DebugLog.logException(e);
            resultCode[0] = -2;
            return null;
        } catch (MalformedURLException e) {
            DebugLog.logException(e);
        } catch (IOException e) {
            DebugLog.logException(e);
        } catch (JSONException e) {
            // Unlike the other methods, a JSON failure here always stores the raw body in
            // lastResponse, not only when it is empty.
            String mess = "getUserAlbumsInformation JSONException responseString is" + returnContent;
            DebugLog.markBegin();
            lastResponse = returnContent;
            DebugLog.logException(e);
        }
        // Every exception path except an unknown host ends here with -1 and a null result.
        resultCode[0] = -1;
        return null;
    }

	// ///////////users.getInfo

    /**
     * 获取用户基本信息
     *
     * @return int 返回值说明
     *             1:获取成功；
     *             -1:未知错误;
     *             -3:授权过期
     *             -2:未连接
     *             其他:HTTP状态码
     */
    public final int getUserInfo(RenrenAccount account, int networkType) {
        // Fills account.nickname from users.getInfo, using the session key and user id that a
        // successful login stored in account.
        DebugLog.markBegin();
        String returnContent = null;
        try {
            String call_id = String.valueOf(System.currentTimeMillis());
            String mess = "call_id is " + call_id;
            DebugLog.markBegin();
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("api_key", apiKey);
            map.put("call_id", call_id);
            map.put("format", "json");
            map.put("method", "users.getInfo");
            map.put("session_key", account.sessionKey);
            map.put("uid", account.userId);
            map.put("v", "1.0");
            Set<Entry<String, String>> signSet = map.entrySet();
            StringBuffer sign = new StringBuffer();
            for (final Entry<String, String> entry : signSet) {
                sign.append(entry.getKey() + "=" + entry.getValue());
            }
            sign.append(apiSecret);
            mess = "sig is " + sign;
            DebugLog.markBegin();
            String mdsign = md5(sign.toString());
            mess = "MD5 sig is " + mdsign;
            DebugLog.markBegin();
            map.put("sig", mdsign);
            StringBuffer urlBuilder = new StringBuffer();
            if(networkType == -5){
                urlBuilder.append("http://10.0.0.172/restserver.do");
            } else{
                urlBuilder.append("http://api.renren.com/restserver.do");
            }
            URL url = new URL(urlBuilder.toString());
            String boundary = "SoMeTeXtWeWiLlNeVeRsEe";
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if(networkType == -5){
                conn.setRequestProperty("X-Online-Host", "http://api.renren.com");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestMethod("POST");
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            Set<Entry<String, String>> set = map.entrySet();
            for (final Entry<String, String> entry : set) {
                ds.writeBytes("--" + boundary + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
            ds.writeBytes("--" + boundary + "--" + "\r\n");
            ds.flush();
            ds.close();
            String responseMessage = conn.getResponseMessage();
            int returncode = conn.getResponseCode();
            mess = "getUserInformation return code" + returncode;
            DebugLog.markBegin();
            mess = "getUserInformation return ResponseMessage" + responseMessage;
            DebugLog.markBegin();
            
			InputStream inputstream = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream),4000);
            StringBuilder stringBuilder = new StringBuilder();
            String currentLine = bufferedReader.readLine();
            while(currentLine != null){
                stringBuilder.append(currentLine);
                currentLine = bufferedReader.readLine();
            }
            returnContent = stringBuilder.toString();
            mess = "responseString text is:" + returnContent;
            DebugLog.markBegin();
            
            if (HttpStatus.SC_OK == returncode) {
                if(returnContent.indexOf("当前用户session_key已过期") > 0) {
                    returncode = -3;
                    DebugLog.markBegin();
                    return returncode;
                } else if(returnContent.indexOf("name") > 0) {
                    // users.getInfo returns a one-element array, so the first and last characters
                    // are cut off to parse the single object, e.g. [{"name":"A"}] becomes
                    // {"name":"A"} and gives nickname A.
                    JSONObject jsonObject = new JSONObject(returnContent.substring(1, returnContent.length() - 1));
                    account.nickname = jsonObject.getString("name");
                    if(account.nickname.equalsIgnoreCase("")) {
                        returncode = -1;
                    } else {
                        returncode = 1;
                    }
                } else {
                    // A 200 body with neither the expiry marker nor name gives -1 and is kept in
                    // lastResponse.
                    returncode = -1;
                    String mesString = "getUserInformatio  200 else responseString is "+ returnContent;
                    DebugLog.markBegin();
                    lastResponse = returnContent;
                }
            } else{
                // A non-200 status that still delivers a body is returned unchanged as returncode.
                mess = "getUserInformation is no 200 else responseString is " + returnContent;
                DebugLog.markBegin();
                lastResponse = returnContent;
            }
            return returncode;
        } catch (UnknownHostException e) {
            DebugLog.logException(e);
            return -2;
        } catch (MalformedURLException e) {
            DebugLog.logException(e);
        } catch (IOException e) {
            DebugLog.logException(e);
        } catch (JSONException e) {
            DebugLog.logException(e);
            String mesString = "getUserInformation JSONException responseString is" + returnContent;
            DebugLog.markBegin();
            lastResponse = returnContent;
        }
        // Malformed URLs, I/O failures and JSON errors all end as -1; only the JSON path updates
        // lastResponse.
        return -1;
    }

}
