/*
 * Click handler for sharing. When the image area is shown, nothing is busy and a template exists,
 * it recycles the activity's bitmaps and starts SaveShareThread, which clears isBusy when it ends.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;

final class ShareClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private ShareClickListener(TemplateActivity activity) {
        t = activity;
    }

    ShareClickListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    public final void onClick(View view) {
        try {
            if (t.imageArea.isShown() && !t.isBusy) {
                t.isBusy = true;
                // With no template the flag is cleared here, since no thread will be started to
                // clear it.
                if (t.template == null) {
                    DebugLog.trace();
                    t.isBusy = false;
                    return;
                } else {
                    DebugLog.traceEnd();
                    t.recycleBitmaps();
                    DebugLog.traceEnd();
                    (new SaveShareThread(this)).start();
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
