/*
 * Timer task that looks up the input method service through the Tencent text box's context, stores
 * it in the activity's inputMethodManager, and toggles the soft keyboard.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class KeyboardShowTask extends TimerTask {
	final SharePicToTencentActivity activity;

	KeyboardShowTask(SharePicToTencentActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	@Override
	public final void run() {
		activity.inputMethodManager = (InputMethodManager)
				activity.contentEdit.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Toggling flips the keyboard's current state, so it shows the keyboard only if the
		// keyboard is hidden when the task runs.
		activity.inputMethodManager.toggleSoftInput(
				0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
