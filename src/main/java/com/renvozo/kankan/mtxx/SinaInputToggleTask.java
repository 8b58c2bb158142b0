/*
 * Timer task that fetches the InputMethodManager from contentEdit's context, keeps it on the
 * activity and toggles the soft keyboard from the timer's thread.
 */
package com.renvozo.kankan.mtxx;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class SinaInputToggleTask extends TimerTask {
   final SharePicToSinaActivity activity;

   SinaInputToggleTask(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.inputMethodManager = (InputMethodManager)this.activity.contentEdit.getContext().getSystemService("input_method");
      this.activity.inputMethodManager.toggleSoftInput(0, 1);
   }
}
