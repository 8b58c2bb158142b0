/*
 * Closes the hide screen by finishing HideActivity when the view this listener is attached to is
 * clicked.
 */
package com.renvozo.kankan;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    /**
     * Outer field.
     */
    final HideActivity activity;

    FinishClickListener(HideActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
