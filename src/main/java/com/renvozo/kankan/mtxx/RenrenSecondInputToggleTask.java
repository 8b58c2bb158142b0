/*
 * Timer task that fetches the InputMethodManager from shareInput's context, stores it as
 * inputMethodManagerAlt and toggles the soft keyboard; RenrenShareHandler runs it at once for
 * message 4099.
 */
package com.renvozo.kankan.mtxx;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class RenrenSecondInputToggleTask extends TimerTask {
   final RenrenShareHandler handler;

   RenrenSecondInputToggleTask(RenrenShareHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void run() {
      this.handler.activity.inputMethodManagerAlt = (InputMethodManager)this.handler.activity.shareInput.getContext().getSystemService("input_method");
      this.handler.activity.inputMethodManagerAlt.toggleSoftInput(0, 1);
   }
}
