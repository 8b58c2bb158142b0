/*
 * Opens the puzzle screen for the selected pictures when at least two are chosen, using
 * operationRunning to refuse a second start during the call.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;

import java.util.Vector;

final class PinTuClickListener implements View.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    PinTuClickListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(View view) {
        try {
            if (PuzzleState.selectedPics.size() <= 1) {
                Toast.makeText(this.galleryActivity, "拼图需要至少2张图片", Toast.LENGTH_SHORT).show();
            } else if (!this.galleryActivity.operationRunning) {
                this.galleryActivity.operationRunning = true;
                // Vector equality compares elements in order, so the same pictures in the same
                // order set picsChanged to 0; any difference copies the selection and sets 1.
                if (PuzzleState.picPaths.equals(PuzzleState.selectedPics)) {
                    PuzzleState.picsChanged = 0;
                } else {
                    PuzzleState.picPaths.clear();
                    PuzzleState.picPaths = (Vector) PuzzleState.selectedPics.clone();
                    PuzzleState.picsChanged = 1;
                }
                this.galleryActivity.startActivityForResult(new Intent(this.galleryActivity, PinTuTabActivity.class), 121);
                System.gc();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            // The flag is cleared in finally, so it only blocks re-entry while this call runs,
            // including the toast path.
            this.galleryActivity.operationRunning = false;
        }
    }
}
