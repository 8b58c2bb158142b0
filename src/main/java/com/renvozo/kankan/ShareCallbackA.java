/*
 * Answers the share dialog's first choice with the current item. It is skipped while the activity
 * is paused; otherwise it sets mode 1, reports the item's URI, object and index, runs
 * refreshAfterChange, and returns the pager to currentIndex when the list is non-empty.
 */
package com.renvozo.kankan;

final class ShareCallbackA implements ImageRequester {
    final ShareDialogClickListener owner;
	
	ShareCallbackA(ShareDialogClickListener sharedialogclicklistener) {
        owner = sharedialogclicklistener;
    }
	
	public final void request(ImageResultCallback imageresultcallback) {
        if(owner.activity.paused)
        {
            return;
        } else
        {
            owner.activity.setMode(1);
            MediaFile mediafile = owner.activity.imageList.get(owner.activity.currentIndex);
            imageresultcallback.onResult(mediafile.getUri(), mediafile, owner.activity.currentIndex);
            ViewImageActivity.refreshAfterChange(owner.activity);
            if(owner.activity.imageList.size() > 0)
                owner.activity.pager.setPosition(owner.activity.currentIndex);
            return;
        }
    }
}
