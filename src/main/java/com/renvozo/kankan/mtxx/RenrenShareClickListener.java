package com.renvozo.kankan.mtxx;

import android.view.View;

/**
 * Starts the upload on click; isProcessing guards against re-entry while startUpload runs.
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
         // isProcessing is cleared only if startUpload returns normally; an exception leaves it set and
         // blocks later clicks.
         if(!this.activity.isProcessing) {
            this.activity.isProcessing = true;
            this.activity.startUpload();
            this.activity.isProcessing = false;
         }
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
