/*
 * Background thread that prepares a Renren share for SaveAndShareActivity and hands off to
 * SharePicToRenrenActivity with request code 911. The constructor shows a progress dialog, so it
 * must be created on the UI thread. run checks the network, saves the source bitmap to
 * ShareState.shareJpgPath for operation types 1 and 2, and uses a stored Renren session key to
 * fetch albums before opening the share screen. Outcomes the activity must react to are posted to
 * its handler as messages with what 262, 264 or 272.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.renvozo.kankan.tools.VerifyMothod;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.share.album.RenrenAccount;
import com.mt.share.album.RenrenApi;

final class RenrenShareThread extends Thread {
	final SaveAndShareActivity activity;
	ProgressDialog progressDialog;
	Message message;

	RenrenShareThread(SaveAndShareActivity view) {
		activity = view;
		progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "数据处理中...", true);
	}

	@Override
	public void run() {
		SaveAndShareActivity.busy = true;
		int networkType = NetworkUtils.getNetworkType(activity);
		// Only network type 1 proceeds; any other value is posted as what=262 with the type in
		// arg1.
		if (networkType != 1) {
			message = new Message();
			message.what = 262;
			message.arg1 = networkType;
			activity.handler.sendMessage(message);
			SaveAndShareActivity.busy = false;
			progressDialog.dismiss();
		} else {
			Intent intent = new Intent(activity, SharePicToRenrenActivity.class);

			Bundle bd = new Bundle();
			bd.putBoolean("justShare", activity.justShare);
			// A stored filepath preference takes precedence over the activity's current filePath.
			bd.putString("filepath", activity.prefs.getString("filepath", activity.filePath));// filepath
			intent.putExtras(bd);

			if (SaveAndShareActivity.picOperateType == 2
					|| SaveAndShareActivity.picOperateType == 1) {

				if (ShareState.sourceBitmap == null || ShareState.sourceBitmap.isRecycled()) {
					Message msg = new Message();
					msg.what = 272;
					activity.handler.sendMessage(msg);
					SaveAndShareActivity.busy = false;
					activity.finish();
					return;
				}

				// Saved before authentication so the share screen finds the file; the same bitmap
				// becomes the preview.
				BitmapUtils.saveBitmap(ShareState.shareJpgPath, ShareState.sourceBitmap, 3);
				ShareState.previewBitmap = ShareState.sourceBitmap;

				new AccountPrefs(activity);// 读取之前的人人授权数据
				String accessToken = AccountPrefs.getSessionKey("renren");
				// With no saved session key the user is sent straight to the share screen to
				// authorise.
				if (accessToken == null || accessToken.equalsIgnoreCase("")) {// 没有保存sessionkey和token
					activity.startActivityForResult(intent, 911);
					progressDialog.dismiss();
				} else {

					// One-element array serving as an out parameter for the status code from
					// getAlbums.
					int result[] = new int[1];
					RenrenApi renrenApi = new RenrenApi();
					RenrenAccount account = new RenrenAccount();
					account.sessionKey = accessToken;
					String userId = AccountPrefs.getUserId("renren");
					account.userId = userId;
					SharePicToRenrenActivity.renrenAlbums = renrenApi.getAlbums(account, result,
							networkType);
					System.out.println("result[0] is" + result[0]);
					
					// -3 drops the stored Renren account and restarts authorisation, finishing
					// this activity.
					if (-3 == result[0]) {// 清除授权数据后重新验证登录
						AccountPrefs.clearAccount("renren");
						
						activity.startActivityForResult(intent, 911);
						activity.finish();
						
						// 切换动画
						if (activity.sdkVersion >= Build.VERSION_CODES.ECLAIR) {// android 2.0以上
							VerifyMothod.doInAnimation(activity);
						}
						progressDialog.dismiss();
					} else if (1 <= result[0]) {// 调用成功
						if (result[0] == 1) {// 获取相册列表成功
							int length = SharePicToRenrenActivity.renrenAlbums.length;
							System.out.println("length is" + length);
							String albumsAtts[] = new String[length];
							for (int j = 0; j < length; j++) {
								albumsAtts[j] = SharePicToRenrenActivity.renrenAlbums[j].name;
								String st = "st[" + j + "]" + albumsAtts[j];
								DebugLog.trace();
							}
							intent.putExtra("renrenalbums", albumsAtts);// 传递相册名称列表
						}
						activity.startActivityForResult(intent, 911);
						progressDialog.dismiss();
					} else {

						// Remaining codes below 1, other than -3, are posted as what=264 with the
						// code in arg1.
						message = new Message();
						message.what = 264;
						message.arg1 = result[0];
						activity.handler.sendMessage(message);
						progressDialog.dismiss();
					}
				}
			} else {
				DebugLog.markSegment();
				SaveAndShareActivity.busy = false;
			}
		}
	}

}
