/*
 * Click handler that advances to the next format for the current number of pictures, wrapping from
 * the last back to the first. It saves the index in preferences and starts a PicProcessTask in
 * mode 1 to apply it. The number of formats is worked out once and cached in formatCount.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

final class NextFormatListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private NextFormatListener(TemplateActivity activity) {
        t = activity;
    }

    NextFormatListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        if (!t.isBusy) {
            t.isBusy = true;
            int picAmount = PuzzleState.picPaths.size();
            if (picAmount <= 0) {
                DebugLog.markSegment();
                t.isBusy = false;
                return;
            }

            if (t.formatCount == 0) {
                if (t.formatPaths == null) {
                    t.formatPaths = StyleResources.loadPatternCategories(t);
                }
                t.formatCount = StyleResources.getStringArraySize(picAmount, t.formatPaths);
            }

            // formatIndex runs from 1 to formatCount: with 4 formats, index 4 resets to 0 and then
            // becomes 1.
            if (t.formatCount == TemplateActivity.formatIndex) {
                TemplateActivity.formatIndex = 0;
            }
            TemplateActivity.formatIndex++;

            ExceptionPrefs.saveInt("mAvailableFormatIndex", TemplateActivity.formatIndex);

            new Thread(new PicProcessTask(t, TemplateActivity.formatIndex, 1)).start();
            return;
        }
    }
}
