/*
 * Sends the About screen's feedback contact ways and contents on a background thread. It marks the
 * activity as submitting first, then posts two messages to the activity's handler, code 265 before
 * code 278.
 */
package com.renvozo.kankan;

import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.FeedbackSender;

final class FeedbackThread extends Thread {

    /**
     * Outer field.
     */
    final AboutActivity activity;

    FeedbackThread(AboutActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            activity.submitting = true;
            FeedbackSender.sendFeedback(activity.adviseContactWays, activity.adviseContents);
            DebugLog.markBegin();
            // Each message is stored in the shared static AboutActivity.message before it is sent,
            // so that field ends up holding the second one.
            AboutActivity.message = new Message();
            AboutActivity.message.what = 265;
            activity.handler.sendMessage(AboutActivity.message);
            AboutActivity.message = new Message();
            AboutActivity.message.what = 278;
            activity.handler.sendMessage(AboutActivity.message);
        } catch (Exception e) {
            // On any exception, submitting is reset to false and this thread's interrupt flag is
            // set; if sendFeedback throws, neither message is posted.
            activity.submitting = false;
            currentThread().interrupt();
        }
    }
}
