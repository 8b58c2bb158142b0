/*
 * Starts at most one background FreedomSaveTask at a time, using activity.saving as a guard so
 * taps during a save are ignored until the task clears it.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

/**
 * 立即制作监听类
 */
final class FreedomStartListener implements View.OnClickListener {
	final FreedomActivity activity;


	FreedomStartListener(FreedomActivity appThis) {
		activity = appThis;
	}

	public final void onClick(View v) {
		if (!activity.saving) {
			activity.saving = true;

			Thread startThread = new Thread(new FreedomSaveTask(activity));
			startThread.start();
		}
	}
}
