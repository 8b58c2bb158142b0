/*
 * Runs the given task while a progress dialog is shown. As an activity listener, it shows the
 * dialog on start and hides it on stop. Its finally block posts DismissRunnable to the handler
 * even if the task throws. onReset dismisses at once and cancels any pending post.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.os.Handler;

final class ProgressTask extends NoOpImageListener implements Runnable {
    private final Handler handler;
    private final Runnable task;
    private final Runnable dismissTask = new DismissRunnable(this);
    final MonitoredActivity activity;
    final ProgressDialog progressDialog;


    public ProgressTask(MonitoredActivity activity, Runnable task, ProgressDialog progressDialog, Handler handler) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.task = task;
        this.activity.addListener(this);
        this.handler = handler;
    }

    @Override
    public final void onStart() {
        this.progressDialog.show();
    }

    @Override
    public final void onStop() {
        this.progressDialog.hide();
    }

    @Override
    public final void onReset() {
        this.dismissTask.run();
        this.handler.removeCallbacks(this.dismissTask);
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        } finally {
            this.handler.post(this.dismissTask);
        }
    }
}
