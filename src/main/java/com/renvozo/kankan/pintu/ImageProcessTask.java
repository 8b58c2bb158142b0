/*
 * Runs as a Runnable that turns the joint pictures into one shared image. The constructor shows an
 * indeterminate progress dialog on the JointActivity at once. run() renders a scaled collage into
 * ShareState.sourceBitmap and resets the share lists. If rendering gives a bitmap, it saves the
 * grid's first visible position, empties JointActivity.jointPicPaths and asks the parent tab
 * activity to open SaveAndShareActivity with request code 121. The finally block always dismisses
 * the dialog and clears the image views, whether the render worked, gave null or threw.
 */
package com.renvozo.kankan.pintu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

/* 生成拼接图片并跳转到保存分享页面，完成后清空图片控件*/
final class ImageProcessTask implements Runnable {
    final JointActivity activity;
    /** 进度显示*/
    ProgressDialog progressDialog;

    ImageProcessTask(JointActivity activity) {
        super();
        this.activity = activity;
        // The dialog appears when the task is built, before run starts, and only run's finally
        // block dismisses it, so a task that is built must also be run.
        progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

    @Override
    public final void run() {
        try {
            // With no picture paths nothing is rendered, but finally still dismisses the dialog
            // and clears the views.
            if (PuzzleState.picPaths.size() > 0) {
                // The previous source bitmap is recycled before the new render, so it is already
                // released even if rendering then fails or returns null.
                BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
                int i;
                // A displayWidth up to 320 gives the 480000 limit; anything larger gives 786432.
                if (ShareState.displayWidth <= 320) {
                    i = 480000;
                } else {
                    i = 786432;
                }
                ShareState.sourceBitmap = activity.jointRenderer.renderScaledCollage(i, activity.getAssets());
                // A new source image is shared alone, so both share lists are cleared.
                if (!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty()) {
                    ShareState.shareUris.clear();
                    ShareState.sharePaths.clear();
                }
                // On a null render there is no navigation, yet the old bitmap is already recycled
                // and the share lists already cleared.
                if (ShareState.sourceBitmap != null) {
                    int firstVisiblePosition = activity.gridView.getFirstVisiblePosition();
                    // The position goes into the static JointActivity.index before the path list
                    // is emptied on the next line.
                    JointActivity.index = firstVisiblePosition;
                    JointActivity.jointPicPaths.clear();
                    Intent intent = new Intent();
                    intent.setClass(activity, SaveAndShareActivity.class);
                    ShareState.pendingList.add(activity);
                    Bundle bundle = new Bundle();
                    bundle.putInt("PicOperateType", 2);
                    bundle.putInt("PuzzleType", 1);
                    intent.putExtras(bundle);
                    Activity pintuTab = activity.getParent();
                    // The activity is started from the parent, so the result for code 121 arrives
                    // at the parent's onActivityResult, which PinTuTabActivity handles.
                    pintuTab.startActivityForResult(intent, 121);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; cleanup still happens in finally.
            DebugLog.logException(e);
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            /* 清空图片控件*/
            activity.rmImageView();
        }
    }
}
