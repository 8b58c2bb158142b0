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
        // Buttons other than the positive and the negative one do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A null action makes the positive button do nothing.
                if (this.positiveAction != null) {
                    this.positiveAction.run();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Only the negative button clears the pending flag.
                ViewImageActivity.confirmationPending = false;
                break;
            default:
                break;
        }
    }
}
