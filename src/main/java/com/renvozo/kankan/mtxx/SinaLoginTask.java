/*
 * Starts the Sina web login from a background task while a progress dialog is shown.
 * doInBackground checks the network and either sends message 262 with the network type as arg1, or
 * starts SinaWebViewActivity with justLogin set. The dialog is shown in onPreExecute and dismissed
 * in onPostExecute, and an exception only logs and toasts. The second constructor argument serves
 * only the network check.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;

final class SinaLoginTask extends AsyncTask {
	private ProgressDialog dialog;
	final SysEditActivity activity;
	private final SysEditActivity context;

	public SinaLoginTask(SysEditActivity sysEditActivity,
			SysEditActivity sysEditActivity2) {
		super();

		activity = sysEditActivity;
		context = sysEditActivity2;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		System.out.println("doInBackground run");

		try {
			int networkType = NetworkUtils.getNetworkType(context);
			if (networkType != 1) {
				// no usable connection: let the activity report the network state
				SysEditActivity.pendingMessage = new Message();
				SysEditActivity.pendingMessage.what = 262;
				SysEditActivity.pendingMessage.arg1 = networkType;
				activity.handler.sendMessage(SysEditActivity.pendingMessage);
			} else {
				Intent intent = new Intent(activity, SinaWebViewActivity.class);
				intent.putExtra("justLogin", true);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			activity.toaster.showMessage("出现异常错误", Toast.LENGTH_SHORT);
		}
		// The task always returns null, so onPostExecute does nothing with the result.
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected final void onPreExecute() {
		System.out.println("onPreExecute run");
		// A fresh task has no dialog yet, so this always shows one, which is later closed in
		// onPostExecute.
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(activity, "页面加载中", "请稍等...",
					true);
		}
		super.onPreExecute();
	}
}
