/*
 * Worker task that puts the newly picked picture, t.picPath, into slot mIndex. It records the
 * path, loads it into the template and builds a PicItem from the slot's rectangle, scale and inner
 * offset. It then makes that item the touch listener's current, selected piece. It posts no
 * message; finally only dismisses its dialog and clears isBusy.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.graphics.Rect;

import com.renvozo.kankan.mtxx.DebugLog;

final class LoadPicTask implements Runnable {
    final TemplateActivity t;
    ProgressDialog progressDialog;

    LoadPicTask(TemplateActivity activity) {
        t = activity;
        progressDialog = ProgressDialog.show(t, "请稍等片刻...", "正在处理", true);
    }

    @Override
    public final void run() {
        try {
            int index = t.touchListener.mIndex;
            String str = (new StringBuilder()).append("LOAD_PIC index is").append(index).toString();
            DebugLog.trace();
            // mIndex must be a valid slot; -1 throws here and ends in the catch with
            // nothing changed.
            PuzzleState.picPaths.set(index, t.picPath);
            t.template.loadFrameAt(t.picPath, index);

            Rect rect = t.template.getRectAt(index);
            PicItem pieceItem = new PicItem(rect.left, rect.top, rect.width(), rect.height());
            pieceItem.doubleScale = t.template.getScaleAt(index);
            t.templateData.pieces[index] = pieceItem;

            Rect rectF = t.template.getInnerRect(index);
            pieceItem.translateX = rectF.left;
            pieceItem.translateY = rectF.top;
            pieceItem.doubleScale = t.template.getScaleAt(index);
            // initializeMatrix runs after translation and scale are set, so the matrix is built
            // from the inner rectangle's corner and the slot's scale.
            pieceItem.initializeMatrix();
            t.touchListener.mCurrentItem = pieceItem;
            t.touchListener.setSelectedFrame(index);

            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            t.isBusy = false;
        }
    }
}
