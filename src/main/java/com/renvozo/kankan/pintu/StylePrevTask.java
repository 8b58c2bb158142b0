/*
 * Moves the puzzle to the previous layout for the current number of selected pictures, on a worker
 * thread, wrapping from the first layout to the last. It reads the layout names from the
 * activity's formatList, stores the new static styleId under mStyleId, loads the chosen layout
 * into the view and then sends what 1 to the activity's handler. The progress dialog opened in the
 * constructor is dismissed in finally, but only if it still exists and is showing.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

/**
 * 拼图版式 - 上一版式
 */
final class StylePrevTask implements Runnable {
    final StylePrevClickListener parent;

    /**
     * 正在加载进度条
     */
    ProgressDialog progressDialog;

    /**
     * 初始化变量
     * 
     * @param parent : the parent
     */
    StylePrevTask(StylePrevClickListener parent) {
        this.parent = parent;
        this.progressDialog = ProgressDialog.show(this.parent.activity, "请稍等片刻...",
                "版式切换中", true);
    }

    @Override
    public void run() {
        try {
            int size = PuzzleState.picPaths.size();
            // formatList is indexed by the selection count minus 2. This is evaluated before the size
            // check, so fewer than 2 selections throws and the catch block logs it.
            int styleSize = ((String[]) this.parent.activity.formatList
                    .get(size - 2)).length - 1;
            String sizeLog = "size =" + size + "styleSize=" + styleSize;
            DebugLog.trace();
            if (size >= 2) {
                // Example: 4 layouts give a styleSize of 3, so a styleId of 2 becomes 1 and a
                // styleId of 0 wraps to 3, the last layout.
                if (FreedomActivity.styleId > 0) {
                    this.parent.activity.styleId--;
                    ExceptionPrefs.saveInt("mStyleId", FreedomActivity.styleId);// 保存项目状态
                    this.parent.activity.pathName = ((String[]) this.parent.activity.formatList
                            .get(size - 2))[this.parent.activity.styleId];
                } else if (FreedomActivity.styleId <= 0) {
                    this.parent.activity.styleId = styleSize;
                    ExceptionPrefs.saveInt("mStyleId", FreedomActivity.styleId);// 保存项目状态
                    this.parent.activity.pathName = ((String[]) this.parent.activity.formatList
                            .get(size - 2))[this.parent.activity.styleId];
                }
                // loadImage runs on this worker thread before the handler is sent what 1.
                this.parent.activity.freedomView
                        .loadImage(this.parent.activity.pathName);
                Message message = new Message();
                message.what = 1;
                this.parent.activity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (this.progressDialog != null
                    && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }
}
