/*
 * Click listener that closes the activity's preview dialog, and does nothing if that dialog is not
 * showing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	
	final SharePicToQzoneActivity activity;

	DismissDialogClickListener( SharePicToQzoneActivity cl ) {
		
		activity = cl;
	}

	@Override
	public final void onClick( View v ) {
		
		if( activity.previewDialog.isShowing() ) {
			
			activity.previewDialog.dismiss();
		}
	}
}
