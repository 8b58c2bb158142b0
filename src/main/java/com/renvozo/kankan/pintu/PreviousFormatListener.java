/*
 * Click handler that steps back to the previous format for the current picture count, wrapping
 * from the first to the last. It saves the index and applies the format with PicProcessTask mode
 * 1. formatCount is worked out once from the format lists and reused.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;

final class PreviousFormatListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private PreviousFormatListener(TemplateActivity activity) {
        t = activity;
    }

    PreviousFormatListener(TemplateActivity activity, byte byte0) {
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

            // With 4 formats, index 1 becomes 5 and then 4. Other indexes just drop by one, which
            // keeps the range 1 to formatCount.
            if (1 == TemplateActivity.formatIndex)
                TemplateActivity.formatIndex = t.formatCount + 1;
            TemplateActivity.formatIndex--;

            ExceptionPrefs.saveInt("mAvailableFormatIndex", TemplateActivity.formatIndex);

            new Thread(new PicProcessTask(t, TemplateActivity.formatIndex, 1)).start();
        }
    }
}
