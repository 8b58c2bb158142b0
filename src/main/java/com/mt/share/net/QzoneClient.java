/*
 * Drives a Qzone share flow over the QQ graph HTTP API: it builds the authorize URL, turns an
 * access token into an openid and nickname, lists or creates albums, and uploads pictures. login
 * has to succeed first, because fetchOpenid fills the static session and saves the token and
 * openid through AccountPrefs. listAlbums and createAlbum fall back to those saved values when the
 * session is empty. login, listAlbums and uploadPic catch their failures and return the literal
 * "OK" or a user-facing message. describeError maps numeric API return codes to those messages.
 */
package com.mt.share.net;

import android.content.Context;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.web.HttpRequester;
import com.renvozo.kankan.web.WebResponse;
import com.mt.share.Parameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QzoneClient {
	/**
	 * Graph API endpoints. The GET calls append '?' plus a buildQuery string, while add_album and
	 * upload_pic go through HttpsUploader instead.
	 */
	static String authorizeUrl = "https://graph.qq.com/oauth2.0/authorize";
	static String meUrl = "https://graph.qq.com/oauth2.0/me";
	static String userInfoUrl = "https://graph.qq.com/user/get_user_info";
	static String albumListUrl = "https://graph.qq.com/photo/list_album";
	static String addAlbumUrl = "https://graph.qq.com/photo/add_album";
	static String uploadPicUrl = "https://graph.qq.com/photo/upload_pic";

	/**
	 * Static, so every QzoneClient shares one login state. fetchOpenid writes the openid and
	 * token, fetchUserInfo writes the nickname, and createAlbum and listAlbums write the album
	 * list and count.
	 */
	public static QzoneSession session = new QzoneSession();

	HttpRequester webClient;
	Context context;

	/**
	 * Created lazily from context by fetchOpenid, createAlbum and listAlbums. fetchUserInfo uses
	 * it unchecked, which holds because login calls it only after fetchOpenid succeeded on the
	 * same instance.
	 */
	AccountPrefs toolHelper;

	private final String defaultAlbumName = "手机相册";

	final String scopes = "get_user_info,list_album,add_album,upload_pic";

	final String scopesWithLike = new StringBuilder().append(scopes)
			.append(",do_like").toString();

	/**
	 * Builds an implicit-grant authorize URL (response_type=token) asking for four scopes.
	 * buildQuery does no encoding, so the URL ends literally in
	 * ...&scope=get_user_info,list_album,add_album,upload_pic&display=mobile.
	 */
	public static String getAuthorizeUrl() {

		ArrayList paramList = new ArrayList();
		paramList.add(new Parameter("response_type", "token"));
		paramList.add(new Parameter("client_id", "YOUR_QQ_APP_ID"));
		paramList.add(new Parameter("redirect_uri",
				"http://callback.example/android"));
		String scope = new StringBuilder().append("get_user_info,").append(
				"list_album,").append("add_album,").append("upload_pic")
				.toString();
		paramList.add(new Parameter("scope", scope));
		paramList.add(new Parameter("display", "mobile"));
		String query = QueryUtils.buildQuery(paramList);

		StringBuilder authorizeUrlBuilder = new StringBuilder();
		authorizeUrlBuilder.append(authorizeUrl).append("?").append(query);
		return authorizeUrlBuilder.toString();
	}

	/**
	 * Appends a space to msg, then a text for the numeric return code.
	 */
	private static String describeError(String msg, String code) {
		msg = new StringBuilder().append(msg).append(" ").toString();
		int ret = 0;
		try {
			ret = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			DebugLog.logException(e);
			msg = new StringBuilder().append(msg).append(code).toString();
			return msg;
		}

		switch (ret) {
		case 100000:
			msg = new StringBuilder().append(msg).append("缺少或错误response_type").toString();
			break;
		case 100001:
			msg = new StringBuilder().append(msg).append("缺少参数client_id").toString();
			break;
		case 100002:
			msg = new StringBuilder().append(msg).append("缺少参数client_secret").toString();
			break;
		case 100003:
			msg = new StringBuilder().append(msg).append("http head中缺少Authorization").toString();
			break;
		case 100004:
			msg = new StringBuilder().append(msg).append("缺少或错误grant_type").toString();
			break;
		case 100005:
			msg = new StringBuilder().append(msg).append("缺少code参数").toString();
			break;
		case 100006:
			msg = new StringBuilder().append(msg).append("缺少refresh token").toString();
			break;
		case 100007:
			msg = new StringBuilder().append(msg).append("缺少access token").toString();
			break;
		case 100008:
			msg = new StringBuilder().append(msg).append("该appid不存在").toString();
			break;
		case 100009:
			msg = new StringBuilder().append(msg).append("appkey(client_secret) 不合法").toString();
			break;
		case 100010:
			msg = new StringBuilder().append(msg).append("回调地址不合法").toString();
			break;
		case 100011:
			msg = new StringBuilder().append(msg).append("APP不处于上线状态").toString();
			break;
		case 100012:
			msg = new StringBuilder().append(msg).append("非post方式").toString();
			break;
		case 100013:
			msg = new StringBuilder().append(msg).append("access token不合法").toString();
			break;
		case 100014:
			msg = new StringBuilder().append(msg).append("access token过期").toString();
			break;
		case 100015:
			msg = new StringBuilder().append(msg).append("access token废除").toString();
			break;
		case 100016:
			msg = new StringBuilder().append(msg).append("access token验证失败，其它原因").toString();
			break;
		case 100017:
			msg = new StringBuilder().append(msg).append("获取appid失败").toString();
			break;
		case 100018:
			msg = new StringBuilder().append(msg).append("获取code值失败").toString();
			break;
		case 100019:
			msg = new StringBuilder().append(msg).append("用code换取access token值失败").toString();
			break;
		case 100020:
			msg = new StringBuilder().append(msg).append("code被重复使用了").toString();
			break;
		case 100021:
			msg = new StringBuilder().append(msg).append("获取access token值失败").toString();
			break;
		case 100022:
			msg = new StringBuilder().append(msg).append("获取refresh token值失败").toString();
			break;
		case 100023:
			msg = new StringBuilder().append(msg).append("获取app具有的权限列表失败").toString();
			break;
		case 100024:
			msg = new StringBuilder().append(msg).append("获取uin对某appid的权限列表失败").toString();
			break;
		case 100025:
			msg = new StringBuilder().append(msg).append("获取全量api信息、全量分组信息").toString();
			break;
		case 100026:
			msg = new StringBuilder().append(msg).append("设置用户对某app授权api列表失败").toString();
			break;
		case 100027:
			msg = new StringBuilder().append(msg).append("设置用户对某app授权时间失败").toString();
			break;
		case 100028:
			msg = new StringBuilder().append(msg).append("丢失了which的参数").toString();
			break;
		case 100029:
			msg = new StringBuilder().append(msg).append("错误的http请求").toString();
			break;
		case 100030:
			msg = new StringBuilder().append(msg).append("用户未授权").toString();
			break;
		case 100031:
			msg = new StringBuilder().append(msg).append("第三方app没有该api权限").toString();
			break;
		// Any integer outside 100000–100031 gets the unknown-error text.
		default:
			msg = new StringBuilder().append(msg).append("未知错误").toString();
		}

		return msg;
	}

	/**
	 * Only stores the context and fetches the HttpRequester; AccountPrefs is created on first use.
	 */
	public QzoneClient(Context context) {
		this.context = context;
		this.webClient = HttpRequester.getInstance();
	}

	/**
	 * Calls the me endpoint with the given token and parses openid from the reply. On success it
	 * stores the openid and token in the session, persists both under "Qzone" and returns "OK". A
	 * null or non-success reply gives the B011 message, and any exception gives ExB01.
	 */
	private String fetchOpenid(String access_token) {
		String result = null;
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(meUrl).append("?access_token=")
					.append(access_token);
			String url = urlBuilder.toString();

			// A reply counts only when its status equals webClient.successStatusCode.
			WebResponse resp = this.webClient.httpGet(url);
			if ((resp != null)
					&& (this.webClient.successStatusCode == resp.getStatusCode())) {
				String response = resp.getText();
				// Only the text from the first '{' through the last '}' is parsed, so any wrapper
				// around the JSON object is dropped. With no braces, substring(-1, 0) throws and
				// the catch handles it.
				int l = response.indexOf("{");
				int r = response.lastIndexOf("}") + 1;
				String responseJson = response.substring(l, r);

				JSONObject json = new JSONObject(responseJson);
				String openid = json.getString("openid");

				String logstr = new StringBuilder().append(
						"getOpenid access_token=").append(access_token)
						.append(" openid=").append(openid).toString();
				DebugLog.trace();

				// Session and prefs change only after openid was parsed, so a failed call leaves
				// the earlier values in place.
				session.openid = openid;
				session.accessToken = access_token;
				if (this.toolHelper == null) {
					this.toolHelper = new AccountPrefs(this.context);
				}
				this.toolHelper.setToken("Qzone", access_token);
				this.toolHelper.setOpenId("Qzone", openid);

				result = "OK";
			} else {
				result = "请重试(B011)";
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			String erlog = new StringBuilder().append("ExB01=").append(
					e.getClass().getName()).append(" ").append(e.getMessage())
					.toString();
			DebugLog.trace();
			result = "请重试,错误代码：ExB01";
		}
		return result;
	}

	/**
	 * Reads the nickname for the session's token and openid and saves it to the session and prefs.
	 * It must follow a successful fetchOpenid, which supplies those values and creates toolHelper.
	 * It returns "OK", the status code as text when the request doesn't succeed, or ExC01 on an
	 * exception.
	 */
	private String fetchUserInfo() {
		String result = null;
		try {
			ArrayList paramList = new ArrayList();
			paramList.add(new Parameter("access_token", session.accessToken));
			paramList.add(new Parameter("oauth_consumer_key", "YOUR_QQ_APP_ID"));
			paramList.add(new Parameter("openid", session.openid));
			paramList.add(new Parameter("format", "json"));
			String query = QueryUtils.buildQuery(paramList);

			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(userInfoUrl).append("?").append(query);
			String url = urlBuilder.toString();

			WebResponse tr = this.webClient.httpGet(url);
			String logstr = new StringBuilder().append("getUserInfo response=")
					.append(tr).toString();
			DebugLog.trace();
			if ((tr != null)
					&& (this.webClient.successStatusCode == tr.getStatusCode())) {
				String response = tr.getText();
				// Same brace trimming as fetchOpenid.
				int l = response.indexOf("{");
				int r = response.lastIndexOf("}") + 1;
				String responseJson = response.substring(l, r);
				JSONObject json = new JSONObject(responseJson);

				String nickname = json.getString("nickname");
				session.nickname = nickname;
				this.toolHelper.setScreenName("Qzone", nickname);
				result = "OK";
			} else
				result = new StringBuilder().append(tr.getStatusCode())
						.toString();
		} catch (Exception e) {
			e.printStackTrace();
			String erlog = new StringBuilder().append("ExB01=").append(
					e.getClass().getName()).append(" ").append(e.getMessage())
					.toString();
			DebugLog.trace();
			result = "请重试,错误代码：ExC01";
		}
		return result;
	}

	/**
	 * Creates the default album with an empty description and priv 1. On success it appends the
	 * album to session.albums and resyncs albumCount. Missing session credentials are first
	 * reloaded from prefs, and if either is still blank it returns E01 without sending a request.
	 */
	private String createAlbum() {
		String result = null;
		try {
			if ((session.accessToken == null)
					|| (session.accessToken.equals(""))
					|| (session.openid == null) || (session.openid.equals(""))) {
				if (this.toolHelper == null) {
					this.toolHelper = new AccountPrefs(this.context);
				}
				session.accessToken = this.toolHelper.getToken("Qzone");
				session.openid = this.toolHelper.getOpenId("Qzone");
				if ((session.accessToken == null)
						|| (session.accessToken.equals(""))
						|| (session.openid == null)
						|| (session.openid.equals(""))) {
					DebugLog.trace();
					return "请重试,错误代码：E01";
				}
			}

			ArrayList paramList = new ArrayList();
			paramList.add(new Parameter("access_token", session.accessToken));
			paramList.add(new Parameter("oauth_consumer_key", "YOUR_QQ_APP_ID"));
			paramList.add(new Parameter("openid", session.openid));
			paramList.add(new Parameter("albumname", "手机相册"));
			paramList.add(new Parameter("albumdesc", ""));
			paramList.add(new Parameter("priv", "1"));
			paramList.add(new Parameter("format", "json"));

			HttpsUploader u = new HttpsUploader();
			// A null result from postForm gives E03 below.
			String response = u.postForm(addAlbumUrl, paramList);

			String logstr = new StringBuilder().append("add album response=")
					.append(response).toString();
			DebugLog.trace();

			if (response != null) {
				JSONObject json = new JSONObject(response);

				// A ret of "0" means the album was created; any other code becomes a message
				// below.
				String errCode = json.getString("ret");
				if ("0".equalsIgnoreCase(errCode)) {
					QzoneAlbum album = new QzoneAlbum();
					album.albumId = json.getString("albumid");
					album.classId = json.getLong("classid");
					album.desc = json.getString("desc");
					album.albumName = json.getString("name");
					// The new album starts at zero pictures; no count is read from the reply.
					album.picCount = 0L;
					if (session.albums == null) {
						session.albums = new ArrayList();
					}
					session.albums.add(album);
					session.albumCount = session.albums.size();
					result = "OK";
				} else {
					String errmsg = describeError("E", errCode);
					DebugLog.trace();
					// Code 100030 and the token codes 100013–100015 clear the saved Qzone session
					// and ask for permission or a new login. Every other code becomes E plus the
					// code, such as E100031.
					if (errCode.equals("100030")) {
						this.toolHelper.clearShareSession("Qzone");
						errmsg = "未获得足够权限";
					} else if ((errCode.equals("100013"))
							|| (errCode.equals("100014"))
							|| (errCode.equals("100015"))) {
						this.toolHelper.clearShareSession("Qzone");
						errmsg = "请重新登录";
					} else {
						errmsg = "请重试,错误代码：E" + errCode;
					}
					result = errmsg;
				}
			} else {
				result = "请重试,错误代码：E03";
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			String erlog = new StringBuilder().append("ExE01=").append(
					e.getClass().getName()).append(" ").append(e.getMessage())
					.toString();
			DebugLog.trace();
			result = "请重试,错误代码：ExE01";
		}
		return result;
	}

	/**
	 * Runs fetchOpenid with the code argument as the access token, then runs fetchUserInfo only if
	 * that returned "OK". The first result that isn't "OK" is returned unchanged.
	 */
	public final String login(String code) {
		String openidResult = fetchOpenid(code);
		String result = openidResult;
		if ("OK" == openidResult) {
			String userInfoResult = fetchUserInfo();
			result = userInfoResult;
			if ("OK" == userInfoResult) {
				result = "OK";
			}
		}
		return result;
	}

	/**
	 * Fetches the album list into session.albums. If the account has no albums, or only the single
	 * album checked below, it returns createAlbum's result so the default album gets created.
	 * Otherwise it returns "OK", a describeError text for a non-zero ret, a network-failure
	 * message for a bad HTTP reply, or ExD01 on an exception.
	 */
	public final String listAlbums() {
		String result = null;
		try {
			if ((session.accessToken == null)
					|| (session.accessToken.equals(""))
					|| (session.openid == null) || (session.openid.equals(""))) {
				if (this.toolHelper == null) {
					this.toolHelper = new AccountPrefs(this.context);
				}
				session.accessToken = this.toolHelper.getToken("Qzone");
				// Unlike createAlbum, there is no early return if the values are still empty.
				session.openid = this.toolHelper.getOpenId("Qzone");
			}
			ArrayList paramList = new ArrayList();
			paramList.add(new Parameter("access_token", session.accessToken));
			paramList.add(new Parameter("oauth_consumer_key", "YOUR_QQ_APP_ID"));
			paramList.add(new Parameter("openid", session.openid));
			paramList.add(new Parameter("format", "json"));
			String query = QueryUtils.buildQuery(paramList);

			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(albumListUrl).append("?").append(query);
			String url = urlBuilder.toString();

			WebResponse resp = this.webClient.httpGet(url);
			if ((resp != null)
					&& (this.webClient.successStatusCode == resp.getStatusCode())) {
				String response = resp.getText();
				// Same brace trimming as fetchOpenid.
				int l = response.indexOf("{");
				int r = response.lastIndexOf("}") + 1;
				String responseJson = response.substring(l, r);

				JSONObject json = new JSONObject(responseJson);

				int status = json.getInt("ret");
				if (status == 0) {
					int albumnum = json.getInt("albumnum");
					if (albumnum == 0) {
						result = createAlbum();
					} else {
						session.albumCount = albumnum;
						// The existing list is cleared rather than replaced, so the same List
						// object persists across calls, and any album createAlbum added earlier is
						// dropped.
						if (session.albums == null)
							session.albums = new ArrayList(albumnum);
						else {
							session.albums.clear();
						}
						JSONArray albumlist = json.getJSONArray("album");
						// The loop reads albumnum entries, so an "album" array shorter than
						// albumnum throws and ends in ExD01.
						for (int i = 0; i < session.albumCount; i++) {
							QzoneAlbum tmpalbum = new QzoneAlbum();
							tmpalbum.albumId = albumlist.getJSONObject(i)
									.getString("albumid");
							tmpalbum.classId = albumlist.getJSONObject(i)
									.getLong("classid");
							tmpalbum.desc = albumlist.getJSONObject(i)
									.getString("desc");
							// Album names come back HTML-escaped. "&amp;" is undone last, so
							// "&amp;lt;" becomes "&lt;" rather than "<".
							tmpalbum.albumName = albumlist.getJSONObject(i)
									.getString("name").replace("&#39;", "'")
									.replace("&quot;", "\"")
									.replace("&#37;", "%")
									.replace("&lt;", "<").replace("&gt;", ">")
									.replace("&amp;", "&");
							tmpalbum.picCount = albumlist.getJSONObject(i)
									.getLong("picnum");

							session.albums.add(tmpalbum);
						}

						// a lone sticker album still gets the default album created
						if (albumnum == 1) {
							// This check uses the raw name from the JSON, not the unescaped one
							// stored above, and needs the exact text, trailing space included.
							String theOnlyAlbumName = albumlist.getJSONObject(
									0).getString("name");
							boolean isTieTu = theOnlyAlbumName.equals("贴图相册 ");

							String tlog = new StringBuilder().append(
									"theOnlyAlbumName=").append(
									theOnlyAlbumName).append("@ isTieTu=")
									.append(isTieTu).toString();
							DebugLog.trace();
							if (isTieTu) {
								result = createAlbum();
							} else {
								result = "OK";
							}
						} else {
							result = "OK";
						}
					}
				} else {
					// With an empty prefix the result is a leading space followed by the text, so
					// status 100014 gives a space and the token-expired text.
					String errmsg = describeError("", String.valueOf(status));
					result = errmsg;
				}
			} else {
				// A null response or a non-success HTTP status ends here, and the session is left
				// untouched.
				result = "连接网络失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			String erlog = new StringBuilder().append("ExC01=").append(
					e.getClass().getName()).append(" ").append(e.getMessage())
					.toString();
			DebugLog.trace();
			result = "请重试,错误代码：ExD01";
		}
		return result;
	}

	/**
	 * Uploads one picture. counter and picnum describe batch progress, with counter == -1 meaning
	 * a single upload. "OK" is returned for each picture that the server took.
	 */
	public final String uploadPic(String photodesc, String picPath,
			String title, String albumid, int counter, int picnum) {
		// Needs a session token, else it returns G01. It revalidates the token with fetchOpenid
		// before every upload, which also rewrites the saved token and openid. A failed check
		// returns G02 and discards fetchOpenid's message.
		String result = null;
		try {
			// x and y are never assigned, so the log text always shows null for them.
			String x = null;
			String y = null;
			String startlog = new StringBuilder().append(
					"QzoneInterface->uploadPic photodesc=").append(photodesc)
					.append("\n\t picPath=").append(picPath).append("\t title=")
					.append(title).append("\n\t albumid=").append(albumid)
					.append("\t x=").append(x).append(" y=").append(y)
					.toString();
			DebugLog.trace();

			String access_token = null;
			String openid = null;

			// Unlike listAlbums, there is no fallback to saved prefs here: an empty session token
			// fails at once.
			access_token = session.accessToken;
			if ((access_token != null) && (!"".equals(access_token))) {
				openid = fetchOpenid(access_token);
				if ("OK".equals(openid)) {
					// openid first held fetchOpenid's status and now takes the openid that call
					// stored.
					openid = session.openid;
					ArrayList paramList = new ArrayList();

					paramList.add(new Parameter("oauth_consumer_key",
							"YOUR_QQ_APP_ID"));
					paramList.add(new Parameter("access_token", access_token));
					paramList.add(new Parameter("openid", openid));
					paramList.add(new Parameter("photodesc", photodesc));
					paramList.add(new Parameter("title", title));

					// successnum and picnum are sent only for batch uploads, so counter 2 and
					// picnum 5 add successnum "2" and picnum "5".
					if (counter != -1) {
						String picCount = String.valueOf(counter);
						picCount = new StringBuilder().append(picCount)
								.toString();
						paramList.add(new Parameter("successnum", picCount));
						String sum = String.valueOf(picnum);
						sum = new StringBuilder().append(sum).toString();
						paramList.add(new Parameter("picnum", sum));
					}

					// Without an albumid the parameter is left out entirely.
					if ((albumid != null) && (!"".equals(albumid))) {
						paramList.add(new Parameter("albumid", albumid));
					}

					paramList.add(new Parameter("format", "json"));

					HttpsUploader u = new HttpsUploader();
					// Only the code "0" counts as success. Any other code is passed to
					// describeError, so "100014" gives the failure prefix, a space and the
					// token-expired text.
					String errcode = u.uploadPicture(uploadPicUrl, picPath,
							paramList);
					boolean uploadSuccess = false;
					if (errcode.equals("0")) {
						uploadSuccess = true;
					}

					if (uploadSuccess) {
						result = "OK";
					} else {
						String err = "上传图片失败，请重试或在设置中重新登录，错误原因：";
						String errmsg = describeError(err, errcode);
						result = errmsg;
					}

				} else {
					DebugLog.trace();
					result = "请重试,错误代码：G02";
				}
			} else {
				DebugLog.trace();
				result = "请重试,错误代码：G01";
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			// Any exception, including one from the upload itself, ends in the generic
			// unstable-network message.
			result = "网络不稳定，请稍后再试。";
		}
		return result;
	}
}
