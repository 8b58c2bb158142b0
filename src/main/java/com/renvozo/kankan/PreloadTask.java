/*
 * An AsyncTask whose whole job is to queue two runnables on the activity's handler. slideshowTask
 * is queued from onPreExecute on the calling thread and delayedTask from the background thread, so
 * slideshowTask is queued first. An AsyncTask instance can execute only once, so a new task is
 * needed for each run.
 */
package com.renvozo.kankan;

import android.os.AsyncTask;

public final class PreloadTask extends AsyncTask
{
	final ViewImageActivity activity;

    public PreloadTask(ViewImageActivity activity) {
        super();
        this.activity = activity;
    }
	
	protected final Object doInBackground(Object aobj[])
    {
        activity.handler.post(activity.delayedTask);
        return null;
    }

    protected final void onPreExecute()
    {
        activity.handler.post(activity.slideshowTask);
        super.onPreExecute();
    }
}
