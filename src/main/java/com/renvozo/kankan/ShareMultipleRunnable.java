/*
 * Prepares every selected item for sharing and opens SaveAndShareActivity in share-only mode while
 * the progress dialog made by the constructor stays up. It refills the Uri and path lists in
 * ShareState, keeping only the last item's scaled bitmap, and in finally dismisses the dialog and
 * clears operationRunning.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;


final class ShareMultipleRunnable implements Runnable {
    final ImageGalleryActivity galleryActivity;
    ProgressDialog progressDialog;

    ShareMultipleRunnable(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
        this.progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

    public final void run() {
        try {
            // Clearing empty lists changes nothing, so after this both lists are empty either way.
            if (!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty()) {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            String mimeType = ImageGalleryActivity.getMimeType(this.galleryActivity);
            for (MediaFile item : this.galleryActivity.selectedItems) {
                // Each pass recycles the previous bitmap before loading the next, so only one
                // scaled bitmap is held at a time.
                BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
                ShareState.sourceBitmap = item.getScaledBitmap(1048576);
                ShareState.shareUris.add(item.getUri());
                ShareState.sharePaths.add(item.path);
            }
            // An empty selection leaves the lists empty and starts nothing.
            if (!ShareState.shareUris.isEmpty()) {
                Intent intent = new Intent(this.galleryActivity, SaveAndShareActivity.class);
                ShareState.pendingList.add(this.galleryActivity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("justShare", true);
                bundle.putInt("PicOperateType", 2);
                intent.setType(mimeType);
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
