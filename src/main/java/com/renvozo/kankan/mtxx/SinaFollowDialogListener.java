/*
 * On the follow dialog's button, starts SinaFollowThread off the UI thread, shows a thank-you
 * toast, and posts empty message 4098. SinaShareHandler's 4098 case saves the text and finishes
 * the activity with result 911.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.widget.Toast;

final class SinaFollowDialogListener implements android.content.DialogInterface.OnClickListener {
   final SharePicToSinaActivity activity;

   SinaFollowDialogListener(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      (new SinaFollowThread(this)).start();
      this.activity.toaster.showMessage("谢谢您的关注！", Toast.LENGTH_SHORT);
      this.activity.messageHandler.sendEmptyMessage(4098);
   }
}
