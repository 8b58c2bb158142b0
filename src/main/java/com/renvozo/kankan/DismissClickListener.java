/*
 * Dialog button handler for EffectActivity whose only action is to dismiss the dialog that was
 * clicked, whichever button fired.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final EffectActivity activity;

    DismissClickListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
