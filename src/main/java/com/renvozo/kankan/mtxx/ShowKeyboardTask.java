/*
 * Timer task that gets the input method service from the share input's context, stores it on the
 * activity and toggles the soft keyboard.
 */
package com.renvozo.kankan.mtxx;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {

	final SharePicToQzoneActivity activity;
	
	ShowKeyboardTask( SharePicToQzoneActivity cl ) {
		
		activity = cl;
	}
	
	@Override
	public final void run() {

		activity.inputMethodManager = (InputMethodManager) activity.shareInput.getContext().getSystemService( "input_method" );
		activity.inputMethodManager.toggleSoftInput( 0, 1 );
	}
}
