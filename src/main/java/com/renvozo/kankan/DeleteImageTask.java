/*
 * When run, this calls the static DeleteImageActivity.access$000 with its activity.
 */
package com.renvozo.kankan;

final class DeleteImageTask implements Runnable {
    final DeleteImageActivity activity;

    DeleteImageTask(DeleteImageActivity deleteimageactivity) {
        activity = deleteimageactivity;
    }

    @Override
    public final void run() {
        DeleteImageActivity.access$000(activity);
    }
}
