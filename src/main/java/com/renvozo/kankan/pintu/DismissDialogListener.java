/*
 * Dialog button handler that closes the activity's managed dialog with id 0, whichever button was
 * pressed.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final TemplateActivity activity;

    DismissDialogListener(TemplateActivity templateactivity) {
        activity = templateactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(0);
    }
}
