/*
 * Click listener that posts message 4098 to the Sina activity's messageHandler under the isBusy
 * guard. SinaShareHandler's 4098 case saves the share text, unlocks editing, sets result 911 with
 * justShare and finishes.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.view.View;

final class SinaShareClickListener implements View.OnClickListener {
   final SharePicToSinaActivity activity;

   private SinaShareClickListener(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   SinaShareClickListener(SharePicToSinaActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      try {
         boolean busy = this.activity.isBusy;
         if(!busy) {
            this.activity.isBusy = true;
            SharePicToSinaActivity current = this.activity;
            Message message = new Message();
            message.what = 4098;
            current.messageHandler.sendMessage(message);
            this.activity.isBusy = false;
         }
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
