/*
 * Dialog button handler that closes the activity's dialog with id 0 and then asks the runtime for
 * a garbage collection.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

final class JointDismissListener implements DialogInterface.OnClickListener {
	final JointActivity activity;

	JointDismissListener(JointActivity appThis) {
		activity = appThis;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.dismissDialog(0);
		System.gc();
	}
}
