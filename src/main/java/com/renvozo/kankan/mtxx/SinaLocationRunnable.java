/*
 * Calls locationTools.loadLocation and posts the resulting array to the activity's shareHandler.
 * If either step throws, the exception is logged and nothing is posted.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

public final class SinaLocationRunnable implements Runnable {
   final SharePicToSinaActivity activity;

   public SinaLocationRunnable(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         double[] location = this.activity.locationTools.loadLocation();
         Message message = new Message();
         // the first element carries the result status
         message.what = (int)location[0];
         // obj carries the full array so the receiver can read the coordinates after the status.
         message.obj = location;
         this.activity.shareHandler.sendMessage(message);
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
