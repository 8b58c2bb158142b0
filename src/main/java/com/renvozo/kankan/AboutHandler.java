/*
 * Handles UI messages for AboutActivity on the looper of the thread that created it, switching on
 * Message.what to update the activity's feedback screen. Each known code either shows a
 * network-error dialog, shows a toast through the activity's notifier, or resets the views and
 * clears the submitting flag so another submission can start. Unknown codes fall through to the
 * default Handler behavior.
 */
package com.renvozo.kankan;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenApi;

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
    case 262:
      NetworkUtils.showNetworkErrorDialog(activity, paramMessage.arg1);
      break;
    // Returns from the feedback panel to the main view and hides the soft keyboard using the
    // contact field's window token.
    case 265:
      activity.resetState();
      activity.mainView.setVisibility(View.VISIBLE);
      activity.feedbackView.setVisibility(View.GONE);
      activity.inputMethodManager.hideSoftInputFromWindow(activity.contactInput.getWindowToken(), 0);
      activity.resetState();
      activity.submitting = false;
      break;
    case 272:
      activity.resetState();
      activity.contactInput.setText("");
      activity.contentInput.setText("");
      activity.submitting = false;
      break;
    // Hides the progress indicator before the activity sends the feedback.
    case 274:
      activity.hideProgress();
      activity.sendFeedback();
      break;
    // Network-failure path: hides progress and re-enables both input fields so the user can edit
    // and retry.
    case 275:
      activity.progressView.setVisibility(View.GONE);
      activity.notifier.showMessage("没有可用网络或者网络状况异常", Toast.LENGTH_SHORT);
      activity.contactInput.setEnabled(true);
      activity.contactInput.setFocusableInTouchMode(true);
      activity.contentInput.setEnabled(true);
      activity.contentInput.setFocusableInTouchMode(true);
      break;
    case 277:
      // The failure text appends RenrenApi.lastResponse, a static field read at the moment this
      // message is handled.
      activity.notifier.showMessage("操作失败：" + RenrenApi.lastResponse, Toast.LENGTH_SHORT);
      break;
    case 278:
      activity.notifier.showMessage("发送意见成功", Toast.LENGTH_SHORT);
      activity.progressView.setVisibility(View.GONE);
      break;
    case 279:
      // arg1 carries the error code shown to the user; the network dialog case also passes arg1.
      activity.notifier.showMessage("操作失败，错误码" + paramMessage.arg1, Toast.LENGTH_SHORT);
      break;
    case 280:
      activity.notifier.showMessage("出现异常:访问浏览器失败", Toast.LENGTH_SHORT);
      break;
    default:
      break;
    }
    super.handleMessage(paramMessage);
  }
}
