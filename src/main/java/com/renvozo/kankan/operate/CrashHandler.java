/*
 * Runs when an exception escapes any thread, once ExceptionPrefs.install has registered it as the
 * default handler. It takes the scene class from ExceptionPrefs.currentClassName and asks
 * ExceptionPrefs.canRestore whether that scene can be reopened. It stores that answer, the class
 * name and an error-restart flag in the private "ExceptionScene" preferences, and has
 * CrashReporter.saveCrash store the error title and stack text there too. It then finishes the two
 * preview activities held weakly in ShareState and ends the process, leaving
 * CrashReporter.checkAndClearRestart and restore to read these keys on the next start.
 */
package com.renvozo.kankan.operate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 获取应用程序在错误发生时的操作场景
 *
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

	
	/*------------------- methods --------------------*/
	@Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        DebugLog.markStartTime();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String stackTrace = sw.toString();
        String  mLog = "UncaughtException" +  ex.toString() + " " + stackTrace;
        DebugLog.traceEnd();

        DebugLog.markSegment();

        // 当前场景类
        String crashClassName = ExceptionPrefs.currentClassName;
        mLog = "MTUnCatchException" + "->" +"catchEx" +  "->"
                        + "CLASSNAME=" + crashClassName;
        DebugLog.trace();

        // Null when no scene was recorded; the fallback is written back to the field because
        // canRestore reads currentClassName directly and calls equals on it.
        if (crashClassName == null) {
            crashClassName = "com.renvozo.kankan.GalleryPickerActivity";
            ExceptionPrefs.currentClassName = crashClassName;
        }


		DebugLog.trace();
		// appContext is only set by ExceptionPrefs.install, so the handler depends on install
		// having run first.
		SharedPreferences sPre = ExceptionPrefs.appContext.getSharedPreferences(
                "ExceptionScene", Context.MODE_PRIVATE);

        // 判断发生错误是否可以还原场景
        boolean canReduction = ExceptionPrefs.canRestore(crashClassName);

        // commit writes synchronously, so each value is on disk before System.exit below ends the
        // process.
        if(canReduction){
            sPre.edit().putBoolean("canReduction", true).commit();
        }else{
            sPre.edit().putBoolean("canReduction", false).commit();
        }

        // 标记为错误重启
        sPre.edit().putBoolean("isErrorRestart", true).commit();
        // 保存发生错误的类名
        sPre.edit().putString("className", crashClassName).commit();

        // These values are read back only to build the trace text.
        boolean canReduction_temp = sPre.getBoolean("canReduction", false);
        boolean isErrorRestart = sPre.getBoolean("isErrorRestart", false);
        String className = sPre.getString("className", null);
        mLog = "reduationScene completed-->data from spre:" + "canReduation=" + 
                        canReduction_temp + " isErrorRestart=" + isErrorRestart + " className=" +
                        className;
        DebugLog.trace();

        // 保存异常信息
        CrashReporter.saveCrash(ex, ExceptionPrefs.appContext);
        DebugLog.trace();

        // 关闭界面并退出程序
        if(ShareState.previewRef != null && 	ShareState.previewRef.get() != null){
        	((Activity)ShareState.previewRef.get()).finish();
        	// Clearing the static reference drops the finished activity so it is not finished
        	// again.
        	ShareState.previewRef = null;
        }
        if(ShareState.secondPreviewRef != null && ShareState.secondPreviewRef.get() != null){
        	((Activity)ShareState.secondPreviewRef.get()).finish();
        	ShareState.secondPreviewRef= null;
        }
        DebugLog.trace();
        System.gc();

        DebugLog.trace();

       
        // Exits with status 2; the exception is not passed on to any earlier default handler.
        System.exit(2);
	}
}
