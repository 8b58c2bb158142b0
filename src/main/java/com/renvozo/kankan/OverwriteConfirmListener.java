package com.renvozo.kankan;

import android.content.DialogInterface;

import java.io.File;

/**
 * Positive button of the overwrite prompt; renames onto the existing target path.
 */
final class OverwriteConfirmListener
  implements DialogInterface.OnClickListener
{
  final FileRenameListener parent;
  private final File file;
  private final String targetPath;
  private final String oldPath;
  private final String newName;

  OverwriteConfirmListener(FileRenameListener parent, File file, String targetPath, String oldPath, String newName)
  {
    this.parent = parent;
    this.file = file;
    this.targetPath = targetPath;
    this.oldPath = oldPath;
    this.newName = newName;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Only a rename that took place is recorded; a failed one leaves the cache and the list.
    if (file.renameTo(new File(targetPath)))
      parent.activity.handler.post(new RenameDoneRunnable(this, oldPath, newName));
  }
}
