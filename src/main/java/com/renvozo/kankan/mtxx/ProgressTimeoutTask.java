/*
 * Timer task that posts message 4103 to the Renren activity's uploadTask when it fires;
 * ShareProgressDialog schedules it when the dialog is shown.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

import java.util.TimerTask;

final class ProgressTimeoutTask extends TimerTask {
   final ShareProgressDialog dialog;

   ProgressTimeoutTask(ShareProgressDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      Message message = new Message();
      message.what = 4103;
      this.dialog.activity.uploadTask.sendMessage(message);
   }
}
