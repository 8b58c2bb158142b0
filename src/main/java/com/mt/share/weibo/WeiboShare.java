/*
 * Sends Sina Weibo HTTP API calls through the shared HttpRequester: building the authorize URL,
 * following the account in uid, reading a user's screen name, uploading a picture post, checking a
 * friendship and fetching @-mention suggestions. The three action methods return successText on
 * success. Otherwise they return a Chinese message that getErrorMessage picks from the body's
 * error_code, or a network, no-response or status-code message when no usable JSON came back.
 * fetchScreenName and uploadStatus also write the screen name into AccountPrefs under prefName.
 * The object is a lazily built singleton.
 */
package com.mt.share.weibo;

import android.content.Context;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.JsonUtils;
import com.renvozo.kankan.web.HttpRequester;
import com.renvozo.kankan.web.Parameter;
import com.renvozo.kankan.web.WebResponse;
import com.renvozo.kankan.web.WebUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShare {
	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	static volatile WeiboShare instance;

	/**
	 * Account that followOfficialAccount follows and that isFollowedBy uses as target_id; it is
	 * static, so changing it affects every caller.
	 */
	public static String uid = "0000000000";// 被关注用户的uid
	public static String platform = "sina";
	/**
	 * Key under which AccountPrefs stores the screen name and the access token.
	 */
	public static String prefName = "sina";
	public static AuthInfo sharedInfo = new AuthInfo();

	public String redirectUri = "http://callback.example/";
	String authorizeUrl = "https://api.weibo.com/2/oauth2/authorize",
			accessTokenUrl = "https://api.weibo.com/oauth2/access_token",
			userShowUrl = "https://api.weibo.com/2/users/show.json",
			friendshipShowUrl = "https://api.weibo.com/2/friendships/show.json",
			friendshipCreateUrl = "https://api.weibo.com/2/friendships/create.json",
			legacyFriendshipCreateUrl = "http://api.t.sina.com.cn/friendships/create.json",
			uploadUrl = "https://api.weibo.com/2/statuses/upload.json",
			atUsersUrl = "https://api.weibo.com/2/search/suggestions/at_users.json";
	private final int pageSize = 50, retryLimit = 2, successCode = 0;
	/**
	 * A result equal to this text is how callers of the three action methods can tell success
	 * apart from the error strings.
	 */
	public String successText = "success";
	/**
	 * exceptionText follows a caught exception, networkErrorText follows a transport failure, and
	 * noResponseText is used when the status equals requester.errorStatusCode.
	 */
	private final String invalidPathText = "无效的图片路径", exceptionText = "exception",
			networkErrorText = "请检测网络", noResponseText = "服务器无反应";
	Context context;
	HttpRequester requester;

	private WeiboShare(Context context) {
		this.context = context;
		this.requester = HttpRequester.getInstance();
	}

	/**
	 * Only the Context from the first call is kept; once the instance exists, later Context
	 * arguments are ignored.
	 */
	public static WeiboShare getInstance(Context context) {
		if (instance == null) {
			synchronized (WeiboShare.class) {
				if (instance == null) {
					instance = new WeiboShare(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Maps a Weibo error_code to a display message; any code without a case gets the default text
	 * with the code appended, e.g. 12345 gives "位置错误（12345）".
	 */
	private static String getErrorMessage(int returnError) {
		String message = "";
		switch (returnError) {
		case 10001:
			message = "新浪微博系统错误（10001）";
			break;
		case 10002:
			message = "新浪微博服务暂停（10002）";
			break;
		case 10003:
			message = "新浪微博远程服务错误（10003）";
			break;
		case 10004:
			message = "新浪微博IP限制不能请求该资源（10004）";
			break;
		case 10005:
			message = "该资源需要appkey拥有授权（10005）";
			break;
		case 10006:
			message = "缺少source (appkey) 参数（10006）";
			break;
		case 10007:
			message = "新浪微博不支持的MediaType（10007）";
			break;
		case 10008:
			message = "新浪微博任务过多，系统繁忙（10008）";
			break;
		case 10009:
			message = "新浪微博远程服务错误（10009）";
			break;
		case 10010:
			message = "新浪微博任务超时（10010）";
			break;
		case 10011:
			message = "新浪微博RPC错误（10011）";
			break;
		case 10012:
			message = "非法请求（10012）";
			break;
		case 10013:
			message = "不合法的微博用户（10013）";
			break;
		case 10014:
			message = "应用的接口访问权限受限（10014）";
			break;
		case 10016:
			message = "缺失必选参数 （10016）";
			break;
		case 10017:
			message = "参数值非法（10017）";
			break;
		case 10018:
			message = "请求长度超过限制（10018）";
			break;
		case 10020:
			message = "接口不存在（10020）";
			break;
		case 10021:
			message = "请求的HTTP方法不支持（10021）";
			break;
		case 10022:
			message = "IP请求频次超过上限（10022）";
			break;
		case 10023:
			message = "请求频次超过上限（10023）";
			break;
		case 10024:
			message = "请求特殊接口频次超过上限（10024）";
			break;
		case 20001:
			message = "IDs参数为空（20001）";
			break;
		case 20002:
			message = "Uid参数为空（20002）";
			break;
		case 20003:
			message = "用户不存在（20003）";
			break;

		case 20005:
			message = "不支持的图片类型，仅仅支持JPG、GIF、PNG（20005）";
			break;
		case 20006:
			message = "图片太大（20006）";
			break;
		case 20007:
			message = "请确保使用multpart上传图片（20007）";
			break;
		case 20008:
			message = "内容为空（20008）";
			break;
		case 20009:
			message = "IDs参数太长了（20009）";
			break;
		case 20012:
			message = "输入文字太长，请确认不超过140个字符（20012）";
			break;
		case 20013:
			message = "输入文字太长，请确认不超过300个字符（20013）";
			break;
		case 20014:
			message = "安全检查参数有误，请重试（20014）";
			break;
		case 20015:
			message = "帐号、IP或应用非法，暂时无法完成此操作（20015）";
			break;
		case 20016:
			message = "发布内容过于频繁（20016）";
			break;
		case 20017:
			message = "提交相似的信息（20017）";
			break;
		case 20018:
			message = "包含非法网址（20018）";
			break;
		case 20019:
			message = "提交相同的信息（20019）";
			break;
		case 20020:
			message = "包含广告信息（20020）";
			break;
		case 20021:
			message = "包含非法内容（20021）";
			break;
		case 20022:
			message = "此IP地址上的行为异常（20022）";
			break;
		case 20031:
			message = "需要验证码（20031）";
			break;
		case 20032:
			message = "发布成功，目前服务器可能会有延迟，请耐心等待1-2分钟（20032）";
			break;

		case 20101:
			message = "不存在的微博（20101）";
			break;
		case 20102:
			message = "不是你发布的微博（20102）";
			break;
		case 20103:
			message = "不能转发自己的微博（20103）";
			break;
		case 20104:
			message = "不合法的微博（20104）";
			break;
		case 20109:
			message = "微博ID为空（20109）";
			break;
		case 20111:
			message = "不能发布相同的微博（20111）";
			break;
		case 20201:
			message = "不存在的微博评论（20201）";
			break;
		case 20202:
			message = "不是你发布的评论（20202）";
			break;
		case 20203:
			message = "不是你发布的评论（20203）";
			break;
		case 20204:
			// From here on the code is appended from returnError instead of written literally; the
			// output has the same form.
			message = "评论ID为空（" + returnError + "）";
			break;

		case 21311:
			message = "参数consumer_key不存在（" + returnError + "）";
			break;
		case 21312:
			message = "参数consumer_key不合法（" + returnError + "）";
			break;
		case 21313:
			message = "参数consumer_key缺失（" + returnError + "）";
			break;
		case 21314:
			message = "Token已经被使用,请重新登录（" + returnError + "）";
			break;
		case 21315:
			message = "Token已经过期,请重新登录（" + returnError + "）";
			break;
		case 21316:
			message = "Token不合法,请重新登录（" + returnError + "）";
			break;
		case 21317:
			message = "Token不合法,请重新登录（" + returnError + "）";
			break;
		case 21318:
			message = "Pin码认证失败（" + returnError + "）";
			break;
		case 21319:
			message = "授权关系已经被解除（" + returnError + "）";
			break;
		case 21320:
			message = "使用OAuth2必须使用https（" + returnError + "）";
			break;
		case 21321:
			message = "未审核的应用使用人数超过限制（" + returnError + "）";
			break;

		default:
			message = "位置错误（" + returnError + "）";
			break;
		}
		return message;
	}

	/**
	 * Only a body holding both error_code and error counts as an error, so a body with just one of
	 * those keys falls through to the callers' status checks.
	 */
	private static boolean isErrorResponse(JSONObject jsonObject) {
		boolean isErrorResponse = false;
		try {
			if (jsonObject.has("error_code") && jsonObject.has("error")) {
				isErrorResponse = true;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return isErrorResponse;
	}

	/**
	 * Builds an OAuth2 request with response_type=token, so the token comes back in the redirect
	 * to redirectUri rather than through accessTokenUrl; WebUtils.joinParameters produces the
	 * query string.
	 */
	public final String getAuthorizeUrl() {
		final String responseType = "token", appId = "YOUR_WEIBO_APP_KEY", displayString = "mobile";
		ArrayList<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("response_type", responseType));
		parameters.add(new Parameter("client_id", appId));
		parameters.add(new Parameter("redirect_uri", redirectUri));
		parameters.add(new Parameter("display", displayString));
		String query = WebUtils.joinParameters(parameters);
		return authorizeUrl + "?" + query;
	}

	/**
	 * POSTs the token and the static uid; a JSON body containing "id" means the follow was
	 * created.
	 */
	public final String followOfficialAccount(String oAuthToken) {
		try {
			HashMap<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("access_token", oAuthToken);
			postParameters.put("uid", uid);
			WebResponse response = requester.httpPost(friendshipCreateUrl,
					postParameters);
			DebugLog.logLong("getAccess_token response=" + response);
			JSONObject jsonObject = response.getJsonObject();
			if (jsonObject != null) {
				if (jsonObject.has("id")) {// 成功的结果
					return successText;
				} else if (isErrorResponse(jsonObject)) {
					String message = "";
					String errorCodeString = "";
					try {
						// error_code is read as a generic value and turned into text before
						// parsing, so it works whether the server sends a number or a string; if
						// parsing fails, the raw "error" text is returned instead.
						errorCodeString = "" + jsonObject.get("error_code");
						int errorCode = Integer.parseInt(errorCodeString);
						message = getErrorMessage(errorCode);
					} catch (Exception ex) {
						DebugLog.logException(ex);
						message = (String) jsonObject.get("error");
					}
					return message;
				}
			}
			// Reached when there is no JSON, or the JSON has neither "id" nor both error keys; a
			// transport error is checked before the status code.
			if (response.transportError) {
				return networkErrorText;
			} else {
				if (response.getStatusCode() == requester.errorStatusCode) {
					return noResponseText;
				} else {
					return "请求失败，错误ID=" + response.getStatusCode();
				}
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
			// The get("error") fallback throws JSONException when that key is missing, which ends
			// up here.
			return exceptionText;
		}
	}

	/**
	 * GETs the user's profile; a non-blank screen_name is stored together with the access token,
	 * and successText is returned.
	 */
	public final String fetchScreenName(String accessToken, String uid) {
		String returnString = "";
		try {
			String url = userShowUrl + "?access_token=" + accessToken + "&uid="
					+ uid;
			WebResponse response = requester.httpGet(url);
			DebugLog.logLong("getScreenName response=" + response);
			JSONObject jsonObject = response.getJsonObject();
			if (jsonObject != null) {
				if (isErrorResponse(jsonObject)) {
					String message = "";
					String errorCodeString = "";
					try {
						errorCodeString = "" + jsonObject.get("error_code");
						int errorCode = Integer.parseInt(errorCodeString);
						message = getErrorMessage(errorCode);
					} catch (Exception ex) {
						DebugLog.logException(ex);
						message = (String) jsonObject.get("error");
					}
					return message;
				} else {// 成功的结果
					String screenNameString = jsonObject
							.getString("screen_name");
					// org.json returns a JSON null as the text "null", so that text is rejected
					// along with an empty name.
					if (screenNameString != null
							&& !screenNameString.equals("null")
							&& !screenNameString.equalsIgnoreCase("")) {
						returnString = successText;
						AccountPrefs prefs = new AccountPrefs(context);
						prefs.setScreenName(prefName, screenNameString);
						prefs = new AccountPrefs(context);
						// The access token is saved through setTokenSecret under the same prefName
						// key as the screen name.
						prefs.setTokenSecret(prefName, accessToken);
					} else {
						// A parsed body with a blank name is handled like a missing body and
						// reported by transport or status code.
						if (response.transportError) {
							return networkErrorText;
						} else {
							if (response.getStatusCode() == requester.errorStatusCode) {
								return noResponseText;
							} else {
								return "请求失败，错误ID=" + response.getStatusCode();
							}
						}
					}
				}
			} else {
				if (response.transportError) {
					return networkErrorText;
				} else {
					if (response.getStatusCode() == requester.errorStatusCode) {
						return noResponseText;
					} else {
						return "请求失败，错误ID=" + response.getStatusCode();
					}
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
			return exceptionText;
		}
		// Reached only on the stored-success path, where returnString was set to successText.
		return returnString;
	}

	/**
	 * 连接新浪微博服务端以上传本地文件。
	 * 
	 * @param accessToken
	 *            OAuth2认证成功后返回到本地的key值。
	 * @param imagePath
	 *            图片在本地的路径
	 */
	public final String uploadStatus(String accessToken, String status,
			String imagePath, String latitude, String longitude) {
		String returnString = "";
		try {
			// Rejects a null or empty path before any request; whether the file exists is not
			// checked here.
			if (imagePath == null || imagePath.equalsIgnoreCase("")) {
				return "无效的图片路径";
			} else {
				File file = new File(imagePath);
				Map<String, String> textPart = new HashMap<String, String>();
				textPart.put("access_token", accessToken);
				textPart.put("status", status);
				// Location is sent only when both coordinates are non-null; a single coordinate is
				// dropped.
				if (latitude != null && longitude != null) {
					textPart.put("lat", latitude);
					textPart.put("long", longitude);
				}
				WebResponse jsonString = null;

				// Multipart upload carrying the text fields, with the image under the form field
				// "pic".
				jsonString = requester.httpPostFile(uploadUrl, textPart, file,
						"pic");
				DebugLog.logLong("upload response=" + jsonString);
				JSONObject jsonObject = jsonString.getJsonObject();
				if (jsonObject != null) {
					// After a successful post, the screen name is taken from the nested user
					// object; a parsing failure there is only logged, and the result stays
					// success.
					if (jsonObject.has("id")) {// 成功的结果
						try {
							JSONObject userObject = jsonObject
									.getJSONObject("user");
							String screenNameString = userObject
									.getString("screen_name");
							if (screenNameString != null
									&& !screenNameString.equals("")) {
								AccountPrefs prefs = new AccountPrefs(context);
								prefs.setScreenName(prefName, screenNameString);
							}
						} catch (Exception e) {
							DebugLog.logException(e);
						}
						returnString = successText;
					} else {
						String message = "";
						String errorCodeString = "";
						try {
							errorCodeString = "" + jsonObject.get("error_code");
							int errorCode = Integer.parseInt(errorCodeString);
							message = getErrorMessage(errorCode);
						} catch (Exception ex) {
							DebugLog.logException(ex);
							message = (String) jsonObject.get("error");
						}
						return message;
					}
				} else {
					if (jsonString.transportError) {
						return networkErrorText;
					} else {
						if (jsonString.getStatusCode() == requester.errorStatusCode) {
							return noResponseText;
						} else {
							return "请求失败，错误ID=" + jsonString.getStatusCode();
						}
					}
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
			returnString = exceptionText;
		}
		return returnString;
	}

	/**
	 * Returns the "following" flag of the "source" object for the given user against the static
	 * uid; any failure or missing key yields false.
	 */
	public final boolean isFollowedBy(String accessToken, String uid) {
		try {
			// The parameter uid hides the static field, so the target is named through
			// WeiboShare.uid.
			String url = friendshipShowUrl + "?access_token=" + accessToken
					+ "&source_id=" + uid + "&target_id=" + WeiboShare.uid;
			WebResponse response = requester.httpGet(url);
			DebugLog.logLong("response=" + response);
			JSONObject jsonObject = response.getJsonObject();
			if (jsonObject != null) {
				JSONObject sourceObject = jsonObject
						.getJSONObject("source");
				Boolean isFollowedBy = sourceObject.getBoolean("following");
				if (isFollowedBy != null) {
					return isFollowedBy;
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
		return false;
	}

	public final ArrayList<String> searchAtUsers(String accessToken, String q) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// q is URL-encoded as UTF-8, so non-ASCII or reserved characters in it are sent
			// intact.
			String url = atUsersUrl + "?access_token=" + accessToken + "&q="
					+ URLEncoder.encode(q, "UTF-8") + "&count=50" + "&type=0" + "&range=2";
			WebResponse response = requester.httpGet(url);
			DebugLog.logLong("getAccess_token response=" + response);
			// Results are parsed only when the status equals requester.successStatusCode and the
			// body is a JSON array; otherwise the list stays empty.
			if (response.getStatusCode() == requester.successStatusCode) {
				String jsonString = response.getText();
				if (jsonString != null && !jsonString.equalsIgnoreCase("")
						&& JsonUtils.isJsonArray(jsonString)) {
					JSONArray jsonArray = new JSONArray(jsonString);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// If an element lacks "nickname", the exception ends the loop, and the
						// names gathered before it are still returned by the final return.
						names.add(jsonObject.getString("nickname"));
					}
					return names;
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
		return names;
	}
}
