/*
 * Click handler that flips the selected piece vertically through the touch listener. It skips the
 * click while isBusy is set and clears the flag afterward on the same thread.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

final class OperateClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private OperateClickListener(TemplateActivity activity) {
        t = activity;
    }

    OperateClickListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        if (!t.isBusy) {
            t.isBusy = true;
            t.touchListener.flipVertical();
            t.isBusy = false;
        }
    }
}
