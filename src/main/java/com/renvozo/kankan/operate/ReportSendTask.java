/*
 * AsyncTask that sends the crash report away from the calling thread. doInBackground calls doSend,
 * which stops when no network is available. Otherwise doSend builds the report URL from the weakly
 * held context with CrashReporter.buildReportUrl and posts it. The result is never used.
 */
package com.renvozo.kankan.operate;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.web.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 在异步线程中发送错误报告
 * 
 */

final class ReportSendTask extends AsyncTask {
	/*------------------fields ------------------*/
	private final WeakReference contextRef;
	final CrashReporter reporter;
	

	/*------------------methods ------------------*/
	/**
	 * 接受所属的报告器和用于组建报告的界面
	 */
	public ReportSendTask(CrashReporter a_reporter, Context thisContext) {
		super();
		reporter = a_reporter;
		// Once the context has been collected, get returns null, buildReportUrl fails inside its
		// try block, and an empty URL is posted.
		this.contextRef = new WeakReference(thisContext);
	}

	@Override
    protected final Object doInBackground(Object... cells) {
        return this.doSend();
    }

	private Integer doSend() {
		try {
			if (!NetworkUtils.isNetworkAvailable()) {
				// Nothing is queued for later; this report is not sent.
				return 0;
			}

			String returnValue = CrashReporter.buildReportUrl((Context) this.contextRef.get());
			DebugLog.trace();
			String mLog =  "SendMsgDebug val=" + returnValue;
			DebugLog.trace();
			String sReturn = NetworkUtils.postForm(returnValue);
			mLog = "SendMsgDebug result=" + sReturn;
			DebugLog.trace();

		} catch (Exception e) {
			Log.e("发送错误报告到友盟", "发送错误报告到友盟");
			com.umeng.analytics.a.a((Context) this.contextRef.get(), "error:" + e.getMessage());
			DebugLog.logException(e);
		}
		return 1;
	}

	@Override
    protected final void onPostExecute(Object result) {
    	
    }

}
