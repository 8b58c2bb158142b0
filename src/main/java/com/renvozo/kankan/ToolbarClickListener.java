/*
 * Handles the viewer's popup toolbar buttons, and each button first dismisses the popup if it is
 * showing. Edit and details hand MenuActions actions 2 and 5 the current item's path plus a
 * callback. Rotate records the button's scroll offsets and opens the rotate dialog, and set-as
 * opens a chooser for an attach intent built from the current item. Unknown ids are ignored.
 */
package com.renvozo.kankan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class ToolbarClickListener implements View.OnClickListener {
    final ViewImageActivity activity;

    ToolbarClickListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final void onClick(View view) {
        int i = view.getId();
        switch (i) {
            default:
                break;

            case R.id.popeditbt:
                if(activity.menuShowing)
                {
                    activity.popupWindow.dismiss();
                    activity.menuShowing = false;
                }
                // The item is captured now, so the callback reports this item even if currentIndex
                // changes before it runs.
                MediaFile item = activity.imageList.get(activity.currentIndex);
                MenuActions.performAction(2, activity, activity.uiHandler, activity.menuTask, new SingleItemCallback(this, item), activity, activity.imageList.get(activity.currentIndex).path, null);
                break;

            case R.id.poprotatebt: 
                if(activity.menuShowing)
                {
                    activity.popupWindow.dismiss();
                    activity.menuShowing = false;
                }
                // The clicked view's scroll offsets are stored on the activity before
                // showRotateDialog is called.
                activity.pendingRotation = view.getScrollY();
                activity.rotationState = view.getScrollX();
                 ViewImageActivity.showRotateDialog(activity);
                break;

            case R.id.popsetasbt:
                if(activity.menuShowing)
                {
                    activity.popupWindow.dismiss();
                    activity.menuShowing = false;
                }
                MediaFile mediafile = activity.imageList.get(activity.currentIndex);
                Intent intent = ShareIntents.createAttachIntent(mediafile, mediafile.path);
                try {
                    // If no app can take the share intent, a short toast is shown
                    // instead.
                    activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.send_image)));
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(activity.getBaseContext(), R.string.no_way_to_share_image, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.popdetailsbt:
                if(activity.menuShowing)
                {
                    activity.popupWindow.dismiss();
                    activity.menuShowing = false;
                }
                // ActionCallback reads the current item again when it runs, unlike the edit
                // button's captured item.
                MenuActions.performAction(5, activity, activity.uiHandler, activity.menuTask, new ActionCallback(this), activity, activity.imageList.get(activity.currentIndex).path, null);
                break;

        }
    }
}
