/*
 * Runs on the UI thread and handles the status messages posted by QzoneShareTask, the timer task
 * and the dialog listeners. It turns each one into changes to the dialog, timer, toast and
 * activity. Most cases dismiss the progress dialog, cancel activity.timer and copy the typed text
 * into the static shareText. A success clears shareText and the album choice instead. After the
 * switch the base Handler method runs, except for 0x1007 when the dialog is already gone.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;

final class QzoneShareHandler extends Handler {
	final SharePicToQzoneActivity activity;

	private QzoneShareHandler(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneShareHandler(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			// Comes from QzoneCloseClickListener. It saves the text, then finishes with result
			// code 911 and the justShare extra.
			case 0x1002: {
				SharePicToQzoneActivity.saveShareText(activity);
				activity.uploadCancelled = false;
				Intent intent = new Intent();
				intent.putExtra("justShare", activity.justShare);
				activity.setResult(911, intent);
				activity.finish();
			}
				break;

			// Comes from QzoneProgressCancelListener. Only the dialog and the timer are dealt
			// with; the upload itself goes on.
			case 0x1006:
				if (activity.uploadDialog != null
						&& activity.uploadDialog.isShowing())
					activity.uploadDialog.dismiss();
				activity.timer.cancel();
				break;

			// The five-minute timeout from QzoneShareTimeoutTask. cancel(true) interrupts the
			// upload thread if it is still running.
			case 0x1007:
				SharePicToQzoneActivity.shareText = activity.shareInput.getText()
						.toString();
				activity.uploadTask.cancel(true);
				activity.uploadCancelled = false;
				// No null check is needed: the timer that posts this message is armed only inside
				// the dialog's constructor, so uploadDialog is set by the time it fires.
				if (activity.uploadDialog.isShowing()) {
					activity.uploadDialog.dismiss();
					SharePicToQzoneActivity.showTimeoutDialogFor(activity, activity);
					break;
				}
				// dialog already gone: skip the base handler
				return;

			// Posted by QzoneShareTask on success. It clears the saved text and album index, sets
			// uploadCancelled to true, then shows a toast and the success dialog.
			case 0x1009: {
				SharePicToQzoneActivity.shareText = "";
				SharePicToQzoneActivity.selectedAlbumIndex = -1;
				activity.uploadCancelled = true;
				final String s2 = SharePicToQzoneActivity.platformName;
				String s3 = "SUCCESS:m_SharePicProgressDialog="
						+ activity.uploadDialog + " isShowing="
						+ activity.uploadDialog.isShowing();
				DebugLog.trace();
				if (activity.uploadDialog.isShowing())
					activity.uploadDialog.dismiss();
				activity.timer.cancel();
				Bundle bundle = message.getData();
				String s = bundle.getString("message");
				Toast.makeText(activity.getApplicationContext(), "发送成功!",
						Toast.LENGTH_SHORT).show();
				activity.showUploadSuccessDialog(activity);
			}
				break;

			// message.obj holds the uploadPic result string, which is shown as a toast before the
			// failure dialog.
			case 0x1011: {
				SharePicToQzoneActivity.shareText = activity.shareInput
						.getText().toString();
				if (activity.uploadDialog != null
						&& activity.uploadDialog.isShowing())
					activity.uploadDialog.dismiss();
				activity.timer.cancel();
				activity.uploadCancelled = false;
				String s1 = (String) message.obj;
				Toast.makeText(activity.getApplicationContext(), s1,
						Toast.LENGTH_SHORT).show();
				String s5 = SharePicToQzoneActivity.platformName;
				String s6 = "send failed,errorInfo=" + s1;
				DebugLog.trace();
				activity.showUploadFailedDialog(activity);
				System.gc();
			}
				break;

			// arg1 carries the network type from NetworkUtils.getNetworkType, which is passed on
			// to the error dialog.
			case 0x1012:
				if (activity.uploadDialog != null
						&& activity.uploadDialog.isShowing())
					activity.uploadDialog.dismiss();
				activity.timer.cancel();
				activity.uploadCancelled = false;
				SharePicToQzoneActivity.shareText = activity.shareInput.getText()
						.toString();
				NetworkUtils.showNetworkErrorDialog(activity, message.arg1);
				break;

			// Posted when no file path is found. It finishes with result 911 as 0x1002 does, but
			// without calling saveShareText.
			case 0x1013: {
				final String errorInfo = "图片加载失败";
				if (activity.uploadDialog != null
						&& activity.uploadDialog.isShowing())
					activity.uploadDialog.dismiss();
				activity.timer.cancel();
				SharePicToQzoneActivity.shareText = activity.shareInput
						.getText().toString();
				activity.toastHelper.showMessage(errorInfo, Toast.LENGTH_SHORT);
				Intent intent1 = new Intent();
				intent1.putExtra("justShare", activity.justShare);
				activity.setResult(911, intent1);
				activity.finish();
			}
				break;

			// arg1 holds the length limit shown in the toast.
			case 0x1014:
				activity.toastHelper.showMessage("分享字数超过" + message.arg1 + "个",
						Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
			// Reached by every case except 0x1007 when the dialog was no longer showing.
			super.handleMessage(message);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
