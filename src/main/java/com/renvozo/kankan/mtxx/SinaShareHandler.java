/*
 * Turns upload, timeout and button codes into UI on SharePicToSinaActivity. The paused flag
 * chooses between dialogs and toasts: while paused, results show only toasts, and success finishes
 * the activity directly. textLocked is set after a completed send (4105 or 4121) and cleared on
 * 4098.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;

final class SinaShareHandler extends Handler {
   final SharePicToSinaActivity activity;

   SinaShareHandler(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      try {
         switch(msg.what) {
            case 4098:
               this.activity.saveShareText();
               this.activity.textLocked = false;
               Intent resultIntent = new Intent();
               resultIntent.putExtra("justShare", this.activity.justShare);
               this.activity.setResult(911, resultIntent);
               this.activity.finish();
               break;
            case 4102:
               // Closes the progress dialog and cancels the timeout timer, so a later 4103 cannot
               // fire from that timer.
               this.activity.progressDialog.dismiss();
               this.activity.timer.cancel();
               break;
            case 4103:
               // uploadThread is cancelled even if the dialog is already gone. The timeout dialog
               // or toast appears only while progressDialog is still showing; otherwise the method
               // returns without calling super.
               this.activity.uploadThread.cancel();
               if(this.activity.progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
                  if(!this.activity.paused) {
                     this.activity.showTimeoutDialog(this.activity);
                     break;
                  }

                  this.activity.toaster.showMessage("发送超时", Toast.LENGTH_LONG);
                  break;
               }

               return;
            case 4105:
               SharePicToSinaActivity.shareText = "";
               this.activity.textLocked = true;
               this.activity.timer.cancel();
               // When paused, success shows a toast and finishes with 911 at once instead of
               // opening the success dialog. The dismiss below runs in both cases.
               if(!this.activity.paused) {
                  this.activity.showSuccessDialog(this.activity);
               } else {
                  this.activity.toaster.showMessage("发送成功", Toast.LENGTH_SHORT);
                  Intent doneIntent = new Intent();
                  doneIntent.putExtra("justShare", this.activity.justShare);
                  this.activity.setResult(911, doneIntent);
                  this.activity.finish();
               }

               this.activity.progressDialog.dismiss();
               break;
            case 4113:
               this.activity.progressDialog.dismiss();
               this.activity.timer.cancel();
               // obj must be a String or null; a different type throws here and is only logged,
               // leaving the dialog already dismissed.
               String reason = (String)msg.obj;
               if(this.activity.paused) {
                  this.activity.toaster.showMessage("发送失败," + reason, Toast.LENGTH_LONG);
               } else {
                  this.activity.showFailureDialog(this.activity, reason);
               }

               System.gc();
               break;
            case 4114:
               NetworkUtils.showNetworkErrorDialog(this.activity, msg.arg1);
               break;
            case 4115:
               this.activity.toaster.showMessage("图片加载失败", Toast.LENGTH_LONG);
               break;
            case 4116:
               // arg1 supplies the character limit shown in the toast.
               this.activity.toaster.showMessage("分享字数超过" + msg.arg1 + "个", Toast.LENGTH_LONG);
               break;
            // Like success, it clears the text and locks editing, but asks whether to follow.
            case 4121:
               SharePicToSinaActivity.shareText = "";
               this.activity.textLocked = true;
               this.activity.timer.cancel();
               this.activity.showFollowDialog(this.activity);
               this.activity.progressDialog.dismiss();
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
