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
		// When location is off the click starts it, otherwise it turns location off.
		if (!activity.locationOn) {
			activity.locationTools = new LocationTools();
			int initialState = activity.locationTools.start(activity);
			String strMessage = "SharePicToSinaActivity->openLocation->initialstate="
					+ initialState;
			DebugLog.trace();
			// Only a start result of 1 counts as opened; any other value shows the alert and stops
			// the location tools.
			if (initialState == 1) {
				// Opened successfully
				activity.locationButton.setCompoundDrawablesWithIntrinsicBounds(0,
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
				activity.locationTools.stop();
			}
		} else {
			// Clears the flag first so SendPicTask no longer reads a location from these tools.
			activity.locationOn = false;
			activity.locationButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.img_gps, 0, 0);
			if (activity.locationTools != null) {
				activity.locationTools.stop();
			}
		}
	}
}
