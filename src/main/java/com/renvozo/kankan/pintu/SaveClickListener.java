package com.renvozo.kankan.pintu;

import android.view.View;

import java.util.Vector;

/**
 * 拼图 - 点击保存按钮
 */
final class SaveClickListener implements View.OnClickListener {
    final FreedomActivity activity;

    /**
     * 初始化参数
     * 
     * @param parent : the parent
     */
    SaveClickListener(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        PuzzleState.selectedPics.clear();
        // The current selection is cloned into selectedPics before picPaths is cleared. Reversing
        // these steps would back up an empty list.
        PuzzleState.selectedPics = (Vector) PuzzleState.picPaths
                .clone();
        PuzzleState.picPaths.clear();
        // After saving, the same reset as the clear dialog is applied: tab 1, seal folders saved,
        // mode 0, then finish.
        PinTuTabActivity.editor.putInt("tabID", 1);
        PinTuTabActivity.editor.commit();
        SealFolderStore.saveSealFolders();
        PuzzleState.picsChanged = 0;
        this.activity.refreshView();
        this.activity.finish();
    }
}
