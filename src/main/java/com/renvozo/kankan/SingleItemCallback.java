/*
 * Passes one MediaFile, captured when the toolbar's edit button was clicked, to an
 * ImageResultCallback. It is skipped while paused; otherwise it sets mode 1 and reports that item
 * with the index current at request time. The pager is returned to currentIndex when the list is
 * non-empty.
 */
package com.renvozo.kankan;

final class SingleItemCallback implements ImageRequester {
    final ToolbarClickListener owner;
    private final MediaFile item;
	
	SingleItemCallback(ToolbarClickListener toolbarclicklistener, MediaFile mediafile) {
        owner = toolbarclicklistener;
        item = mediafile;
    }
	
	public final void request(ImageResultCallback imageresultcallback) {
        if(owner.activity.paused)
            return;
        owner.activity.setMode(1);
        imageresultcallback.onResult(item.getUri(), item, owner.activity.currentIndex);
        if(owner.activity.imageList.size() > 0)
            owner.activity.pager.setPosition(owner.activity.currentIndex);
    }
}
