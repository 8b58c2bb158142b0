/*
 * Closes the AboutActivity it was created with whenever its view is clicked.
 */
package com.renvozo.kankan;

import android.view.View;

final class FinishOnClickListener2 implements View.OnClickListener {
    final AboutActivity activity;
	
	FinishOnClickListener2(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }
	
	public final void onClick(View view) {
        activity.finish();
    }
}
