/*
 * Handles the progress dialog's button by posting message 4102 to the Renren activity's
 * uploadTask. RenrenShareHandler's 4102 case dismisses the dialog, stops pendingTask and cancels
 * the timeout timer.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;
import android.os.Message;

final class ProgressCancelListener implements android.content.DialogInterface.OnClickListener {
   final ShareProgressDialog dialog;

   ProgressCancelListener(ShareProgressDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      boolean busy = this.dialog.activity.isProcessing;
      // Skipped while isProcessing is set by another click handler.
      if(!busy) {
         this.dialog.activity.isProcessing = true;
         // A new Message is built on each click, because a Message object cannot be queued twice.
         Message message = new Message();
         message.what = 4102;
         this.dialog.activity.uploadTask.sendMessage(message);
         this.dialog.activity.isProcessing = false;
      }
   }
}
