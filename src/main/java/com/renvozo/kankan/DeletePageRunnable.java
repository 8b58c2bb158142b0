/*
 * Deletes the viewer's current item using the activity's shared list, pager, cache and touch
 * views. The item is read before deletion so its path is still available for the thumbnail record,
 * and the position label is refreshed only after the list has changed. Emptying the list returns a
 * result to the caller and closes the screen; deleting the final item steps back one; otherwise
 * the cache is flushed and a new preload starts.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

final class DeletePageRunnable implements Runnable {
    final ViewImageActivity activity;
	
	DeletePageRunnable(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	/**
	 * Deletes the current item's file and its thumbnail record and removes it from the list and the
	 * pager, then either closes the screen or repairs the index.
	 */
	public final void run() {
        MediaFile mediafile = activity.imageList.get(activity.currentIndex);
        // Only the pager's last child is removed, whichever item was deleted, so the pager holds
        // one view fewer.
        if(activity.pager.getChildAt(activity.pager.getChildCount() - 1) != null)
            activity.pager.removeViewAt(activity.pager.getChildCount() - 1);
        activity.album.deleteItem(mediafile);
        String path = mediafile.getPath();
        activity.thumbnailDb.deleteThumbnail(path);
        ViewImageActivity.refreshAfterChange(activity);
        activity.doubleTapZoomed = false;
        activity.positionText.setText((new StringBuilder(String.valueOf(activity.currentIndex + 1))).append("/").append(activity.imageList.size()).toString());
        if(activity.imageList.size() == 0)
        {
            // The result carries the change flag, the gallery's static rotated flag and the item
            // position; GIF playback is stopped on every non-null touch view before the screen
            // finishes.
            Intent intent = new Intent();
            intent.putExtra("change", activity.changed);
            intent.putExtra("isRotated", ImageGalleryActivity.rotated);
            intent.putExtra("itemPos", activity.itemPos);
            ImageViewTouch aimageviewtouch[] = activity.touchViews;
            int j = aimageviewtouch.length;
            for(int i = 0; i < j; i++)
            {
                ImageViewTouch imageviewtouch = aimageviewtouch[i];
                if(imageviewtouch != null)
                    imageviewtouch.stopGif();
            }

            ImageGalleryActivity.clickBlocked = false;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        // Deleting the final item leaves currentIndex equal to the new size. Example: with five
        // items and index 4 deleted, the size becomes 4, so the index becomes 3 and the label
        // reads 4/4.
        if(activity.currentIndex == activity.imageList.size())
        {
            activity.currentIndex = activity.currentIndex - 1;
            activity.pager.currentItem = activity.currentIndex;
            TextView textview = activity.positionText;
            textview.setText((new StringBuilder(String.valueOf(activity.currentIndex + 1))).append("/").append(activity.imageList.size()).toString());
            activity.pager.setPosition(activity.currentIndex);
            return;
        } else
        {
            // A different item now sits at currentIndex, so every cached bitmap is recycled and
            // the middle touch view is cleared before a new PreloadTask fills them.
            activity.bitmapCache.recycleAll();
            activity.touchViews[1].clear();
            PreloadTask pretask = new PreloadTask(activity);
            pretask.execute();
            return;
        }
    }
}
