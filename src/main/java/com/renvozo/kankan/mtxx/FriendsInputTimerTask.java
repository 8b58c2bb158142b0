/*
 * Timer task that looks up the input method service through searchEdit's context and toggles the
 * soft keyboard.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class FriendsInputTimerTask extends TimerTask {
    final SinaFriendsActivity activity;

    FriendsInputTimerTask(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask
     * #run()
     */
    @Override
    public final void run() {
        activity.inputMethodManager = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_IMPLICIT_ONLY as the hide flag, a keyboard that the user opened explicitly is
        // not hidden by this toggle.
        activity.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
