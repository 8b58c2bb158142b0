/*
 * Hands EffectActivity's current work bitmap to SaveAndShareActivity through the static fields of
 * ShareState, after recycling the previous source bitmap and clearing the old share targets. A
 * progress dialog shown at construction covers the work. The finally block dismisses it and resets
 * the activity's saveInProgress flag whatever happens.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

final class SaveAndShareRunnable implements Runnable {
    final EffectActivity activity;
    ProgressDialog progressDialog;

    SaveAndShareRunnable(EffectActivity activity) {
        this.activity = activity;
        // The dialog appears as soon as this runnable is created, before run is called.
        progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

    @Override
    public final void run() {
        try {
            BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
            DebugLog.traceEnd();
            // A reference assignment, so ShareState.sourceBitmap and activity.workBitmap are the
            // same object, and the next run recycles it.
            ShareState.sourceBitmap = activity.workBitmap;
            if (!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty()) {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            if (ShareState.sourceBitmap != null) {
                Intent intent = new Intent(activity, SaveAndShareActivity.class);
                // Only when a bitmap exists: the activity is added to ShareState.pendingList and
                // SaveAndShareActivity is started with request code 121.
                ShareState.pendingList.add(activity);
                Bundle bundle = new Bundle();
                bundle.putInt("PicOperateType", 1);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 121);
            }

        } catch (Exception exception) {
            DebugLog.logException(exception);
        } finally {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            activity.saveInProgress = false;
        }
    }


}
