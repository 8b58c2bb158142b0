/*
 * Click handler that ends the puzzle session. It saves tab 0 in preferences, moves the current
 * picture paths into selectedPics and empties picPaths. It then releases the activity's resources,
 * resets the selection, saves the seal folders and finishes the activity.
 */
package com.renvozo.kankan.pintu;

import android.view.View;

import java.util.Vector;

final class ResetClickListener implements android.view.View.OnClickListener {
    final TemplateActivity t;

    private ResetClickListener(TemplateActivity activity) {
        t = activity;
    }

    ResetClickListener(TemplateActivity activity, byte byte0) {
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        if (!t.isBusy) {
            t.isBusy = true;
            PinTuTabActivity.editor.putInt("tabID", 0);
            PinTuTabActivity.editor.commit();
            PuzzleState.picsChanged = 0;
            PuzzleState.selectedPics.clear();
            // Cloning before the clear keeps the paths in selectedPics; assigning picPaths itself
            // would empty both lists.
            PuzzleState.selectedPics = (Vector<String>) PuzzleState.picPaths.clone();
            PuzzleState.picPaths.clear();
            t.releaseResources();

            TemplateActivity.resetSelection();
            SealFolderStore.saveSealFolders();
            t.finish();
            t.isBusy = false;
        }
    }
}
