package com.mt.share.net2;

import android.app.Activity;
import android.content.Intent;

import com.mt.share.Parameter;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.OauthAuthorizeWebViewActivity;
import com.renvozo.kankan.tools.StringUtils;
import com.renvozo.kankan.web.HttpRequester;
import com.renvozo.kankan.web.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tencent Weibo client over OAuth 1.0 (HMAC-SHA1, signed by OAuthSigner): request token, the
 * authorize page, access token, and the calls the share screens make. Calls return 1 on success.
 * An API answer that is not ok gives the code ret * 100 + errcode, which is also kept in lastRet.
 */
public class TencentWeiboApi {
    /**
     * Code of the last answer: 0 ok, ret * 100 + errcode for an error, -1 when nothing came back.
     */
    public static int lastRet = 0;

    /**
     * Holds the verifier that the authorize page hands back; fetchAccessToken sends it.
     */
    public static String verifier = "";

    static final String appKey = "YOUR_CONSUMER_KEY", appSecret = "YOUR_CONSUMER_SECRET";

    static final String requestTokenUrl = "https://open.t.qq.com/cgi-bin/request_token",
            authorizeUrl = "https://open.t.qq.com/cgi-bin/authorize",
            accessTokenUrl = "https://open.t.qq.com/cgi-bin/access_token",
            userInfoUrl = "https://open.t.qq.com/api/user/info",
            addPicUrl = "https://open.t.qq.com/api/t/add_pic",
            friendsAddUrl = "https://open.t.qq.com/api/friends/add",
            friendsCheckUrl = "https://open.t.qq.com/api/friends/check";

    public TencentWeiboApi() {
    }

    /**
     * Turns a code from publishPicture (ret * 100 + errcode) into a message.
     */
    public static String getErrorMessage(int code) {
        // The split assumes errcode is below 100. Example: 413 gives ret 4, errcode 13, "请不要重复发表";
        // -1 gives ret 0 and falls to "未知错误".
        int ret = code / 100;
        int errcode = code % 100;
        String message;
        switch (ret) {
        case 1:
            message = "参数错误";
            break;
        case 2:
            message = "发送太频繁，请稍后再试";
            break;
        case 3:
            message = "授权失败，请重新登录";
            break;
        case 4:
            switch (errcode) {
            case 4:
                message = "内容含有过多脏话";
                break;
            case 5:
                message = "禁止访问";
                break;
            case 8:
                message = "内容超过最大长度";
                break;
            case 9:
                message = "内容包含垃圾信息";
                break;
            case 10:
                message = "发表太快，请稍后再试";
                break;
            case 13:
                message = "请不要重复发表";
                break;
            case 14:
                message = "帐号未实名认证";
                break;
            default:
                message = "服务器内部错误";
                break;
            }
            break;
        case 5:
            message = "用户错误";
            break;
        case 6:
            message = "帐号未开通微博";
            break;
        default:
            message = "未知错误";
            break;
        }
        return message;
    }

    /**
     * Gets a request token (kept in the user) and opens the authorize page in
     * OauthAuthorizeWebViewActivity for the given request code. Returns 1 when the page was
     * started, -2 when no request token came back, -1 when the page could not be started.
     */
    public static int authorize(TencentUser user, Activity activity, int requestCode) {
        try {
            // "null" asks for the verifier to be shown on the page instead of a callback.
            String query = OAuthSigner.buildSignedQuery(requestTokenUrl, "GET", "null", "", "", "", false);
            QueryParser answer = new QueryParser(HttpGetter.httpGet(requestTokenUrl, query));
            String token = answer.getParam("oauth_token");
            String secret = answer.getParam("oauth_token_secret");
            // A missing token or secret counts as no answer, and the user is left unchanged.
            if (StringUtils.isEmpty(token) || StringUtils.isEmpty(secret)) {
                return -2;
            }
            // The request token pair sits in the access fields until fetchAccessToken signs with
            // it and replaces it.
            user.accessToken = token;
            user.tokenSecret = secret;
        } catch (Exception e) {
            DebugLog.logException(e);
            return -2;
        }
        try {
            Intent intent = new Intent(activity, OauthAuthorizeWebViewActivity.class);
            // The token goes into the page URL as it came back, without encoding.
            intent.putExtra("url", authorizeUrl + "?oauth_token=" + user.accessToken);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DebugLog.logException(e);
            return -1;
        }
        return 1;
    }

