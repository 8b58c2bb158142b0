/*
 * Timer task that fetches the InputMethodManager from usernameInput's context, stores it on the
 * activity and toggles the soft keyboard; RenrenShareHandler runs it at once for message 4097.
 */
package com.renvozo.kankan.mtxx;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class RenrenInputToggleTask extends TimerTask {
   final RenrenShareHandler handler;

   RenrenInputToggleTask(RenrenShareHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void run() {
      this.handler.activity.inputMethodManager = (InputMethodManager)this.handler.activity.usernameInput.getContext().getSystemService("input_method");
      this.handler.activity.inputMethodManager.toggleSoftInput(0, 1);
   }
}
