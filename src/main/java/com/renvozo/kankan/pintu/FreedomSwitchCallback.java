/*
 * On a shake, starts a FreedomStyleSwitcher thread for the next layout, but only when tab 1 is
 * showing, pictures are chosen and no switch is running, as bWaiting shows.
 */
package com.renvozo.kankan.pintu;

import com.renvozo.kankan.tools.OnShakeListener;

final class FreedomSwitchCallback implements OnShakeListener {
	final FreedomActivity activity;

	private FreedomSwitchCallback(FreedomActivity appThis) {
		activity = appThis;
	}

	FreedomSwitchCallback(FreedomActivity appThis, byte unused) {
		this(appThis);
	}

	public final void onShake() {
		if ((PinTuTabActivity.currentTab == 1) && (PuzzleState.picPaths.size() > 0) && (!activity.bWaiting)) {
			Thread switchThread = new Thread(new FreedomStyleSwitcher(this));
			switchThread.start();
		}
	}
}
