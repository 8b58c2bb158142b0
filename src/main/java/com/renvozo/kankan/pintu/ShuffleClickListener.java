/*
 * Click handler that flips the selected piece horizontally through the touch listener. It is
 * skipped while isBusy is set and clears the flag on return.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

final class ShuffleClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private ShuffleClickListener(TemplateActivity activity) {
        t = activity;
    }

    ShuffleClickListener(TemplateActivity templateactivity, byte byte0) {
        this(templateactivity);
    }

    public final void onClick(View view) {
        if (!t.isBusy) {
            t.isBusy = true;
            t.touchListener.flipHorizontal();
            t.isBusy = false;
        }
    }
}
