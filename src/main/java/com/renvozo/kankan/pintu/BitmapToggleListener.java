/*
 * Click handler that hides the piece toolbar, shows the tab indicators again and puts the
 * template's stored bitmap back into the preview. It does nothing while the shared isBusy flag is
 * set.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;

final class BitmapToggleListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private BitmapToggleListener(TemplateActivity activity) {
        t = activity;
    }

    BitmapToggleListener(TemplateActivity templateActivity, byte byte0) {
        this(templateActivity);
    }

    @Override
    public final void onClick(View v) {
        if (!t.isBusy) {
            DebugLog.traceEnd();
            t.isBusy = true;
            t.pieceToolbar.setVisibility(View.GONE);
            PinTuTabActivity.showIndicators();
            t.previewImage.setImageBitmap(t.templateData.bitmap);
            DebugLog.traceEnd();
            t.isBusy = false;
        }
    }
}