    /**
     * Trades the request token and the verifier for the access token pair, which
     * replaces the request token in the user. Returns 1 on success, else -1.
     */
    public static int fetchAccessToken(TencentUser user) {
        try {
            // Needs the request token from authorize and the verifier set from the page. The
            // verifier is static, so one authorization runs at a time.
            String query = OAuthSigner.buildSignedQuery(accessTokenUrl, "GET", null, user.tokenSecret,
                    user.accessToken, verifier, false);
            QueryParser answer = new QueryParser(HttpGetter.httpGet(accessTokenUrl, query));
            String token = answer.getParam("oauth_token");
            String secret = answer.getParam("oauth_token_secret");
            // On failure the user keeps the request token pair.
            if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(secret)) {
                user.accessToken = token;
                user.tokenSecret = secret;
                return 1;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    /**
     * Reads the account name (userId) and nick (screenName) of the user. Returns 1 on success,
     * else -1.
     */
    public static int fetchUserInfo(TencentUser user) {
        try {
            String query = OAuthSigner.buildSignedQuery(userInfoUrl, "GET", null, user.tokenSecret,
                    user.accessToken, null, true);
            JSONObject json = readAnswer(HttpGetter.httpGet(userInfoUrl, query));
            // readAnswer has just set lastRet, so 0 here means the answer had ret 0.
            if (json != null && lastRet == 0) {
                JSONObject data = json.getJSONObject("data");
                // A missing "nick" throws after userId is already set, and -1 comes back with
                // userId changed.
                user.userId = data.getString("name");
                user.screenName = data.getString("nick");
                return 1;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    /**
     * Posts the text with the picture at path. Returns 1 on success, -1 when nothing came back, 0
     * when the answer could not be read, else the error code (ret * 100 + errcode).
     */
    public static int publishPicture(TencentUser user, String text, String path) {
        try {
            List<Parameter> params = new ArrayList<Parameter>();
            params.add(new Parameter("format", "json"));
            params.add(new Parameter("content", text));
            params.add(new Parameter("clientip", "127.0.0.1"));
            // The path in "pic" is signed like the other values, but toMap leaves it out of the
            // form fields; the file goes as the part named "pic".
            params.add(new Parameter("pic", path));
            // sign appends to params, so everything that is sent must be added before this call; a
            // later addition is not signed.
            sign(addPicUrl, "POST", user, params);
            WebResponse response = HttpRequester.getInstance().httpPostFile(addPicUrl, toMap(params),
                    new File(path), "pic");
            if (response.transportError) {
                // readAnswer does not run on this path, so lastRet is set here.
                lastRet = -1;
                return -1;
            }
            JSONObject json = readAnswer(response.getText());
            if (json == null) {
                // readAnswer has already set lastRet to -1, but this returns 0.
                return 0;
            }
            // ret 0 becomes 1; any other ret comes back as ret * 100 + errcode.
            return lastRet == 0 ? 1 : lastRet;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // An exception here can leave lastRet as an earlier call set it.
        return 0;
    }

    /**
     * Tells whether the user follows the account with this name. Any failure gives false.
     */
    public static boolean checkFollowing(TencentUser user, String name) {
        try {
            List<Parameter> params = new ArrayList<Parameter>();
            params.add(new Parameter("format", "json"));
            params.add(new Parameter("names", name));
            // flag 1 asks whether the names are among the user's idols
            params.add(new Parameter("flag", "1"));
            // The signature is taken over the raw values; toQuery then encodes them once for the
            // URL.
            sign(friendsCheckUrl, "GET", user, params);
            JSONObject json = readAnswer(HttpGetter.httpGet(friendsCheckUrl, toQuery(params)));
            if (json != null && lastRet == 0) {
                // The answer's data is keyed by the name asked for; a missing key counts as not
                // following.
                return json.getJSONObject("data").optBoolean(name, false);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return false;
    }

    /**
     * Makes the user follow the account with this name. A failed connection throws IOException.
     */
    public static void addFriend(TencentUser user, String name) throws IOException {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("format", "json"));
        params.add(new Parameter("name", name));
        try {
            sign(friendsAddUrl, "POST", user, params);
        } catch (Exception e) {
            // Only the message of the signing failure is carried into the IOException.
            throw new IOException(e.getMessage());
        }
        WebResponse response = HttpRequester.getInstance().httpPost(friendsAddUrl, toMap(params));
        if (response.transportError) {
            throw new IOException("friends/add failed");
        }
        // An API error does not throw; only lastRet shows it.
        readAnswer(response.getText());
    }

    /**
     * Adds the OAuth parameters and their signature to the request's own parameters. The values
     * are percent-encoded first because computeSignature encodes each value only once, between its
     * own %3D and %26, and OAuth 1.0's base string holds them encoded twice.
     */
    private static void sign(String url, String method, TencentUser user, List<Parameter> params) throws Exception {
        params.add(new Parameter("oauth_consumer_key", appKey));
        params.add(new Parameter("oauth_signature_method", "HMAC-SHA1"));
        params.add(new Parameter("oauth_timestamp", OAuthSigner.currentTimestamp()));
        params.add(new Parameter("oauth_nonce", OAuthSigner.generateNonce()));
        params.add(new Parameter("oauth_version", "1.0"));
        // A user with no token signs and sends an empty oauth_token.
        params.add(new Parameter("oauth_token", user.accessToken == null ? "" : user.accessToken));
        List<Parameter> encoded = new ArrayList<Parameter>();
        for (Parameter p : params) {
            // The encoded copy is used for signing only; params keep their raw values, and those
            // are what toQuery and the POST send.
            encoded.add(new Parameter(p.getName(), OAuthSigner.percentEncode(p.getValue())));
        }
        String signature = OAuthSigner.computeSignature(method, url, encoded, appSecret, user.tokenSecret);
        // The signature is added after the copy is taken, so it is not part of its own base
        // string.
        params.add(new Parameter("oauth_signature", signature));
    }

    /**
     * Builds a percent-encoded query from the parameters.
     */
    private static String toQuery(List<Parameter> params) {
        StringBuilder query = new StringBuilder();
        for (Parameter p : params) {
            // Gives no leading '&'; an empty list gives an empty query.
            if (query.length() > 0) {
                query.append("&");
            }
            // Only the values are encoded; the names go in as they stand.
            query.append(p.getName()).append("=").append(OAuthSigner.percentEncode(p.getValue()));
        }
        return query.toString();
    }

    /**
     * Form fields of a POST; the "pic" entry is the file part and is left out.
     */
    private static Map toMap(List<Parameter> params) {
        // Insertion order is kept; with a repeated name the later value overwrites the earlier
        // one.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Parameter p : params) {
            if (!p.getName().equals("pic")) {
                map.put(p.getName(), p.getValue());
            }
        }
        return map;
    }

    /**
     * Parses a JSON answer and sets lastRet from its "ret" and "errcode". Returns null (and
     * lastRet -1) when the text is not a JSON object with a "ret".
     */
    private static JSONObject readAnswer(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // Text that is not a JSON object throws instead and ends in the catch below with the
            // same result.
            if (!json.has("ret")) {
                lastRet = -1;
                return null;
            }
            int ret = json.getInt("ret");
            // Example: ret 4 with errcode 13 gives 413; ret 3 with no errcode gives 300.
            lastRet = ret == 0 ? 0 : ret * 100 + json.optInt("errcode", 0);
            return json;
        } catch (Exception e) {
            DebugLog.logException(e);
            lastRet = -1;
            return null;
        }
    }
}
