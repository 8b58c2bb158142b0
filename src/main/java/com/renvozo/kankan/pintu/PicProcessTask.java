/*
 * Worker task that applies a frame (mode 0) or a format (mode 1) chosen by index. It then tells
 * TemplateHandler to drop the piece selection (261), refresh the format count (262, mode 1 only)
 * and redraw (260). The progress dialog is made in the constructor, so the task must be built on
 * the UI thread. If showing the dialog fails, ready stays false and run only clears isBusy.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;

final class PicProcessTask implements Runnable {
    final TemplateActivity t;
    private final int mode;
    private final int picIndex;
    private String title;
    private ProgressDialog progressDialog;
    private boolean ready;

    public PicProcessTask(TemplateActivity activity, int index, int operation) {
        t = activity;
        ready = true;
        picIndex = index;
        mode = operation;
        // Any other mode leaves title null.
        switch (mode) {
        case 0:
            title = activity.getString(R.string.choose_frame);
            break;

        case 1:
            title = activity.getString(R.string.choose_format);
            break;
        }
        try {
            progressDialog = ProgressDialog.show(activity, "请稍等片刻...", title, true);
        } catch (Exception e) {
            ready = false;
            DebugLog.logException(e);
        }
    }

    @Override
    public final void run() {
        try {
            if (!ready) {
                return;
            }

            Message message = new Message();
            switch (mode) {
            case 0:
                t.changeFrame(picIndex);
                // arg1 1 makes the 260 handler recycle the old preview bitmap before redrawing.
                // Mode 1 falls through to the default case and sends arg1 0.
                message.arg1 = 1;
                break;

            case 1:
                t.chooseStyle(picIndex);

            default:
                message.arg1 = 0;
                break;
            }
            // The selection is cleared here on the worker thread and again by message 261 on the
            // UI thread.
            t.touchListener.mIndex = -1;
            t.touchListener.mCurrentItem = null;

            if (mode == 1) {
                Message mode2Msg = new Message();
                mode2Msg.what = 262;
                t.handler.sendMessage(mode2Msg);
            }

            Message mode3Msg = new Message();
            mode3Msg.what = 261;
            t.handler.sendMessage(mode3Msg);

            message.what = 260;
            t.handler.sendMessage(message);

            PuzzleState.cancelled = false;
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            t.isBusy = false;
        }
    }
}
