/*
 * Spinner progress dialog for a Renren share. It shows itself in the constructor, cannot be
 * cancelled by the back key, and uses ProgressCancelListener for its close button. It also puts a
 * fresh Timer on the activity and schedules ProgressTimeoutTask after 300000 ms (five minutes).
 * Unless a result path cancels that timer first, the handler's 4103 case then stops the upload.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Timer;

final class ShareProgressDialog extends ProgressDialog {
   final SharePicToRenrenActivity activity;

   public ShareProgressDialog(SharePicToRenrenActivity activity, Context context) {
      super(context);
      this.activity = activity;

      try {
         this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         this.setTitle("分享图片");
         this.setIcon((Drawable)null);
         this.setMessage("正在发送，请稍等....");
         this.setIndeterminate(false);
         this.setCancelable(false);
         ProgressCancelListener cancelListener = new ProgressCancelListener(this);
         this.setButton("关闭", cancelListener);
         this.show();
         activity.timer = null;
         System.gc();
         activity.timer = new Timer();
         ProgressTimeoutTask timeoutTask = new ProgressTimeoutTask(this);
         activity.timer.schedule(timeoutTask, 300000L);
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
