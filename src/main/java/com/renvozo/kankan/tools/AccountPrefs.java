/*
 * Stores per-account credentials and profile fields in the private "PrefsFile" shared preferences,
 * each value passed through a DesCipher keyed by the device identifier. The constructor fills the
 * static deviceId, cipher and prefs fields. One instance must therefore be built before any static
 * getter or setter runs, or they dereference null. Each key is the account label followed by a
 * suffix such as "User" or "token", and getters treat a missing or empty stored string as absent,
 * returning "" without decrypting. The clear methods remove subsets of these keys, and two of them
 * also null fields on the shared Qzone and Weibo session objects.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renvozo.kankan.mtxx.DebugLog;
import com.mt.share.net.QzoneClient;
import com.mt.share.net.QzoneSession;
import com.mt.share.weibo.AuthInfo;
import com.mt.share.weibo.WeiboShare;

/**
 * 描述：存取各种账户信息的存取器
 * */
public final class AccountPrefs {
	/**
	 * Shared by all instances and created only once, so later constructions keep the first cipher
	 * and values stored earlier in the process stay decryptable.
	 */
	private static DesCipher cipher;
	private static String deviceId;
	private static SharedPreferences prefs;

	/**
	 * Constructor. Prepares the shared preferences object
	 * 
	 * @param context
	 *            application context
	 */
	public AccountPrefs(Context context) {
		try {
			if (deviceId == null) {
				TelephonyManager tm = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE);
				// A thrown exception only leaves deviceId null, which the next check replaces with
				// the ANDROID_ID setting.
				try {
					deviceId = tm.getDeviceId();
				} catch (Exception e) {
					DebugLog.logException(e);
				}
				if (deviceId == null) {
					deviceId = Settings.System.getString(context
							.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}

			// Built after deviceId because the id is its key; if both lookups produced null, the
			// cipher is created with null.
			if (cipher == null) {
				cipher = new DesCipher(deviceId);
			}

			// Unlike the two fields above, prefs is reassigned on every construction, though
			// always to the same store.
			prefs = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		} catch (Exception e) {
			// Failures are only logged, so any static field not yet assigned stays null.
			DebugLog.logException(e);
		}
	}

	/**
	 * 获得登录用户名
	 * 
	 * @param userLable
	 *            label识别账户
	 * @return 返回解密后的用户名,如果没有返回空
	 */
	public static String getUser(String userLable) {
		String username = "";
		// Unlike the other getters, a decryption failure is caught here and leaves the result as
		// "".
		try {
			String tmp = prefs.getString(userLable + "User", "");
			if (tmp != null && !tmp.equalsIgnoreCase("")) {
				username = cipher.decrypt(tmp);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return username;
	}

	/**
	 * 加密保存用户登录用户名
	 * 
	 * @param userLable label识别账户
	 * @param username 用户名
	 * @return boolean 保存结果，true、false.
	 */
	public static boolean setUser(String userLable, String username) {
		// The value is encrypted before storing, and commit writes synchronously; its boolean
		// result is returned as the success flag.
		boolean flag = prefs.edit().putString(userLable + "User",
				cipher.encrypt(username)).commit();
		return flag;
	}

	/**
	 * 获得昵称
	 * 
	 * @param userLable label识别账户
	 * @return 返回解密后的昵称,如果没有返回空
	 */
	public static String getScreenName(String userLable) {
		// Same read pattern as getUser, but an exception from decrypt reaches the caller.
		String screenName = prefs.getString(userLable + "screenName", "");
		return (screenName != null && !screenName.equalsIgnoreCase("")) ? 
				cipher.decrypt(screenName)
				: "";
	}

	/**
	 * 加密保存昵称
	 * 
	 * @param userLable label识别账户
	 * @param screenName 保存用户昵称
	 * @return boolean 保存结果，true、false.
	 */
	public static boolean setScreenName(String userLable, String screenName) {
		boolean flag = prefs
				.edit()
				.putString(userLable + "screenName", cipher.encrypt(screenName))
				.commit();
		return flag;
	}

	/**
	 * 获得sessionKey
	 * 
	 * @param userLable label识别账户
	 * @return 返回解密后的sessionKey,如果没有返回空
	 */
	public static String getSessionKey(String userLable) {
		String key = prefs.getString(userLable + "sessionkey", "");
		return (key != null && !key.equalsIgnoreCase("")) ? 
				cipher.decrypt(key) : "";
	}

	/**
	 * 加密保存sessionKey
	 * 
	 * @param userLable label识别账户
	 * @param sessionkey 保存sessionkey
	 * @return boolean 保存结果，true、false.
	 */
	public static boolean setSessionKey(String userLable, String sessionkey) {
		boolean flag = prefs.edit()
				.putString(userLable + "sessionkey", cipher.encrypt(sessionkey))
				.commit();
		return flag;
	}

	/**
	 * The "userID" key is removed by both clearAccount and clearShareAccount.
	 */
	public static String getUserId(String userLable) {
		String id = prefs.getString(userLable + "userID", "");
		return (id != null && !id.equalsIgnoreCase("")) ? 
				cipher.decrypt(id) : "";
	}

	public static boolean setUserId(String userLable, String userId) {
		boolean flag = prefs
				.edit()
				.putString(userLable + "userID", cipher.encrypt(userId))
				.commit();
		return flag;
	}

	public static String getToken(String userLable) {
		String token = prefs.getString(userLable + "token", "");
		return (token != null && !token.equalsIgnoreCase("")) ? 
				cipher.decrypt(token): "";
	}

	public static boolean setToken(String userLable, String token) {
		boolean flag = prefs.edit()
				.putString(userLable + "token", cipher.encrypt(token))
				.commit();
		return flag;
	}

	public static String getTokenSecret(String userLable) {
		String tokenSecret = prefs.getString(userLable + "tokenSecret", "");
		return (tokenSecret != null && !tokenSecret.equalsIgnoreCase("")) ? cipher
				.decrypt(tokenSecret) : "";
	}

	public static boolean setTokenSecret(String userLable, String tokenSecret) {
		boolean flag = prefs.edit()
				.putString(userLable + "tokenSecret", cipher
						.encrypt(tokenSecret)).commit();
		return flag;
	}
	
	/**
	 * The "openid" key is removed by clearShareSession but not by clearAccount.
	 */
	public static String getOpenId(String userLable) {
		String str = prefs.getString(userLable + "openid", "");
		return (str != null && !str.equalsIgnoreCase("")) ? 
				cipher.decrypt(str) : "";
	}

	public static boolean setOpenId(String userLable, String str) {
		boolean flag = prefs.edit()
				.putString(userLable + "openid", cipher.encrypt(str))
				.commit();
		return flag;
	}

	/**
	 * Removes seven label-prefixed keys in one commit; the openid entry and any testAndSet flags
	 * stay stored.
	 */
	public static boolean clearAccount(String userLable) {
		boolean flag = prefs.edit()
				.remove(userLable + "User")
				.remove(userLable + "Password")
				.remove(userLable + "screenName")
				.remove(userLable + "sessionkey")
				.remove(userLable + "userID")
				.remove(userLable + "token")
				.remove(userLable + "tokenSecret")
				.commit();

		return flag;
	}

	/** 返回标记是否已设置，未设置时将其设置为true */
	public static boolean testAndSet(String userLable, String key) {
		// Returns the previous flag: the first call for a label and key reads false, stores true
		// and returns false, and every later call returns true.
		boolean flag = prefs.getBoolean(userLable + key, false);
		if (flag == false) {
			prefs.edit().putBoolean(userLable + key, true).commit();
		}
		return flag;
	}

	/**
	 * Clears the in-memory Qzone session first, then removes token, openid and screenName; User,
	 * userID and tokenSecret stay stored.
	 */
	public static boolean clearShareSession(String userLable) {
		QzoneSession session = QzoneClient.session;
		session.nickname = null;
		session.openid = null;
		session.accessToken = null;
		session.albums = null;
		boolean flag = prefs.edit()
				.remove(userLable + "token")
				.remove(userLable + "openid")
				.remove(userLable + "screenName")
				.commit();
		return flag;
	}

	/**
	 * Nulls the shared Weibo AuthInfo fields and removes screenName, userID and token; tokenSecret
	 * stays stored even though its in-memory copy is cleared.
	 */
	public static boolean clearShareAccount(String userLable) {
		AuthInfo authInfo = WeiboShare.sharedInfo;
		authInfo.token = null;
		authInfo.tokenSecret = null;
		authInfo.userId = null;
		boolean flag = prefs.edit()
				.remove(userLable + "screenName")
				.remove(userLable + "userID")
				.remove(userLable + "token").commit();
		return flag;
	}
}
