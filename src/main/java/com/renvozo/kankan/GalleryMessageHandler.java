/*
 * Refreshes the gallery after background deletes and copies, keyed on the string in message.obj.
 * Both MUL_DELETE_FINISH and MUL_COPY_FINISH update the empty view, rebind the grid to the current
 * folder, restart rendering, refresh activity state and prompt to leave once the folder is empty.
 * The copy path also greys out and disables the four action buttons when the selection is empty.
 * Other tags are ignored, as is any message while currentFolder is null.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

final class GalleryMessageHandler extends Handler {
    final ImageGalleryActivity galleryActivity;

    GalleryMessageHandler(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void handleMessage(Message message) {
        // The empty view shows only when the folder is empty.
        int i = View.GONE;
        // i2 starts visible and becomes GONE when the folder has items; it drives the copy branch
        // as i drives the delete branch.
        int i2 = View.VISIBLE;
        if (message.obj.equals("MUL_DELETE_FINISH")) {
            if (this.galleryActivity.currentFolder != null) {
                TextView textView = this.galleryActivity.emptyView;
                if (this.galleryActivity.currentFolder.isEmpty()) {
                    i = View.VISIBLE;
                }
                textView.setVisibility(i);
                // The grid is rebound before rendering restarts so it draws the folder as it
                // stands after the delete.
                this.galleryActivity.gridView.setAlbum(this.galleryActivity.currentFolder);
                this.galleryActivity.gridView.startRendering();
                ImageGalleryActivity.refreshState(this.galleryActivity);
                if (this.galleryActivity.currentFolder.isEmpty()) {
                    // Confirming this dialog goes through FinishOnClickListener, which may hand
                    // back a rotation result and then closes the activity.
                    AlertDialog dialog = new AlertDialog.Builder(this.galleryActivity).create();
                    dialog.setMessage("文件夹已空，返回相册首页咯");
                    dialog.setTitle("提示");
                    dialog.setButton("确定", new FinishOnClickListener(this));
                    dialog.show();
                }
            }
        } else if (!message.obj.equals("MUL_COPY_FINISH")) {
        } else {
            if (this.galleryActivity.currentFolder != null) {
                TextView textView2 = this.galleryActivity.emptyView;
                if (!this.galleryActivity.currentFolder.isEmpty()) {
                    i2 = View.GONE;
                }
                textView2.setVisibility(i2);
                this.galleryActivity.gridView.setAlbum(this.galleryActivity.currentFolder);
                this.galleryActivity.gridView.startRendering();
                ImageGalleryActivity.refreshState(this.galleryActivity);
                if (this.galleryActivity.currentFolder.isEmpty()) {
                    AlertDialog dialog2 = new AlertDialog.Builder(this.galleryActivity).create();
                    dialog2.setMessage("文件夹已空，返回相册首页咯");
                    dialog2.setTitle("提示");
                    // The copy branch closes through EmptyFolderFinishListener, whose onClick does
                    // the same as FinishOnClickListener.
                    dialog2.setButton("确定", new EmptyFolderFinishListener(this));
                    dialog2.show();
                }
                // CopyFilesThread clears selectedItems before sending this tag, so after it the
                // set is empty and the buttons become unusable; a null set leaves them unchanged.
                if (this.galleryActivity.selectedItems != null && this.galleryActivity.selectedItems.isEmpty()) {
                    this.galleryActivity.pinTuButton.setClickable(false);
                    this.galleryActivity.pinTuButton.setTextColor(Color.rgb(121, 121, 121));
                    this.galleryActivity.shareButton.setClickable(false);
                    this.galleryActivity.shareButton.setTextColor(Color.rgb(121, 121, 121));
                    this.galleryActivity.deleteButton.setClickable(false);
                    this.galleryActivity.deleteButton.setTextColor(Color.rgb(121, 121, 121));
                    this.galleryActivity.moreButton.setClickable(false);
                    this.galleryActivity.moreButton.setTextColor(Color.rgb(121, 121, 121));
                }
            }
        }
    }
}
