package com.renvozo.kankan;

import android.os.Handler;
import android.os.Message;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenApi;

/**
 * Applies the results of the about page's feedback and network work on the UI thread.
 */
final class AboutHandler extends Handler
{
  final AboutActivity activity;

  AboutHandler(AboutActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // arg1 is handed to the network error dialog.
    case 262:
      NetworkUtils.showNetworkErrorDialog(activity, paramMessage.arg1);
      break;
    // Shows the result panel, hides the form and keyboard, and allows another submission.
    case 265:
      activity.resetState();
      activity.mainView.setVisibility(0);
      activity.aboutView.setVisibility(8);
      activity.inputMethodManager.hideSoftInputFromWindow(activity.nameInput.getWindowToken(), 0);
      activity.resetState();
      activity.submitting = false;
      break;
    // Clears both inputs and allows another submission.
    case 272:
      activity.resetState();
      activity.nameInput.setText("");
      activity.contentInput.setText("");
      activity.submitting = false;
      break;
    case 274:
      activity.hideProgress();
      activity.refreshPage();
      break;
    // Network failure: hides progress and re-enables both inputs for editing.
    case 275:
      activity.progressView.setVisibility(8);
      activity.notifier.showMessage("没有可用网络或者网络状况异常", 0);
      activity.nameInput.setEnabled(true);
      activity.nameInput.setFocusableInTouchMode(true);
      activity.contentInput.setEnabled(true);
      activity.contentInput.setFocusableInTouchMode(true);
      break;
    case 277:
      activity.notifier.showMessage("操作失败：" + RenrenApi.lastResponse, 0);
      break;
    case 278:
      activity.notifier.showMessage("发送意见成功", 0);
      activity.progressView.setVisibility(8);
      break;
    // arg1 carries the error code shown to the user.
    case 279:
      activity.notifier.showMessage("操作失败，错误码" + paramMessage.arg1, 0);
      break;
    case 280:
      activity.notifier.showMessage("出现异常:访问浏览器失败", 0);
      break;
    default:
      break;
    }
    super.handleMessage(paramMessage);
  }
}
