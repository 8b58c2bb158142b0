/*
 * Background thread that renders the template's frame to a bitmap and stores it in
 * ShareState.sourceBitmap, after clearing the share lists. It then opens SaveAndShareActivity with
 * PicOperateType 2 and request code 121. The activity is added to pendingList and skipCode set to
 * 5 only when the export produced a bitmap. The dialog is shown at construction, so the thread
 * must be created on the UI thread. finally dismisses the dialog and clears isBusy.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;

final class SaveShareThread extends Thread {
    final ShareClickListener owner;
    ProgressDialog progressDialog;

    SaveShareThread(ShareClickListener listener) {
        owner = listener;
        progressDialog = ProgressDialog.show(owner.t, "请稍等片刻...", "正在处理中", true);
    }

    @Override
    public final void run() {
        try {
            PuzzleFrame template = this.owner.t.template;
            AssetManager assetManager = this.owner.t.getAssets();
            ShareState.sourceBitmap = template.frame.exportImage(assetManager);
            // The old share lists are cleared so the new image is shared alone.
            if (!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty()) {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            // A null export leaves the share lists empty and launches nothing, so the user only
            // sees the dialog close.
            if (ShareState.sourceBitmap != null) {
                Intent intent = new Intent();
                intent.setClass(this.owner.t, SaveAndShareActivity.class);
                ShareState.pendingList.add(this.owner.t);
                Bundle bundle = new Bundle();
                bundle.putInt("PicOperateType", 2);
                intent.putExtras(bundle);
                this.owner.t.startActivityForResult(intent, 121);
                TemplateActivity.skipCode = 5;
            }
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            owner.t.isBusy = false;
        }
    }
}
