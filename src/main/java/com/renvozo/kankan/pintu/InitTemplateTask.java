/*
 * Worker task that waits until the image area has a width, sizes the template to it, and then,
 * depending on TemplateActivity.skipCode, picks and applies a format, frame and texture.
 * Afterwards it posts message 258, so TemplateHandler builds the preview bitmap on the UI thread.
 * When skipCode is 0 it starts from the first configured frame and texture and the first format
 * for the current picture count. Each of these is overridden by a saved path when one is set, and
 * the chosen paths are then stored in preferences. The dialog is dismissed and isBusy cleared in
 * finally on every exit.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

final class InitTemplateTask implements Runnable {
    final TemplateActivity t;
    ProgressDialog progressDialog;

    InitTemplateTask(TemplateActivity activity) {
        t = activity;
        progressDialog = ProgressDialog.show(t, "请稍等片刻...", "正在加载图片", true);
    }

    @Override
    public final void run() {
        try {
            DebugLog.trace();
            // wait until the layout has been measured
            for (; t.imageArea.getWidth() <= 0; Thread.sleep(100L))
                ;
            t.template.setSize(t.imageArea.getWidth(), t.imageArea.getHeight());
            DebugLog.markBegin();
            // Both branches set skipCode to 4; any other value skips template selection, so the
            // task only resizes and posts 258.
            if (TemplateActivity.skipCode == 0) {
                TemplateActivity.skipCode = 4;
                t.touchListener.mIndex = -1;

                int picAmount = PuzzleState.picPaths.size();
                String str = (new StringBuilder()).append("InitTemplateThread picAmount is ").append(picAmount).toString();
                DebugLog.trace();

                String firstFramePath = ((String[]) t.frameConfigs.get(0))[0];
                String firstTexturePath = ((String[]) t.frameConfigs.get(1))[0];
                // formatPaths is indexed by picture count, so with 3 pictures entry 3 is used, and
                // its first path is the default format.
                String firstFormatPath = ((String[]) t.formatPaths.get(picAmount))[0];
                if (TemplateActivity.framePath != null && !TemplateActivity.framePath.equalsIgnoreCase(""))
                    firstFramePath = TemplateActivity.framePath;
                if (TemplateActivity.texturePath != null && !TemplateActivity.texturePath.equalsIgnoreCase(""))
                    firstTexturePath = TemplateActivity.texturePath;

                str = (new StringBuilder()).append("mChoesedPicAccount = ").append(TemplateActivity.picAccount).append("  picAmount = ")
                        .append(picAmount).toString();
                DebugLog.trace();
                // A saved format replaces the default only when it was chosen for the same picture
                // count. With picAccount 3 and 3 pictures it is kept; with picAccount 2 and 3
                // pictures the first format for 3 is used.
                if (TemplateActivity.formatPath != null && !TemplateActivity.formatPath.equalsIgnoreCase("")) {
                    if (TemplateActivity.picAccount > 0) {
                        if (TemplateActivity.picAccount == picAmount)
                            firstFormatPath = TemplateActivity.formatPath;
                    }
                }

                // The static paths are written back so later tasks such as ApplyTemplateTask read
                // the same selection.
                TemplateActivity.formatPath = firstFormatPath;
                TemplateActivity.framePath = firstFramePath;
                TemplateActivity.texturePath = firstTexturePath;
                ExceptionPrefs.saveString("mChoesedFramePath", TemplateActivity.framePath);
                ExceptionPrefs.saveString("mChoesedTexturePath", TemplateActivity.texturePath);
                ExceptionPrefs.saveString("mChoesedFormatPath", TemplateActivity.formatPath);
                t.applyTemplate(firstFormatPath, firstFramePath, firstTexturePath);
            } else if (TemplateActivity.skipCode == 7) {
                TemplateActivity.skipCode = 4;
                t.touchListener.mIndex = -1;
                t.applyTemplate(TemplateActivity.formatPath, TemplateActivity.framePath, TemplateActivity.texturePath);
            }
            DebugLog.markBegin();
            Message message = new Message();
            message.what = 258;
            t.handler.sendMessage(message);
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            progressDialog.dismiss();
            String strx = (new StringBuilder()).append("isProcessing is ").append(t.isBusy).toString();
            DebugLog.trace();
            t.isBusy = false;
        }
    }
}
