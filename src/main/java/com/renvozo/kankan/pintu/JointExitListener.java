/*
 * Dialog button handler that leaves the joint screen: it clears both picture lists, stores 2 under
 * tabID, saves seal folders, resets picsChanged, frees bitmaps and finishes.
 */
package com.renvozo.kankan.pintu;

import android.content.DialogInterface;

/**
 * 完成监听接口
 */
final class JointExitListener implements DialogInterface.OnClickListener {
	final JointActivity activity;

	JointExitListener(JointActivity appThis) {
		activity = appThis;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		PuzzleState.picPaths.clear();
		PinTuTabActivity.editor.putInt("tabID", 2);
		PinTuTabActivity.editor.commit();
		JointActivity.jointPicPaths.clear();
		SealFolderStore.saveSealFolders();
		PuzzleState.picsChanged = 0;
		activity.recycleBitmaps();
		activity.finish();
	}
}
