/*
 * Dialog button listener that posts message 4098 to SharePicToRenrenActivity's uploadTask, under
 * the isProcessing guard. RenrenShareHandler's 4098 case saves the album selection, clears
 * uploadCancelled, marks the albums loaded, sets result 911 with the justShare extra and finishes
 * the activity.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class RenrenAuthConfirmListener implements android.content.DialogInterface.OnClickListener {
   final SharePicToRenrenActivity activity;

   private RenrenAuthConfirmListener(SharePicToRenrenActivity activity) {
      this.activity = activity;
   }

   RenrenAuthConfirmListener(SharePicToRenrenActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      try {
         boolean busy = this.activity.isProcessing;
         // isProcessing is raised only around posting, so this only blocks overlap with another handler
         // already running.
         if(!busy) {
            this.activity.isProcessing = true;
            Message message = new Message();
            message.what = 4098;
            this.activity.uploadTask.sendMessage(message);
            this.activity.isProcessing = false;
         }
      } catch (Exception e) {
         // A failure while posting is logged and not rethrown, so the dialog click itself never
         // throws.
         DebugLog.logException(e);
      }
   }
}
