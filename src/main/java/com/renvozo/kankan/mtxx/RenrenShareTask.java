/*
 * Uploads the share image to Renren on an AsyncTask worker. It checks the network, picks the file,
 * fills the caption, builds a RenrenAccount from AccountPrefs and calls RenrenApi.uploadPic. It
 * then maps the result code to one message posted to the activity's uploadTask, where
 * RenrenShareHandler turns it into UI. requestStop is called from the handler's 4102 and 4103
 * paths and is read once, after uploadPic returns.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenAccount;
import com.mt.share.album.RenrenApi;

import java.io.File;

final class RenrenShareTask extends AsyncTask {
   /**
    * Set only by requestStop. When it is true after the upload returns, the task posts no result
    * message.
    */
   private boolean cancelled = false;

   final SharePicToRenrenActivity activity;

   private RenrenShareTask(SharePicToRenrenActivity activity) {
      this.activity = activity;
   }

   RenrenShareTask(SharePicToRenrenActivity activity, byte ignored) {
      this(activity);
   }

   public final void requestStop() {
      this.cancelled = true;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      try {
         int networkType = NetworkUtils.getNetworkType(this.activity);
         // Any network type other than 1 ends the task before the upload. The type rides in arg1
         // so the 4114 handler can show the matching network dialog.
         if(networkType != 1) {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            Message networkMessage = new Message();
            networkMessage.what = 4114;
            networkMessage.arg1 = networkType;
            this.activity.uploadTask.sendMessage(networkMessage);
            return null;
         }

         String pathInfo = "MyData.sSharePath" + ShareState.shareJpgPath;
         DebugLog.markBegin();
         File file;
         String path;
         // A non-null savedPath takes priority over ShareState.shareJpgPath for both the existence
         // check and the uploaded path.
         if(this.activity.savedPath != null) {
            file = new File(this.activity.savedPath);
            path = this.activity.savedPath;
         } else {
            file = new File(ShareState.shareJpgPath);
            path = ShareState.shareJpgPath;
         }

         // The upload proceeds only when shareJpgPath is non-null and the chosen file exists.
         // Otherwise 4115 shows the load-failure toast, and the activity is finished with result
         // 911 and justShare.
         if(ShareState.shareJpgPath == null || !file.exists()) {
            Message missingMessage = new Message();
            missingMessage.what = 4115;
            this.activity.uploadTask.sendMessage(missingMessage);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("justShare", this.activity.justShare);
            this.activity.setResult(911, resultIntent);
            this.activity.finish();
            return null;
         }

         SharePicToRenrenActivity.shareText = this.activity.shareInput.getText().toString();
         // A blank caption is replaced by the fixed tag text before it is stored in the static
         // shareText and sent.
         if(SharePicToRenrenActivity.shareText == null || SharePicToRenrenActivity.shareText.equalsIgnoreCase("")) {
            SharePicToRenrenActivity.shareText = "  #光影相册Android版#";
         }

         new AccountPrefs(this.activity);
         RenrenApi api = new RenrenApi();
         // The spinner position is kept statically. It indexes renrenAlbums only when albumsLoaded
         // is true; otherwise "" is passed as the album id.
         SharePicToRenrenActivity.selectedAlbumIndex = this.activity.albumSpinner.getSelectedItemPosition();
         RenrenAccount account = new RenrenAccount();
         account.sessionKey = AccountPrefs.getSessionKey("renren");
         account.userId = AccountPrefs.getUserId("renren");
         int resultCode;
         if(!this.activity.albumsLoaded) {
            resultCode = api.uploadPic(account, path, SharePicToRenrenActivity.shareText, "", networkType);
         } else {
            resultCode = api.uploadPic(account, path, SharePicToRenrenActivity.shareText, SharePicToRenrenActivity.renrenAlbums[SharePicToRenrenActivity.selectedAlbumIndex].albumId, networkType);
         }

         // A stop that arrives during the blocking upload still lets uploadPic finish, but its
         // result is dropped here.
         if(this.cancelled) {
            return null;
         }

         // The result codes map as follows: -3 goes to 4097 with arg1 1, 300 to 4118 (ratio
         // toast), 1 to 4105, -1 to 4113 with no errorCode, -2 to 4114 with arg1 -2, and any other
         // code to 4113 carrying the code.
         if(-3 == resultCode) {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            Message expiredMessage = new Message();
            expiredMessage.what = 4097;
            expiredMessage.arg1 = 1;
            this.activity.uploadTask.sendMessage(expiredMessage);
         } else if(300 == resultCode) {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            Message ratioMessage = new Message();
            ratioMessage.what = 4118;
            this.activity.uploadTask.sendMessage(ratioMessage);
         } else if(resultCode == 1) {
            this.activity.progressDialog.dismiss();

            Message successMessage = new Message();
            successMessage.what = 4105;
            // The result of testAndSet for this user picks the message text: false adds the follow
            // prompt, and true leaves it empty.
            boolean alreadyAsked = AccountPrefs.testAndSet("renren", account.userId);
            Bundle successData = new Bundle();
            if(!alreadyAsked) {
               successData.putString("message", "是否关注光影相册官方微博，及时获取最新软件资讯。");
            } else {
               successData.putString("message", "");
            }

            successMessage.setData(successData);
            this.activity.uploadTask.sendMessage(successMessage);
         } else if(resultCode == -1) {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            DebugLog.markBegin();
            Message failedMessage = new Message();
            failedMessage.what = 4113;
            this.activity.uploadTask.sendMessage(failedMessage);
         } else if(-2 == resultCode) {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            Message networkErrorMessage = new Message();
            networkErrorMessage.what = 4114;
            networkErrorMessage.arg1 = -2;
            this.activity.uploadTask.sendMessage(networkErrorMessage);
         } else {
            if(this.activity.progressDialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            Message errorMessage = new Message();
            errorMessage.what = 4113;
            Bundle errorData = new Bundle();
            errorData.putInt("errorCode", resultCode);
            errorMessage.setData(errorData);
            this.activity.uploadTask.sendMessage(errorMessage);
         }
      } catch (Exception e) {
         // An exception ends the task with null and posts no message. The finally block interrupts
         // the worker thread on every return path.
         Thread.currentThread().interrupt();
         return null;
      } finally {
         Thread.currentThread().interrupt();
      }

      return null;
   }
}
