/*
 * Dialog button handler for the share screen. When text is non-empty, it starts ShareSendThread;
 * in both cases it then sends message 4098, which makes ShareTencentHandler save the draft and
 * finish the activity with result 911.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class ShareConfirmListener implements DialogInterface.OnClickListener {

    final SharePicToTencentActivity activity;
    String text;

    public ShareConfirmListener(SharePicToTencentActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        try {
            if (!activity.isProcessing) {
                // Comparing "" with text is only a test for the empty string; a null text compares
                // unequal, so the thread still starts.
                if (!"".equalsIgnoreCase(text)) {
                    new ShareSendThread(this).start();
                }
                activity.isProcessing = true;
                Message m = new Message();
                m.what = 4098;
                activity.handler.sendMessage(m);
                activity.isProcessing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
