/*
 * Dialog button listener that dismisses the clicked dialog under SharePicToSinaActivity's isBusy
 * guard. The flag is raised and cleared within this one call, so it only skips clicks that arrive
 * while another isBusy holder is running.
 */
package com.renvozo.kankan.mtxx;

import android.content.DialogInterface;

final class SinaDismissListener implements android.content.DialogInterface.OnClickListener {
   final SharePicToSinaActivity activity;

   private SinaDismissListener(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   SinaDismissListener(SharePicToSinaActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      try {
         boolean busy = this.activity.isBusy;
         if(!busy) {
            this.activity.isBusy = true;
            dialogInterface.dismiss();
            this.activity.isBusy = false;
         }
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
