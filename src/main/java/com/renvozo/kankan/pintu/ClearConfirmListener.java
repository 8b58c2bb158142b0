/*
 * Leaves the puzzle without saving: it clears the selected picture paths, stores tab id 1 in the
 * shared editor and commits it, saves the seal folders, resets the change counter, then refreshes
 * and closes the activity.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

/**
 * 返回拼图 - 确定点击按钮监听器
 */
final class ClearConfirmListener implements DialogInterface.OnClickListener {
    final FreedomActivity activity;

    /**
     * 初始化参数
     * 
     * @param parent : the activity
     */
    ClearConfirmListener(FreedomActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PuzzleState.picPaths.clear();
        PinTuTabActivity.editor.putInt("tabID", 1);
        PinTuTabActivity.editor.commit();
        SealFolderStore.saveSealFolders();
        PuzzleState.picsChanged = 0;
        this.activity.refreshView();
        this.activity.finish();
    }
}
