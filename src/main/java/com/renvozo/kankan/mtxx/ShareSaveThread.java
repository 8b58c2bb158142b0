/*
 * Background thread that saves the current source bitmap for a local share and reports the outcome
 * to the handler of SaveAndShareActivity, clearing its busy flag.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.os.Message;

import com.mt.mtxx.image.BitmapUtils;

/**
 * 用于分享到本地，保存图片
 */
final class ShareSaveThread extends Thread {
	final SaveAndShareActivity activity;
	ProgressDialog progressDialog;
	Message message;

	ShareSaveThread(SaveAndShareActivity view) {
		activity = view;
		progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "数据处理中...", true);
	}

	@Override
	public void run() {
		// Only operation types 1 and 2 save the bitmap; for any other type the constructor's
		// dialog is simply dismissed.
		if (SaveAndShareActivity.picOperateType == 2
				|| SaveAndShareActivity.picOperateType == 1) {

			// A missing or recycled bitmap is reported as what=272 and the activity is finished
			// instead of saving.
			if (ShareState.sourceBitmap == null || ShareState.sourceBitmap.isRecycled()) {
				Message msg = new Message();
				msg.what = 272;
				activity.handler.sendMessage(msg);
				SaveAndShareActivity.busy = false;
				activity.finish();
				return;
			}

			// shareImagePath resolves to the same share.jpg as shareJpgPath; success is then
			// posted as what=263.
			BitmapUtils.saveBitmap(ShareState.shareImagePath, ShareState.sourceBitmap, 3);
			ShareState.previewBitmap = ShareState.sourceBitmap;
			message = new Message();
			message.what = 263;
			activity.handler.sendMessage(message);
			SaveAndShareActivity.busy = false;
			progressDialog.dismiss();
		} else {
			DebugLog.markSegment();
			SaveAndShareActivity.busy = false;
			progressDialog.dismiss();
		}
	}

}
