/*
 * Static store for crash-scene state: the app context, the current scene class name and a cached
 * handle to the private "ExceptionScene" preferences. install must run first, because it sets the
 * context and registers CrashHandler. Until then, loadPrefs returns null and every accessor
 * returns its default, null or false. Each accessor loads the preferences lazily through loadPrefs
 * and then reuses the cached handle. canRestore decides which scene classes CrashReporter.restore
 * may reopen after a crash.
 */
package com.renvozo.kankan.operate;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * 记录应用程序操作场景数据，在操作发生错误时提供场景还原数据
 * 
 */

public final class ExceptionPrefs {

	/*------------------- fields --------------------*/
	public static boolean sessionFlag = false;
	/**
	 * Set only by install; loadPrefs and CrashHandler both need it to be non-null.
	 */
	static Context appContext;
	/**
	 * canRestore calls methods on this field, so it must be non-null whenever canRestore runs.
	 */
	public static String currentClassName = null;//当前操作的类名
	/**
	 * Null until the first load after install; after that, every accessor shares this handle.
	 */
	public static SharedPreferences prefs ;

	/*------------------- methods --------------------*/
	public static void install(Context paramContext) {
		appContext = paramContext;
		// A new handler replaces any default handler set before this call.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}
	
	public static boolean getBoolean(String paramString) {
		boolean bool = false;
		if (prefs == null)
			prefs = loadPrefs();
		if (prefs != null){
			bool = prefs.getBoolean(paramString, false);
		}
		
		return bool;
	}

	/**
	 * Returns the cached handle if there is one, otherwise loads it and caches it. Without a
	 * context it returns null, and callers treat that as missing data.
	 */
	private static SharedPreferences loadPrefs() {
		SharedPreferences sPre;
		if (prefs != null){
			sPre = prefs;
		} else if(appContext != null ) {
			sPre = appContext.getSharedPreferences("ExceptionScene", 
					Context.MODE_PRIVATE);
			prefs = sPre;
		} else {
			sPre = null;
			String mLog = "MTUnCatchException" + "->" +"getsPre" +  "->"
                                + "mContext=" + appContext + " sPre=" + "null";
			DebugLog.trace();
		}
		return sPre;
	}

	/**
	 * 将计数器清零 (DataPingTu.mPicList.size 为 -1 时不处理)
	 */
	public static boolean resetCounter(String counterName) {
		boolean result = false;

		if (prefs == null)	
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		// A stored -1 under this key blocks every counter reset; a missing key reads as 0, so the
		// reset goes ahead.
		if (prefs.getInt("DataPingTu.mPicList.size", 0) == -1) {
			return result;
		}

		prefs.edit().putInt(counterName, 0).commit();

		result = true;

		return result;
	}

	/**
	 * 将指定标志设为 false
	 */
	public static boolean clearFlag(String flagName) {

		boolean result = false;

		if (prefs == null)
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		// commit writes synchronously, and true is returned without checking its result.
		prefs.edit().putBoolean(flagName, false).commit();
		result = true;

		return result;
	}

	

	/**
	 * 保存数据场景信息为整数类型
	 */
	static public boolean saveInt(String intName, int intValue) {

		boolean result = false;

		if (prefs == null)
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		prefs.edit().putInt(intName, intValue).commit();

		result = true;

		return result;
	}

	/**
	 * 保存数据场景信息为字符串类型
	 */
	public static boolean saveString(String stringName, String stringValue) {

		boolean result = false;

		if (prefs == null)
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		prefs.edit().putString(stringName, stringValue).commit();

		result = true;

		return result;
	}

	/**
	 * 获取保存的整数类型信息
	 */
	static public int getInt(String intName, int defaultValue) {

		// The default is returned unchanged when the preferences cannot be loaded.
		int result = defaultValue;
		if (prefs == null)
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		result = prefs.getInt(intName, defaultValue);

		return result;
	}

	/**
	 * 获取保存的字符串类型信息
	 */
	public static String getString(String stringName) {

		String result = null;

		if (prefs == null)
			prefs = loadPrefs();
		if (prefs == null)
			return result;

		// Null when the key is missing or the preferences cannot be loaded.
		result = prefs.getString(stringName, null);

		return result;
	}

	/**
	 * 检查指定操作是否有场景需要还原
	 */
	public static boolean canRestore(String className) {

		boolean result = false;

		// Some checks read the field and others read the parameter. CrashHandler passes
		// currentClassName itself, so there both hold the same value.
		if (currentClassName.equals("com.renvozo.kankan.GalleryPickerActivity")) {
			result = true;
			return result;
		}

		if (className.equals("com.renvozo.kankan.ImageGalleryActivity")) {
			result = true;
			return result;
		}
		
		if (className.equals("com.renvozo.kankan.CropImageActivity")) {
			result = true;
			return result;
		}

		if (className.equals("com.renvozo.kankan.ViewImageActivity")) {
			result = true;
			return result;
		}

		if (className.equals("com.renvozo.kankan.EffectActivity")) {
			result = true;
			return result;
		}
		
		if (className.equals("com.renvozo.kankan.DeleteImageActivity")) {
			result = true;
			return result;
		}

		if (className.equals("com.renvozo.kankan.WallpaperActivity")) {
			result = true;
			return result;
		}
		
		if (className.equals("com.renvozo.kankan.PickWallpaperActivity")) {
			result = true;
			return result;
		}
		if (className.equals("com.renvozo.kankan.AboutActivity")) {
			result = true;
			return result;
		}
		
		// A substring match, so for example "com.renvozo.kankan.mtxx.Foo" counts as restorable.
		if (currentClassName.contains("com.renvozo.kankan.mtxx")) {
			result = true;
			return result;
		}
		if (currentClassName.equals("com.renvozo.kankan.SaveAndShareActivity")
				|| currentClassName
						.equals("com.renvozo.kankan.SharePicToRenrenActivity")
				|| currentClassName
						.equals("com.renvozo.kankan.SharePicToSinaActivity")
				|| currentClassName
						.equals("com.renvozo.kankan.SharePicToTencentActivity")
				|| currentClassName
						.equals("com.renvozo.kankan.SinaFriendsActivity")
						) {

			result = true;

			return result;

		}

		// Any class not matched above, for example one not in this list, cannot be restored.
		return result;
	}

}
