/*
 * Click handler that rotates the selected piece through the touch listener. It is ignored while
 * isBusy is set, and the flag is set and cleared around the call on the UI thread.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

final class RotateClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private RotateClickListener(TemplateActivity activity) {
        t = activity;
    }

    RotateClickListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        if (!t.isBusy) {
            t.isBusy = true;
            t.touchListener.rotate();
            t.isBusy = false;
        }
    }
}
