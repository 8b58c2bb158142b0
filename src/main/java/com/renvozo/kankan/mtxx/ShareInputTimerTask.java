/*
 * Timer task scheduled by ShareTencentHandler that toggles the soft keyboard for contentEdit,
 * reaching the activity through the handler.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShareInputTimerTask extends TimerTask {
    final ShareTencentHandler handler;

    ShareInputTimerTask(ShareTencentHandler handler) {
        this.handler = handler;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask
     * #run()
     */
    @Override
    public final void run() {
        handler.activity.inputMethodManager = (InputMethodManager) handler.activity.contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_IMPLICIT_ONLY as the hide flag, a keyboard that the user opened explicitly is
        // left open.
        handler.activity.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
