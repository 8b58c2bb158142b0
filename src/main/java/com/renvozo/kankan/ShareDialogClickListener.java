/*
 * Dispatches the share dialog's choice on the current item's path. Item 0 runs MenuActions action
 * 6 with ShareCallbackA, and item 1 runs action 7 with ShareCallbackB. Any other value, including
 * the negative button constants DialogInterface uses, does nothing.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class ShareDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final ViewImageActivity activity;
	
	ShareDialogClickListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void onClick(DialogInterface dialoginterface, int i) {
        switch(i) {
            case 0:
                MenuActions.performAction(6, activity, activity.uiHandler, activity.menuTask, new ShareCallbackA(this), activity, activity.imageList.get(activity.currentIndex).path, null);
                break;
            case 1:
                MenuActions.performAction(7, activity, activity.uiHandler, activity.menuTask, new ShareCallbackB(this), activity, activity.imageList.get(activity.currentIndex).path, null);
                break;
            default:
                break;
        }
    }	
}
