/*
 * Dispatches messages on the UI thread for SysEditActivity. Messages 276 and 273 fill
 * renrenNameView or sinaNameView with the user name, relabel that button, and switch from
 * detailLayout back to mainLayout. Message 276 also hides the keyboard. The other codes show
 * toasts: 277 includes RenrenApi.lastResponse and 279 the arg1 code, while 262 opens the network
 * error dialog.
 */
package com.renvozo.kankan.mtxx;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenApi;

final class SysEditHandler extends Handler {
    final SysEditActivity activity;

    SysEditHandler(SysEditActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.os.Handler
     * #handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 264:
                activity.toaster.showMessage("用户名或者密码不能为空", Toast.LENGTH_SHORT);
                break;
            case 261:
                activity.toaster.showMessage("用户名或者密码不正确", Toast.LENGTH_SHORT);
                break;

            case 276:
                activity.renrenNameView.setText(activity.renrenUser);
                activity.renrenButton.setText("注销");
                activity.mainLayout.setVisibility(View.VISIBLE);
                activity.detailLayout.setVisibility(View.GONE);
                // Only this case hides the keyboard, using nameEdit's window token; 273 leaves the
                // keyboard as it is.
                activity.inputMethodManager.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(), 0);
                activity.toaster.showMessage("验证通过!", Toast.LENGTH_SHORT);
                break;

            case 273:
                activity.sinaNameView.setText(activity.sinaUser);
                activity.sinaButton.setText("注销");
                activity.mainLayout.setVisibility(View.VISIBLE);
                activity.detailLayout.setVisibility(View.GONE);
                activity.toaster.showMessage("验证通过!", Toast.LENGTH_SHORT);
                break;

            case 278:
                activity.toaster.showMessage("发送意见成功", Toast.LENGTH_SHORT);
                // This is the only case that hides progressBar; the other toast cases leave it
                // unchanged.
                activity.progressBar.setVisibility(View.GONE);
                break;

            case 277:
                activity.toaster.showMessage("操作失败：" + RenrenApi.lastResponse, Toast.LENGTH_SHORT);
                break;

            case 279:
                activity.toaster.showMessage("操作失败，错误码" + msg.arg1, Toast.LENGTH_SHORT);
                break;
            case 262:
                NetworkUtils.showNetworkErrorDialog(activity, msg.arg1);
                break;
            case 280:
                activity.toaster.showMessage("出现异常:访问浏览器失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
        // Every code, including unknown ones that fall to default, reaches super.handleMessage.
        super.handleMessage(msg);
    }
}
