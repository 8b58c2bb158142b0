/*
 * Handles location results whose code is 0 or 1 by updating the location button icon. On 0 it also
 * shows a failure dialog; on 1 it stores the coordinates.
 */
package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvozo.kankan.R;

final class SinaLocationHandler extends Handler {
   final SharePicToSinaActivity activity;

   SinaLocationHandler(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      try {
         String logText = "mLocHandler,what=" + msg.what + " msg=" + msg.obj;
         DebugLog.trace();
         // The progress bar is hidden for every message, including codes other than 0 and 1.
         this.activity.progressBar.setVisibility(View.GONE);
         switch(msg.what) {
            case 0:
               // On failure the icon is reset to img_gps and locationTools is stopped; locationOn
               // keeps whatever value it had.
               new AlertDialog.Builder(this.activity).setTitle("提示")
                     .setMessage("获得位置信息失败，请稍后再试")
                     .setPositiveButton("确定", null).setCancelable(true).create().show();
               this.activity.locationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_gps, 0, 0);
               this.activity.locationTools.stop();
               break;
            case 1:
               // The whole array, status element included, becomes the static lastLocation, and
               // locationOn records that a position is held.
               SharePicToSinaActivity.lastLocation = (double[])msg.obj;
               this.activity.locationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locationed_sicon, 0, 0);
               this.activity.locationOn = true;
               break;
            default:
               break;
         }

         super.handleMessage(msg);
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }
}
