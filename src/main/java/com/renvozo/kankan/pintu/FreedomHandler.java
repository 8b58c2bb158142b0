/*
 * Main-thread handler for FreedomActivity. On message 1 it reselects the back-view entry in the
 * style list, turns off gestures on the freedom view, redraws it and clears the shared cancelled
 * flag; other messages only reach the base handler.
 */
package com.renvozo.kankan.pintu;

import android.os.Handler;
import android.os.Message;

final class FreedomHandler extends Handler {
    final FreedomActivity freedomActivity;

    FreedomHandler(FreedomActivity activity) {
        freedomActivity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            freedomActivity.styleAdapter.setSelectedIndex(FreedomActivity.backViewId);
            freedomActivity.styleAdapter.notifyDataSetInvalidated();
            freedomActivity.freedomView.gestureListener.setInteractive(false);
            freedomActivity.freedomView.invalidate();
            PuzzleState.cancelled = false;
            break;
        }
        super.handleMessage(msg);
    }
}
