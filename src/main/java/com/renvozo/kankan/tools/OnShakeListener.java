/*
 * Callback that ShakeDetector calls once for each detected shake.
 */
package com.renvozo.kankan.tools;

public interface OnShakeListener {
	public void onShake();
}
