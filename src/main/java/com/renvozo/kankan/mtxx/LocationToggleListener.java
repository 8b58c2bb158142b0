package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.view.View;

import com.renvozo.kankan.R;
import com.renvozo.kankan.tools.LocationTools;

final class LocationToggleListener implements View.OnClickListener {
	final SharePicToSinaActivity activity;

	private LocationToggleListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	LocationToggleListener(SharePicToSinaActivity sharePicActivity, byte unused) {
		this(sharePicActivity);
	}

	@Override
	public final void onClick(View v) {
		// When the initialized flag is off the click starts location, otherwise it turns location
		// off.
		if (!activity.initialized) {
			activity.uploader = new LocationTools();
			int initialState = activity.uploader.start(activity);
			String strMessage = "SharePicToSinaActivity->openLocation->initialstate="
					+ initialState;
			DebugLog.trace();
			// Only a start result of 1 counts as opened; any other value shows the alert and stops
			// the uploader.
			if (initialState == 1) {
				// Opened successfully
				activity.emojiButton.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
				activity.progressBar.setVisibility(View.VISIBLE);
				// The location lookup runs on its own thread so the click handler returns at once.
				Thread locationThread = new Thread(new SinaLocationRunnable(
						activity));
				locationThread.start();
			} else {
				// Open Failed
				AlertDialog alertDialog = new AlertDialog.Builder(
						activity)
						.setTitle("提示")
						.setMessage("设备无法获得位置信息,请设置")
						.setPositiveButton("确定", null).setCancelable(true)
						.create();
				alertDialog.show();
				activity.uploader.stop();
			}
		} else {
			// Clears the flag first so SendPicTask no longer reads a location from this uploader.
			activity.initialized = false;
			activity.emojiButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.img_gps, 0, 0);
			if (activity.uploader != null) {
				activity.uploader.stop();
			}
		}
	}
}
