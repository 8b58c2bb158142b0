package com.renvozo.kankan;

import android.content.DialogInterface;

/**
 * A confirmation dialog click listener which runs an action when the positive
 * button is clicked.
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private final Runnable positiveAction;

    ConfirmDialogClickListener(Runnable positiveAction) {
        this.positiveAction = positiveAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 and -2 are the DialogInterface positive and negative button codes; other buttons do
        // nothing.
        switch (which) {
            case -1:
                // A null action makes the positive button do nothing.
                if (this.positiveAction != null) {
                    this.positiveAction.run();
                }
                break;
            case -2:
                // Only the negative button clears the pending flag.
                ViewImageActivity.confirmationPending = false;
                break;
            default:
                break;
        }
    }
}
