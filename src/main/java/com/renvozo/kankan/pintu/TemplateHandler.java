/*
 * Main-thread handler through which worker tasks update the template screen. 258 sets up the
 * preview bitmap after initialization, and 259 shows the piece toolbar with its animation. 260
 * redraws the pieces and clears isBusy. 261 clears the piece selection and hides the toolbar, and
 * 262 refreshes the format count.
 */
package com.renvozo.kankan.pintu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvozo.kankan.mtxx.DebugLog;
import com.mt.mtxx.image.BitmapUtils;

final class TemplateHandler extends Handler {
    final TemplateActivity t;
    Message mMessage;

    TemplateHandler(TemplateActivity activity) {
        t = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 258:
            DebugLog.trace();
            // A bitmap is made only when none is usable. It is the template's frame bitmap when no
            // piece is selected, and otherwise a copy of it.
            if (t.templateData.bitmap == null || t.templateData.bitmap.isRecycled()) {
                if (t.touchListener.mIndex == -1)
                    t.templateData.setBitmap(t.template.getFrameBitmap());
                else {
                    t.templateData.setBitmap(t.template.copyFrameBitmap());
                }
            }

            if (t.templateData.bitmap != null && !t.templateData.bitmap.isRecycled())
                t.previewImage.setImageBitmap(t.templateData.bitmap);
            else {
                t.previewImage.setImageBitmap(null);
            }
            t.refreshFormatCount();

            mMessage = new Message();
            mMessage.what = 262;
            // 262 is queued behind this message, so refreshFormatCount runs again on a later pass
            // of the message loop.
            t.handler.sendMessage(mMessage);

            DebugLog.trace();
            break;

        case 259:
            if (PinTuTabActivity.isIndicatorVisible()) {
                PinTuTabActivity.hideIndicators();
            }
            if (!t.pieceToolbar.isShown()) {
                t.pieceToolbar.startAnimation(t.animation);
                t.pieceToolbar.setVisibility(View.VISIBLE);
            }
            break;

        case 260:
            // arg1 1 comes from PicProcessTask mode 0. The old bitmap is recycled and nulled, so
            // the preview set below shows no image.
            if (msg.arg1 == 1) {
                BitmapUtils.recycleBitmap(t.templateData.bitmap);
                t.templateData.bitmap = null;
                System.gc();
            }

            DebugLog.traceEnd();
            t.touchListener.redraw();
            t.previewImage.setImageBitmap(t.templateData.bitmap);

            DebugLog.traceEnd();

            t.isBusy = false;
            break;

        case 261:
            t.touchListener.mIndex = -1;
            t.pieceToolbar.setVisibility(View.GONE);
            PinTuTabActivity.showIndicators();
            break;

        case 262:
            t.refreshFormatCount();
            break;

        }
        super.handleMessage(msg);
    }
}
