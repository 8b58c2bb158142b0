/*
 * Shake callback that advances to the next format the way NextFormatListener does on a click,
 * wrapping around, saving the index and starting PicProcessTask in mode 1. It only acts when tab 0
 * is current and isBusy is not set.
 */
package com.renvozo.kankan.pintu;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.tools.OnShakeListener;

final class ShakeFormatListener implements OnShakeListener {
    final TemplateActivity t;

    private ShakeFormatListener(TemplateActivity activity) {
        t = activity;
    }

    ShakeFormatListener(TemplateActivity templateactivity, byte byte0) {
        this(templateactivity);
    }

    @Override
    public final void onShake() {
    	String strx = (new StringBuilder()).append("onShake run ; isProcessing is").append(t.isBusy).toString();
		DebugLog.trace();
        // The tab check comes before isBusy is set, so shakes on other tabs leave the flag
        // untouched.
        if (PinTuTabActivity.currentTab != 0) {
            return;
        }

        if (t.isBusy) {
            return;
        }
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

        // With 3 formats the index cycles 1, 2, 3, 1.
        if (t.formatCount == TemplateActivity.formatIndex) {
            TemplateActivity.formatIndex = 0;
        }
        TemplateActivity.formatIndex++;
        ExceptionPrefs.saveInt("mAvailableFormatIndex", TemplateActivity.formatIndex);

        new Thread(new PicProcessTask(t, TemplateActivity.formatIndex, 1)).start();
        return;
    }
}
