/*
 * Supplies the current item to an ImageResultCallback. It is skipped while paused; otherwise it
 * sets mode 1, reports the item's URI, object and index, runs refreshAfterChange, and returns the
 * pager to currentIndex when the list is non-empty.
 */
package com.renvozo.kankan;

final class LoadCurrentPageCallback implements ImageRequester {
    final ViewImageActivity activity;
	
	LoadCurrentPageCallback(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void request(ImageResultCallback imageresultcallback) {
        if(activity.paused)
        {
            return;
        } else
        {
            activity.setMode(1);
            MediaFile mediafile = activity.imageList.get(activity.currentIndex);
            imageresultcallback.onResult(mediafile.getUri(), mediafile, activity.currentIndex);
            ViewImageActivity.refreshAfterChange(activity);
            if(activity.imageList.size() > 0)
                activity.pager.setPosition(activity.currentIndex);
            return;
        }
    }
}
