/*
 * Handles the click that submits the about screen's feedback form. Unless a submission is already
 * running, it copies the typed advice into the activity, appends a device summary, and reads the
 * contact text. If either field has text, it shows the progress view and starts a
 * NetworkCheckThread holding this listener. Any exception along the way is logged and not thrown
 * back to the click dispatcher.
 */
package com.renvozo.kankan;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

final class FeedbackClickListener implements View.OnClickListener {

    final AboutActivity activity;

    FeedbackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Repeat taps are ignored while the activity's submitting flag is set.
        if (this.activity.submitting) {
            return;
        }
        try {
            this.activity.adviseContents = this.activity.contentInput.getText()
                    .toString();

            String userInfo =
                    Build.MANUFACTURER + "_" + Build.MODEL;

            userInfo = userInfo + ","
                    + Build.VERSION.RELEASE;

            Display display = this.activity.getWindowManager()
                    .getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Screen width and height are also stored in ShareState.
            ShareState.displayWidth = displayMetrics.widthPixels;
            ShareState.displayHeight = displayMetrics.heightPixels;

            String screenResolution =
                    displayMetrics.widthPixels + "X" + displayMetrics.heightPixels;

            // The suffix looks like (MANUFACTURER_MODEL,RELEASE,WIDTHXHEIGHT,max memory), for
            // example 1080X1920 for a screen 1080 pixels wide, and is appended to the advice text.
            userInfo = "(" + userInfo + "," + screenResolution + ","
                    + DebugLog.getMaxMemoryMb() + ")";

            activity.adviseContents += userInfo;

            activity.adviseContactWays = this.activity.contactInput.getText()
                    .toString();

            DebugLog.markBegin();
            // Tests the raw content field, not adviseContents, because adviseContents already
            // carries the device suffix and so is never empty.
            if (this.activity.contentInput.getText().toString().equals("")
                    && this.activity.adviseContactWays.equals("")) {
                DebugLog.markBegin();
                return;
            }

            this.activity.progressView.setVisibility(View.VISIBLE);

            DebugLog.markBegin();
            new NetworkCheckThread(this).start();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
