/*
 * Turns the numeric codes posted by RenrenShareTask, the dialog listeners and the timeout task
 * into UI changes on SharePicToRenrenActivity. These changes are toasts, closing the progress
 * dialog, showing the success, failure or timeout dialogs, and switching between titleBar and
 * bottomBar. Codes 4102 and 4103 stop pendingTask, and codes 4098 and 4112 finish the activity
 * with result 911 and the justShare extra. Exceptions in any case are logged and swallowed, and
 * the 4103, 4105 and 4113 paths that return early skip the super call.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.errors.ErrorMessages;
import com.mt.share.album.RenrenApi;

import java.util.Timer;

final class RenrenShareHandler extends Handler {
   final SharePicToRenrenActivity activity;

   private RenrenShareHandler(SharePicToRenrenActivity activity) {
      this.activity = activity;
   }

   RenrenShareHandler(SharePicToRenrenActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void handleMessage(Message msg) {
      try {
         switch(msg.what) {
            case 4097:
               // arg1 is 1 only when RenrenShareTask got -3 from uploadPic. Only then are the
               // progress dialog, the timeout timer and bottomBar closed. In both cases titleBar
               // is shown and the keyboard is toggled for usernameInput.
               if(1 == msg.arg1) {
                  this.activity.toastHelper.showMessage("用户授权过期，请重新登录", Toast.LENGTH_SHORT);
                  if(this.activity.progressDialog.isShowing()) {
                     this.activity.progressDialog.dismiss();
                  }

                  this.activity.timer.cancel();
                  this.activity.bottomBar.setVisibility(View.GONE);
               }

               this.activity.titleBar.setVisibility(View.VISIBLE);
               // Each message creates its own Timer; with a zero delay the toggle task runs at
               // once on that timer's thread, not on this handler's thread.
               Timer toggleTimer = new Timer();
               RenrenInputToggleTask toggleTask = new RenrenInputToggleTask(this);
               toggleTimer.schedule(toggleTask, 0L);
               break;
            case 4098:
               // Besides saving the selection and reporting 911, this marks the albums loaded, so
               // a later RenrenShareTask uploads into renrenAlbums[selectedAlbumIndex] instead of
               // sending no album id.
               this.activity.saveSelection();
               this.activity.uploadCancelled = false;
               SharePicToRenrenActivity.markAlbumsLoaded(this.activity);
               Intent resultIntent = new Intent();
               resultIntent.putExtra("justShare", this.activity.justShare);
               this.activity.setResult(911, resultIntent);
               this.activity.finish();
               break;
            case 4099:
               new AccountPrefs(this.activity);
               // The stored Renren screen name is shown on one line, limited to seven ems, with an
               // ellipsis at the end when it is longer.
               String screenName = AccountPrefs.getScreenName("renren");
               this.activity.platformText.setText(screenName);
               this.activity.platformText.setSingleLine();
               this.activity.platformText.setMaxEms(7);
               this.activity.platformText.setEllipsize(TextUtils.TruncateAt.END);
               // The album list and its saved selection are set first, then the thumbnail.
               SharePicToRenrenActivity.showAlbumList(this.activity);
               SharePicToRenrenActivity.loadPreviewImage(this.activity);
               this.activity.fillShareText();
               // After the album list and text are filled, bottomBar replaces titleBar and the
               // keyboard is toggled for shareInput.
               this.activity.titleBar.setVisibility(View.GONE);
               this.activity.bottomBar.setVisibility(View.VISIBLE);
               Timer secondTimer = new Timer();
               RenrenSecondInputToggleTask secondToggleTask = new RenrenSecondInputToggleTask(this);
               secondTimer.schedule(secondToggleTask, 0L);
               break;
            case 4100:
               this.activity.toastHelper.showMessage("用户名或者密码不正确", Toast.LENGTH_SHORT);
               break;
            case 4101:
               this.activity.toastHelper.showMessage("用户名或者密码不能为空", Toast.LENGTH_SHORT);
               break;
            case 4102:
               if(this.activity.progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
               }

               // requestStop sets the flag RenrenShareTask checks after uploadPic returns, so no
               // result message is posted. cancel(true) also asks AsyncTask to interrupt the
               // running worker.
               this.activity.pendingTask.requestStop();
               this.activity.pendingTask.cancel(true);
               this.activity.timer.cancel();
               break;
            case 4103:
               this.activity.pendingTask.requestStop();
               this.activity.pendingTask.cancel(true);
               // The task is stopped first. The timeout dialog appears only if bottomBar is on
               // screen and the progress dialog is still showing; otherwise the method returns
               // without calling super.
               if(this.activity.bottomBar.isShown() && this.activity.progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
                  this.activity.showTimeoutDialog(this.activity);
                  break;
               }

               return;
            case 4105:
               // A finished upload resets the static shareText and sets selectedAlbumIndex back to
               // -1, then marks uploadCancelled before any dialog is shown.
               SharePicToRenrenActivity.shareText = "";
               SharePicToRenrenActivity.selectedAlbumIndex = -1;
               this.activity.uploadCancelled = true;
               if(this.activity.progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
               }

               this.activity.timer.cancel();
               if(this.activity.bottomBar.isShown()) {
                  msg.getData().getString("message");
                  this.activity.showUploadSuccessDialog(this.activity);
                  break;
               } else {
                  return;
               }
            case 4112:
               Intent closeIntent = new Intent();
               closeIntent.putExtra("justShare", this.activity.justShare);
               this.activity.setResult(911, closeIntent);
               this.activity.finish();
               break;
            case 4113:
               if(this.activity.progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
               }

               this.activity.timer.cancel();
               // For the plain failure path (resultCode -1) no Bundle is attached. getData then
               // yields an empty Bundle and getInt gives 0, so the ErrorMessages toast appears
               // only for other unexpected result codes, such as 500.
               if(this.activity.bottomBar.isShown()) {
                  int errorCode = msg.getData().getInt("errorCode");
                  if(errorCode != 0) {
                     String errorText = ErrorMessages.getMessage(errorCode);
                     this.activity.toastHelper.showMessage(errorText, Toast.LENGTH_SHORT);
                  }

                  this.activity.showUploadFailedDialog(this.activity);
                  System.gc();
                  break;
               } else {
                  return;
               }
            case 4114:
               // arg1 is either the network type that was not 1, or -2 when uploadPic itself
               // reported -2.
               NetworkUtils.showNetworkErrorDialog(this.activity, msg.arg1);
               break;
            case 4115:
               this.activity.toastHelper.showMessage("图片加载失败", Toast.LENGTH_SHORT);
               break;
            case 4116:
               // arg1 supplies the character limit shown in the toast.
               this.activity.toastHelper.showMessage("分享字数超过" + msg.arg1 + "个", Toast.LENGTH_SHORT);
               break;
            case 4117:
               // The toast shows RenrenApi's static lastResponse as the reason.
               this.activity.toastHelper.showMessage("操作失败：" + RenrenApi.lastResponse, Toast.LENGTH_SHORT);
               break;
            case 4118:
               this.activity.toastHelper.showMessage("无法发送：图片比例超过1:3", Toast.LENGTH_SHORT);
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
