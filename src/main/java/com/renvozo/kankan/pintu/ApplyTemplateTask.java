/*
 * Runs on a worker thread to reload the current format, frame and texture from the app's assets
 * into the template. It then posts message 260, so TemplateHandler redraws the preview on the UI
 * thread and clears isBusy. The progress dialog is shown in the constructor, so the task must be
 * built on the UI thread. The dialog is dismissed in finally, whether loading succeeds or throws.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;

final class ApplyTemplateTask implements Runnable {
    final TemplateActivity t;
    ProgressDialog progressDialog;

    ApplyTemplateTask(TemplateActivity activity) {
        t = activity;
        progressDialog = ProgressDialog.show(t, "请稍等片刻...", "正在处理", true);
    }

    @Override
    public final void run() {
        try {
            t.isReady = true;
            t.touchListener.mIndex = -1;
            t.template.loadFrameAndCenter(TemplateActivity.formatPath, t.getAssets(), true, false);
            t.template.loadFrameFromAssets(TemplateActivity.framePath, t.getAssets(), TemplateActivity.isGeneratedFrame);
            t.template.loadFrameWithFlag(TemplateActivity.texturePath, TemplateActivity.isGeneratedFrame);
            t.template.reloadFrameAndCenter(false, t.getAssets());
            Message message = new Message();
            message.what = 260;
            t.handler.sendMessage(message);
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            progressDialog.dismiss();
        }
    }
}
