/*
 * Removes the owning ProgressTask from its activity's listeners, then dismisses its progress
 * dialog if the dialog still has a window.
 */
package com.renvozo.kankan;

final class DismissRunnable implements Runnable {
    final ProgressTask owner;


    DismissRunnable(ProgressTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.removeListener(this.owner);
        if (this.owner.progressDialog.getWindow() != null)
            this.owner.progressDialog.dismiss();
    }
}
