/*
 * Moves the puzzle to the next layout for the current number of selected pictures, on a worker
 * thread, wrapping from the last layout back to the first. It reads the layout names from the
 * activity's formatList, stores the new static styleId under mStyleId, loads the chosen layout
 * into the view and sends what 1 to the activity's handler. The progress dialog opened in the
 * constructor is dismissed in finally without a check.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

/**
 * 拼图版式 - 下一版式
 */
final class StyleNextTask implements Runnable {
    final StyleNextClickListener parent;

    /**
     * 正在加载进度条
     */
    ProgressDialog progressDialog;

    /**
     * 初始化变量
     * 
     * @param parent : the parent
     */
    StyleNextTask(StyleNextClickListener parent) {
        this.parent = parent;
        this.progressDialog = ProgressDialog.show(this.parent.activity, "请稍等片刻...",
                "版式切换中", true);
    }

    @Override
    public void run() {
        try {
            int size = PuzzleState.picPaths.size();
            // This uses the same formatList index, selection count minus 2, as the previous-style
            // task. It throws when fewer than 2 items are selected.
            int styleSize = ((String[]) this.parent.activity.formatList
                    .get(size - 2)).length - 1;
            String sizeLog = "size =" + size + "styleSize=" + styleSize;
            DebugLog.trace();
            if (size >= 2) {
                // styleSize is the last valid index. Example: 4 layouts give a styleSize of 3, so
                // a styleId of 2 becomes 3 and a styleId of 3 wraps to 0.
                if (FreedomActivity.styleId < styleSize) {
                    this.parent.activity.styleId++;
                    ExceptionPrefs.saveInt("mStyleId", FreedomActivity.styleId);// 保存项目状态
                    this.parent.activity.pathName = ((String[]) this.parent.activity.formatList
                            .get(size - 2))[this.parent.activity.styleId];
                } else if (FreedomActivity.styleId >= styleSize) {
                    FreedomActivity.styleId = 0;
                    ExceptionPrefs.saveInt("mStyleId", FreedomActivity.styleId);// 保存项目状态
                    this.parent.activity.pathName = ((String[]) this.parent.activity.formatList
                            .get(size - 2))[this.parent.activity.styleId];
                }
                // loadImage runs on this worker thread, and only after it returns is the handler
                // sent what 1.
                this.parent.activity.freedomView
                        .loadImage(this.parent.activity.pathName);
                Message message = new Message();
                message.what = 1;
                this.parent.activity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            this.progressDialog.dismiss();
        }
    }
}
