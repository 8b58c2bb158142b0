/*
 * Click handler that opens GalleryPickerActivity to pick an image, using request code 1 and the
 * kankanpintu extra, and sets skipCode to 1 first. isBusy is cleared right after the launch, not
 * when the result returns.
 */
package com.renvozo.kankan.pintu;

import android.content.Intent;
import android.view.View;

import com.renvozo.kankan.GalleryPickerActivity;
import com.renvozo.kankan.mtxx.DebugLog;

final class PickImageClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private PickImageClickListener(TemplateActivity activity) {
        t = activity;
    }

    PickImageClickListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        try {
            if (!t.isBusy) {
                t.isBusy = true;
                TemplateActivity.skipCode = 1;
                Intent intent = new Intent(t, GalleryPickerActivity.class);
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                intent.putExtra("kankanpintu", true);
                t.startActivityForResult(intent, 1);
                t.isBusy = false;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
