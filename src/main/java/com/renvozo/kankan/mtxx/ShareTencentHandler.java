/*
 * Dispatches messages on the UI thread for SharePicToTencentActivity, switching on msg.what.
 * Message 4098 saves the draft and finishes with result 911, while 4102 and 4103 dismiss the
 * upload dialog and cancel uploadTask. Messages 4105 and 4113 show the success or failure dialog
 * only while rootLayout is shown. Message 4099 loads the thumbnail, restores the draft, reveals
 * the layout and toggles the keyboard, and other codes show toasts. Any exception is printed
 * rather than leaving the handler.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.net2.TencentWeiboApi;

import java.util.Timer;

final class ShareTencentHandler extends Handler {
    final SharePicToTencentActivity activity;

    private ShareTencentHandler(SharePicToTencentActivity activity) {
        this.activity = activity;
    }

    ShareTencentHandler(SharePicToTencentActivity activity, byte tag) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 4098:
                    // The draft is saved before the activity finishes; the caller receives result
                    // code 911 with a justShare extra.
                    SharePicToTencentActivity.saveText(activity);
                    activity.textLocked = false;
                    Intent intent = new Intent();
                    intent.putExtra("justShare", activity.justShare);
                    activity.setResult(911, intent);
                    activity.finish();
                    break;
                case 278:
                    activity.uploadDialog.dismiss();
                    // arg1 carries the error code that is turned into text; the toast also shows
                    // TencentWeiboApi.lastRet.
                    String errMsg = TencentWeiboApi.getErrorMessage(msg.arg1);
                    activity.toaster.showMessage("发送失败：" + errMsg + " 错误码" + TencentWeiboApi.lastRet, Toast.LENGTH_SHORT);
                    break;
                case 4102:
                    activity.uploadDialog.dismiss();
                    activity.uploadTask.cancel();
                    activity.uploadTask.cancel(true);
                    activity.timer.cancel();
                    break;
                case 4103:
                    activity.uploadTask.cancel();
                    activity.uploadTask.cancel(true);
                    // The timeout dialog opens only while the screen is visible and the upload
                    // dialog is still up; otherwise the method returns early and
                    // super.handleMessage is skipped.
                    if (activity.rootLayout.isShown() && activity.uploadDialog.isShowing()) {
                        activity.uploadDialog.dismiss();
                        SharePicToTencentActivity.openTimeoutDialog(activity, activity);
                        break;
                    }
                    return;

                case 4105:
                    // The saved draft is cleared and the text locked before the result is shown, so
                    // a later screen does not restore the sent text.
                    SharePicToTencentActivity.savedText = "";
                    activity.textLocked = true;
                    activity.uploadDialog.dismiss();
                    activity.timer.cancel();
                    if (activity.rootLayout.isShown()) {
                        // The success text arrives in the message Bundle under the key "message".
                        Bundle bundle = msg.getData();
                        String message = bundle.getString("message");
                        activity.showSuccessDialog(activity, message);
                    } else {
                        // With rootLayout hidden, no dialog is shown and super.handleMessage is
                        // skipped, but the draft is already cleared.
                        return;
                    }
                    break;
                case 4113:
                    activity.uploadDialog.dismiss();
                    activity.timer.cancel();
                    if (activity.rootLayout.isShown()) {
                        Bundle bundle = msg.getData();
                        int errorCode = bundle.getInt("errorCode");
                        activity.showFailureDialog(activity);
                        System.gc();
                    } else {
                        return;
                    }
                    break;
                case 4115:
                    activity.toaster.showMessage("图片加载失败", Toast.LENGTH_SHORT);
                    break;
                case 4101:
                    activity.toaster.showMessage("用户名或者密码不能为空", Toast.LENGTH_SHORT);
                    break;
                case 4100:
                    activity.toaster.showMessage("用户名或者密码不正确", Toast.LENGTH_SHORT);
                    break;
                case 4112:
                    activity.finish();
                    break;
                case 4116:
                    // arg1 is the limit that is inserted into the toast text.
                    activity.toaster.showMessage("分享字数超过" + msg.arg1 + "个", Toast.LENGTH_SHORT);
                    break;
                case 4114:
                    // arg1 is passed on unchanged to the shared network error dialog.
                    NetworkUtils.showNetworkErrorDialog(activity, msg.arg1);
                    break;
                case 4099:
                    SharePicToTencentActivity.loadThumbnail(activity);
                    activity.restoreText();
                    activity.rootLayout.setVisibility(View.VISIBLE);
                    // A new Timer with zero delay runs the keyboard toggle off the UI thread,
                    // after this message has made the layout visible.
                    new Timer().schedule(new ShareInputTimerTask(this), 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
