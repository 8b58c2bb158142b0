/*
 * Hands the activity's current item to an ImageResultCallback for the toolbar's details action.
 * Nothing happens while the activity is paused; otherwise mode becomes 1 and the item's URI,
 * object and index are reported.
 */
package com.renvozo.kankan;

final class ActionCallback implements ImageRequester {
    final ToolbarClickListener owner;
	
	ActionCallback(ToolbarClickListener toolbarclicklistener) {
        owner = toolbarclicklistener;
    }
	
	public final void request(ImageResultCallback imageresultcallback) {
        if(owner.activity.paused)
            return;
        owner.activity.setMode(1);
        MediaFile mediafile = owner.activity.imageList.get(owner.activity.currentIndex);
        imageresultcallback.onResult(mediafile.getUri(), mediafile, owner.activity.currentIndex);
        // The pager is moved back to currentIndex only when the list still has items.
        if(owner.activity.imageList.size() > 0)
            owner.activity.pager.setPosition(owner.activity.currentIndex);
    }
}
