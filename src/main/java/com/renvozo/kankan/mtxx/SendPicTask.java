/*
 * Background thread that uploads the chosen picture and text to Sina Weibo for
 * SharePicToSinaActivity and reports outcomes as Messages to the activity's messageHandler. It
 * checks the network, picks the file path, prepares the text and stored credentials, may attach
 * the last known location, and then calls WeiboShare.uploadStatus. After a success it may query
 * follow status, and it records in shared preferences that the question was asked. cancel() only
 * suppresses the result message; the upload itself still runs.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.weibo.WeiboShare;

import java.io.File;
import java.net.URLEncoder;

final class SendPicTask extends Thread {
	final SharePicToSinaActivity activity;
	private SendPicTask(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	SendPicTask(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	/**
	 * Read only after uploadStatus returns, so cancelling drops the outcome message but cannot
	 * stop the request.
	 */
	private boolean cancelled = false;

	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		String sendString = "";
		String result = "";
		try {
			int networkState = NetworkUtils.getNetworkType(activity);
			// Any network type other than 1 ends the task and posts code 4114 with the type in
			// arg1.
			if (networkState != 1) {
				// Show information
				activity.progressDialog.dismiss();
				Message networkMsg = new Message();
				networkMsg.what = 4114;
				networkMsg.arg1 = networkState;
				activity.messageHandler.sendMessage(networkMsg);
				return;
			}
			// An explicit filePath on the activity takes precedence over the shared
			// ShareState.shareJpgPath.
			if (activity.filePath != null) {
				sendString = activity.filePath;
			} else {
				sendString = ShareState.shareJpgPath;
			}
			String strMessage = "MyData.bmpSrc=" + ShareState.cropIndex
					+ " MyData.bmpSrc = " + sendString;
			DebugLog.trace();
			// A missing file posts 4115, finishes the activity and returns.
			if (sendString == null || !new File(sendString).exists()) {
				Message picMsg = new Message();
				picMsg.what = 4115;
				activity.messageHandler.sendMessage(picMsg);
				activity.finish();
				return;
			}
			// Text that is blank after trimming is replaced with a default hashtag, so a post
			// always carries text.
			String text = activity.contentEdit.getText().toString().trim();
			if (text == null || text.equalsIgnoreCase("")) {
				text = "#美图看看Android版#";
			}
			AccountPrefs accountPrefs = new AccountPrefs(activity);
			// The token and user id are read under WeiboShare.prefName and kept on the activity,
			// where the follow check below reuses them.
			activity.accessToken = AccountPrefs
					.getToken(WeiboShare.prefName);

			activity.userId = AccountPrefs
					.getUserId(WeiboShare.prefName);

			// The text is URL-encoded as UTF-8 before upload; for example, a space becomes "+".
			text = URLEncoder.encode(text.trim(), "UTF-8");
			WeiboShare shareClient = WeiboShare
					.getInstance(activity.getApplicationContext());

			if (activity.locationOn) {
				double location[] = activity.locationTools.getLocation();
				activity.locationTools.stop();// Close location service
				// A location whose first value is 0 is ignored and the last location is kept.
				if (location[0] != 0)
					SharePicToSinaActivity.lastLocation = location;
				strMessage = "SharePicToSinaActivity->send->loactionData="
						+ SharePicToSinaActivity.lastLocation[0] + ","
						+ SharePicToSinaActivity.lastLocation[1] + ","
						+ SharePicToSinaActivity.lastLocation[2];
				DebugLog.trace();
				// lastLocation is static and holds three values. When its first value is 1, values
				// 1 and 2 are sent as the two location strings; otherwise no location is sent.
				// Because a zero reading is skipped above, an earlier share's location can be
				// reused.
				if (SharePicToSinaActivity.lastLocation[0] == 1) {
					result = shareClient.uploadStatus(activity.accessToken, text,
							sendString, SharePicToSinaActivity.lastLocation[1] + "",
							SharePicToSinaActivity.lastLocation[2] + "");
				} else {
					result = shareClient.uploadStatus(activity.accessToken, text,
							sendString, null, null);
				}
			} else {
				result = shareClient.uploadStatus(activity.accessToken, text,
						sendString, null, null);
			}

			if (cancelled) {
				return;
			}

			// Success is detected only by an exact match between the returned string and the
			// client's successText.
			if (shareClient.successText.equals(result)) {
				Message newMsg = new Message();
				newMsg.what = 4105;
				SharedPreferences prefs = activity.getSharedPreferences(
						WeiboShare.prefName,
						Context.MODE_PRIVATE);
				// The per-user key "hasEnquired"+userId is set only when the user is found not to
				// follow. In that case the message becomes 4121, so the prompt goes out at most
				// once per user. A user who already follows is queried again on later shares.
				activity.followAsked = prefs.getBoolean("hasEnquired"
						+ activity.userId, false);
				if (!activity.followAsked) {
					activity.isFollowing = WeiboShare.getInstance(
							activity.getApplicationContext())
							.isFollowedBy(activity.accessToken,
									activity.userId);
					if (!activity.isFollowing) {
						newMsg.what = 4121;
						prefs.edit()
								.putBoolean("hasEnquired"
										+ activity.userId, true).commit();
					}
				}
				activity.messageHandler.sendMessage(newMsg);
			} else {
				// Any other result is posted as code 4113 with the raw result string in obj.
				Message newMsg = new Message();
				newMsg.what = 4113;
				newMsg.obj = result;
				activity.messageHandler.sendMessage(newMsg);
			}
		} catch (Exception e) {
			// Exceptions are only printed and no message is posted, so the handler hears nothing
			// from that run.
			e.printStackTrace();
		} finally {
			// Interrupts this task's own thread on every exit path, including the early returns.
			Thread.currentThread().interrupt();
		}
	}
}
