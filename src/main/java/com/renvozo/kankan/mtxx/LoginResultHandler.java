/*
 * Receives the screen-name lookup result from ScreenNameThread as message 1 and ends the login
 * screen. Any text other than account.successText gives a failure toast that includes the text. On
 * success, justLogin chooses between a short toast and opening SharePicToSinaActivity. The loading
 * dialog is then dismissed and the activity finishes.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LoginResultHandler extends Handler {
    final SinaWebViewActivity activity;

    LoginResultHandler(SinaWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: {
                // msg.obj must be non-null; it carries the String that fetchScreenName returned.
                String msgText = msg.obj.toString();
                String log = "\t getScreenName result= " + msgText + " mJustLogin=" + activity.justLogin;
                DebugLog.trace();
                if (!msgText.equals(activity.account.successText)) {
                    activity.msgHelper.showMessage("登录失败," + msgText, Toast.LENGTH_LONG);
                } else if (activity.justLogin) {
                    activity.msgHelper.showMessage("登录成功", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(activity, SharePicToSinaActivity.class);
                    activity.startActivity(intent);
                }
                SinaWebViewActivity.dismissLoadingDialog(activity);
                activity.finish();
                break;
            }
        }
    }
}
