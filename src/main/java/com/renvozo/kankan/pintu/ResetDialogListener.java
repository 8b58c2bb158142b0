/*
 * Dialog button handler that does the same reset as ResetClickListener but without checking
 * isBusy. It copies the picture paths into selectedPics, clears picPaths, releases resources,
 * saves state and finishes the activity, then clears isBusy.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

import java.util.Vector;

final class ResetDialogListener implements DialogInterface.OnClickListener {
    final TemplateActivity t;

    ResetDialogListener(TemplateActivity activity) {
        t = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        PinTuTabActivity.editor.putInt("tabID", 0);
        PinTuTabActivity.editor.commit();

        PuzzleState.picsChanged = 0;
        PuzzleState.selectedPics.clear();
        PuzzleState.selectedPics = (Vector<String>) PuzzleState.picPaths.clone();
        PuzzleState.picPaths.clear();

        t.releaseResources();

        TemplateActivity.resetSelection();
        SealFolderStore.saveSealFolders();
        t.finish();
        t.isBusy = false;
    }
}
