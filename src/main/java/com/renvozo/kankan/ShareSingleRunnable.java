/*
 * Shares the first item of the selection by opening SaveAndShareActivity in share-only mode with
 * its file path, showing a progress dialog from construction until run finishes. The dialog is
 * dismissed and operationRunning cleared in finally.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

final class ShareSingleRunnable implements Runnable {
    final ImageGalleryActivity galleryActivity;
    ProgressDialog progressDialog;

    ShareSingleRunnable(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
        this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

    public final void run() {
        try {
            BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
            // An empty selection makes next() throw NoSuchElementException, which the catch logs;
            // no activity starts.
            MediaFile item = this.galleryActivity.selectedItems.iterator().next();
            DebugLog.traceEnd();
            // The old bitmap was recycled first, so a null result here means no activity is
            // started.
            ShareState.sourceBitmap = item.getScaledBitmap(1048576);
            // Unlike the multi-item share, the lists stay empty here and no MIME type is set on
            // the intent.
            if (!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty()) {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            if (ShareState.sourceBitmap != null) {
                Intent intent = new Intent(this.galleryActivity, SaveAndShareActivity.class);
                ShareState.pendingList.add(this.galleryActivity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("justShare", true);
                bundle.putInt("PicOperateType", 2);
                bundle.putString("filepath", item.path);
                intent.putExtras(bundle);
                this.galleryActivity.startActivityForResult(intent, 121);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.galleryActivity.operationRunning = false;
        }
    }
}
