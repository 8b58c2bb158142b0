/*
 * Loads the puzzle images on a worker thread. It marks the engine as loading, runs prepare, and
 * sends what 1 to the view's handler. It then polls every 100 ms until the loading flag is
 * cleared, and dismisses the progress dialog in finally, even when loading fails.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * 拼图操作 - 加载图片
 */
final class ImageLoadTask implements Runnable {

    final ViewFreedom freedom;

    /**
     * 正在加载进度条
     */
    ProgressDialog progressDialog;

    /**
     * 构造方法
     * 
     * @param freedom : the freedom
     */
    ImageLoadTask(ViewFreedom freedom) {
        this.freedom = freedom;
        // The dialog's context is taken from the view's static contextRef when the task is built.
        progressDialog = ProgressDialog.show((Context) ViewFreedom.contextRef.get(), "请稍等片刻...",
                "正在加载图片", true);
    }

    @Override
    public void run() {
        try {
            this.freedom.puzzleEngine.loading = true;
            this.freedom.puzzleEngine.prepare();
            Message message = new Message();
            message.what = 1;
            this.freedom.handler.sendMessage(message);
            // 等待加载结束
            while (this.freedom.puzzleEngine.loading) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            progressDialog.dismiss();
        }
    }
}
