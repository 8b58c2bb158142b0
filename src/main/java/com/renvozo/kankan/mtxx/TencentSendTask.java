/*
 * AsyncTask that publishes the picture and text to Tencent Weibo for SharePicToTencentActivity and
 * reports results as Messages to the activity's handler. doInBackground checks the network, picks
 * the file path, builds a TencentUser from the stored Tencent credentials into the activity's
 * static shareClient, and calls TencentWeiboApi.publishPicture. A return code of 1 posts 4105, -1
 * or 0 posts 4113, and any other code posts 278. cancel() only suppresses the outcome after
 * publishing.
 */
package com.renvozo.kankan.mtxx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.net2.TencentUser;
import com.mt.share.net2.TencentWeiboApi;

final class TencentSendTask extends AsyncTask {
	final SharePicToTencentActivity activity;

	private TencentSendTask(SharePicToTencentActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	TencentSendTask(SharePicToTencentActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}


	/**
	 * Checked only once publishPicture has returned, so cancelling cannot stop the upload.
	 */
	private boolean cancelled = false;

	public final void cancel(){
		cancelled = true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String sendString = "";
		try {

			int networkState = NetworkUtils.getNetworkType(activity);
			// arg1 is written twice; the handler sees the network type from the later write.
			if (networkState != 1) {
				// Show information
				activity.uploadDialog.dismiss();
				Message networkMsg = new Message();
				networkMsg.arg1 = 1;
				networkMsg.what = 4114;
				networkMsg.arg1 = networkState;
				activity.handler.sendMessage(networkMsg);
				return null;
			}
			{
				String strMessage = "MyData.sSharePath" + ShareState.shareJpgPath;
				DebugLog.markBegin();

			}
			// An explicit filePath wins over the shared ShareState.shareJpgPath.
			if (activity.filePath != null) {
				sendString = activity.filePath;
			} else {
				sendString = ShareState.shareJpgPath;
			}

			if (sendString == null) {
				Message picMsg = new Message();
				picMsg.what = 4115;
				activity.handler.sendMessage(picMsg);
				activity.finish();
			}
			String text = activity.contentEdit.getText().toString();
			// Text that is blank after trimming gets a default hashtag. Non-blank text is sent as
			// typed, with no trimming or URL encoding.
			if (text == null || text.trim().equalsIgnoreCase("")) {
				text = "  #美图看看Android版#";
			}

			String logMessage = "";
			AccountPrefs accountPrefs = new AccountPrefs(activity);
			// shareClient is static on the activity and replaced on every run, so it holds the
			// credentials of the latest send.
			SharePicToTencentActivity.shareClient = new TencentUser();
			SharePicToTencentActivity.shareClient.accessToken = AccountPrefs
					.getToken("Tencent");
			SharePicToTencentActivity.shareClient.tokenSecret = AccountPrefs
					.getTokenSecret("Tencent");
			SharePicToTencentActivity.shareClient.userId = AccountPrefs
					.getUserId("Tencent");
			int returnCode = TencentWeiboApi.publishPicture(
					SharePicToTencentActivity.shareClient, text, sendString);
			logMessage = "uploadPic returnCode=" + returnCode;
			DebugLog.trace();

        	if(cancelled){
        		return null;
        	}
			if (returnCode == 1) {
				Message newMsg = new Message();
				newMsg.what = 4105;
				Bundle data = new Bundle();
				// When testAndSet returns false, the task checks whether the user follows
				// "demo_official" and, if not, puts a prompt in the bundle. An empty message
				// string means no prompt.
				boolean isSet = AccountPrefs.testAndSet("Tencent",
						SharePicToTencentActivity.shareClient.userId);
				data.putString("message", "");
				if (!isSet) {
					boolean isFollowing = TencentWeiboApi.checkFollowing(
							SharePicToTencentActivity.shareClient, "demo_official");
					logMessage = "isFollowing=" + isFollowing;
					DebugLog.trace();
					if (!isFollowing) {
						data
								.putString("message",
										"是否关注美图看看官方微博，及时获取最新软件资讯。");
					}
				}
				newMsg.setData(data);
				activity.handler.sendMessage(newMsg);

			} else if (returnCode == -1 || returnCode == 0) {

				DebugLog.markBegin();
				Message newMsg = new Message();
				newMsg.what = 4113;
				activity.handler.sendMessage(newMsg);
			} else {

				Message newMsg = new Message();
				newMsg.what = 278;
				// The raw return code travels in arg1 so the handler can tell these codes apart.
				newMsg.arg1 = returnCode;
				activity.handler.sendMessage(newMsg);
			}
		} catch (Exception e) {
			// Any exception is reported as 4113, the same code posted for return codes -1 and 0.
			e.printStackTrace();
			Message newMsg = new Message();
			newMsg.what = 4113;
			activity.handler.sendMessage(newMsg);
			return null;
		} finally {
			// Interrupts the AsyncTask worker thread on every exit path.
			Thread.currentThread().interrupt();
		}

		return null;
	}

}
