/*
 * Reacts to the pager settling on a new index. The index is stored first, so it holds even if
 * later steps fail. The position label is then refreshed and the retouch button is enabled or
 * greyed out for the new item. Finally a PreloadTask is started and the double-tap zoom flag is
 * cleared.
 */
package com.renvozo.kankan;

import android.graphics.Color;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.DebugLog;

final class PageSelectedListener implements IndexListener {
    final ViewImageActivity activity;

    PageSelectedListener(ViewImageActivity activity) {
        this.activity = activity;
    }

    public final void onChanged(int index) {
        activity.currentIndex = index;
        try {
            activity.positionText.setText((new StringBuilder(String.valueOf(activity.currentIndex + 1))).append("/").append(activity.imageList.size()).toString());
            // The retouch button is disabled and greyed when the path ends in gif or GIF, when the
            // activity shows a content URI, or when the item is a video. Otherwise it is
            // clickable, white and shows the normal icon.
            if(activity.imageList.get(activity.currentIndex).path.endsWith("gif") || activity.imageList.get(activity.currentIndex).path.endsWith("GIF") || activity.isContentUri || ImageManager.isVideo(activity.imageList.get(activity.currentIndex)))
            {
                TextView textview = (TextView)activity.findViewById(R.id.bottom_retouch);
                textview.setClickable(false);
                textview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_btn_actionmenu_retouch_disable, 0, 0);
                textview.setTextColor(Color.rgb(121, 121, 121));
            } else
            {
                TextView textview1 = (TextView)activity.findViewById(R.id.bottom_retouch);
                textview1.setClickable(true);
                textview1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_retouch, 0, 0);
                textview1.setTextColor(Color.rgb(255, 255, 255));
            }
            // If anything above throws, the exception is only logged, and neither the preload nor
            // the double-tap zoom reset runs.
            PreloadTask pretask = new PreloadTask(activity);
            pretask.execute();
            activity.doubleTapZoomed = false;
        } catch(Exception exception) {
            DebugLog.logException(exception);
        }
    }
}
