package com.renvozo.kankan.mtxx;

import android.view.View;

/**
 * Starts the upload on click; isBusy guards against re-entry while startUpload runs.
 */
final class RenrenShareClickListener implements View.OnClickListener {
   final SharePicToRenrenActivity activity;

   private RenrenShareClickListener(SharePicToRenrenActivity activity) {
      this.activity = activity;
   }

   RenrenShareClickListener(SharePicToRenrenActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      try {
         // isBusy is cleared only if startUpload returns normally; an exception leaves it set and
         // blocks later clicks.
         if(!this.activity.isBusy) {
            this.activity.isBusy = true;
            this.activity.startUpload();
            this.activity.isBusy = false;
         }
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
