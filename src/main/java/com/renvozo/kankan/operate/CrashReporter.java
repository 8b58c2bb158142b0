/*
 * Stores a crash in the private "ExceptionScene" preferences and, after the app restarts, reports
 * it and reopens the screen that failed. saveCrash writes the error title, stack text and the
 * isErrorRestart flag; checkAndClearRestart tests and resets that flag. restore starts a
 * ReportSendTask through reportInBackground, and that task later calls buildReportUrl on a
 * background thread. buildReportUrl gets device, screen, error and memory text from fillErrorInfo,
 * cleans it and encodes it as GBK query values.
 */
package com.renvozo.kankan.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.renvozo.kankan.GalleryPickerActivity;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.tools.ErrorTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 负责发送程序异常或错误信息,
 * 
 */
public final class CrashReporter {
	/*------------------ fields ------------------*/
	static private CrashReporter instance=null;

	/*------------------ methods ------------------*/
	private CrashReporter() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	static public CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	/**
	 * 读取保存的错误信息填入 sendVal (标题, 场景, 堆栈), 返回错误标题
	 */
	private static String fillErrorInfo(Context f, String[] sendVal) {

		// Stays null if anything in the try throws; sendVal slots that were not reached are left
		// null.
		String errorInfo = null;

		try {
			SharedPreferences sPre = f.getSharedPreferences(
					"ExceptionScene", Context.MODE_PRIVATE);

			String msg = Build.VERSION.RELEASE;

			// The cast needs f to be an Activity; otherwise the ClassCastException is caught below
			// and null is returned.
			Display display = ((Activity) f).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;

			// For example, release "4.0" on a 480 by 800 screen gives "4.0 480X800".
			String 机型 = msg + " " + w + "X" + h;

			// 重置状态标志
			sPre.edit().putBoolean("isErrorRestart", false)
					.commit();

			// 错误场景类作为错误发生类统计
			sendVal[0] = sPre.getString("errorTitle", "");

			// 如果有 ： 号，只从 ：号以前类做为标题
			if (sendVal[0].indexOf(':') >= 0) {
				// For example, "NullPointerException: msg" becomes "NullPointerException".
				sendVal[0] = sendVal[0].substring(0, sendVal[0].indexOf(':'));
			}
			// 错误堆栈信息
			sendVal[2] = sPre.getString("errorInfo", "");

			// The stored stack text ends up in slot 1, joined with the device text and memory
			// state, and also, unchanged, in slot 2.
			sendVal[1] = 机型 + " "
					+ sPre.getString("errorInfo", "") + " "
					+ DebugLog.getMemoryState();
			String mLog = "val=" + sendVal[1];
			DebugLog.trace();

			errorInfo = sendVal[0];

		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorInfo;
	}

	/**
	 * 判断当前是否在自动恢复中，并把自动恢复判断标志清零
	 */
	static public boolean checkAndClearRestart(Context f) {
		boolean result = false;

		try {

			// Private mode; every class here uses this same file name.
			SharedPreferences sPre = f.getSharedPreferences(
					"ExceptionScene", Context.MODE_PRIVATE);
			// Defaults to false when the key was never written, so a normal first start reports no
			// restart.
			boolean bErr = sPre.getBoolean("isErrorRestart",
					false);
			if (!bErr) {
				result = false;
				return result;
			}

			// 重置状态标志
			sPre.edit().putBoolean("isErrorRestart", false)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the flag was set and has been reset, or when a preferences call throws. In
		// normal use, a caller sees true only once for each saved crash.
		return true;
	}

	/**
	 * 保存捕捉到的异常信息
	 */
	static public boolean saveCrash(Throwable exception, Context thisContext) {
		try {

			SharedPreferences sPre = thisContext.getSharedPreferences(
					"ExceptionScene", Context.MODE_PRIVATE);
			sPre.edit().putBoolean("isErrorRestart", true)
					.commit();

			// 字符串的方式将导致错误的信息保存下来
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			// For example, "java.lang.NullPointerException: msg" is stored as
			// "NullPointerException: msg"; fillErrorInfo later cuts it at the colon.
			String title = exception.toString();
			title = title.replace("java.lang.", "");
			sPre.edit().putString("errorTitle", title)
					.commit();

			// 保存错误信息
			String mInfo = sw.toString();
			String mLog = "saveBug title=" + title + " info=" + mInfo;
			DebugLog.trace();
			sPre.edit().putString("errorInfo", mInfo)
					.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even when saving failed and the exception was caught.
		return true;
	}

	/**
	 * 在异步线程中发送错误报告
	 */
	public final boolean reportInBackground(Context thisContext) {
		// 创建异步线程发送数据
		try {
			// The task keeps the context only weakly, so it can outlive the activity.
			ReportSendTask sendTask = new ReportSendTask(this, thisContext);
			sendTask.execute(new Integer[0]);
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
		return true;
	}

	/**
	 * 程序出错重启后：发送错误报告，出错的界面可以还原时重新打开它
	 */
	public final void restore(GalleryPickerActivity activity) {
		reportInBackground(activity);
		// Reopens a screen only when CrashHandler stored canReduction as true; getBoolean also
		// gives false if the preferences cannot be loaded.
		if (!ExceptionPrefs.getBoolean("canReduction")) {
			return;
		}
		// This is the scene class name that CrashHandler saved.
		String className = ExceptionPrefs.getString("className");
		// 出错的是图库首页时，它已经打开了
		if (className == null || className.equals(activity.getClass().getName())) {
			return;
		}
		try {
			Intent intent = new Intent();
			// The saved class is resolved against this activity's package. An unknown or
			// unstartable class throws, and the error is logged here instead of being passed on.
			intent.setClassName(activity, className);
			activity.startActivity(intent);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 组建错误报告网址
	 */
	static public String buildReportUrl(Context thisContext) {
		// Stays "" if any step throws.
		String result = "";

		try {

			String cellphoneName = Build.MANUFACTURER + "_" + Build.MODEL;

			String versionName = ShareState.softVersion;
			String bugPosition = null;
			String[] sendVal = new String[3];
			// The return value is ignored and the slots are read directly. If filling failed,
			// sendVal[1] is null, replace throws, and the result stays "".
			fillErrorInfo(thisContext, sendVal);

			// 屏蔽参数中不可用的字符
			sendVal[1] = sendVal[1].replace(" ", "_");
			sendVal[1] = sendVal[1].replace("\t", "");
			// Traced example: "x\n\tat y" becomes "x\n\tat_y", then "x\nat_y", then "x~~at_y".
			sendVal[1] = sendVal[1].replace("\n", "~~");
			sendVal[1] = sendVal[1].replace("{", "(");
			sendVal[1] = sendVal[1].replace("}", ")");
			sendVal[2] = sendVal[2].replace(" ", "_");
			sendVal[2] = sendVal[2].replace("\t", "");
			sendVal[2] = sendVal[2].replace("\n", "~~");
			sendVal[2] = sendVal[2].replace("{", "(");
			sendVal[2] = sendVal[2].replace("}", ")");
			// All digits are removed from the stack text in slot 2, which is used only as input to
			// ErrorTools.getBugPosition and is not sent itself.
			sendVal[2] = sendVal[2].replace("0", "");
			sendVal[2] = sendVal[2].replace("1", "");
			sendVal[2] = sendVal[2].replace("2", "");
			sendVal[2] = sendVal[2].replace("3", "");
			sendVal[2] = sendVal[2].replace("4", "");
			sendVal[2] = sendVal[2].replace("5", "");
			sendVal[2] = sendVal[2].replace("6", "");
			sendVal[2] = sendVal[2].replace("7", "");
			sendVal[2] = sendVal[2].replace("8", "");
			sendVal[2] = sendVal[2].replace("9", "");
			bugPosition = ErrorTools.getBugPosition(sendVal[2]);
			String mLog = "_________sendVal[2]=" + sendVal[2];
			DebugLog.trace();

			// 值按 GBK 编码，与 FeedbackSender 相同
			String val = "http://data.mobile.example/debug.php"
					+ "?software=kkandroid&version=" + encode(versionName) + "&itype="
					+ encode(cellphoneName) + "&bugposition=" + encode(bugPosition)
					+ "&errortitle=" + encode(sendVal[0]) + "&errorcode=" + encode(sendVal[1])
					+ "&contact=";
			// The contact value is left empty in crash reports.
			result = val;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 网址中的一个值：空格换成 "_" (型号或版本中可能有)，再按 GBK 编码
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		// String.valueOf turns null into the text "null" instead of throwing. Replacing spaces
		// before encoding gives "Galaxy S" as "Galaxy_S", not the "+" that URLEncoder would
		// produce.
		return URLEncoder.encode(String.valueOf(value).replace(" ", "_"), "GBK");
	}

}
