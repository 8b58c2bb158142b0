package com.renvozo.kankan;

/**
 * Records an overwrite rename in the thumbnail database and shows the result.
 */
final class RenameDoneRunnable
  implements Runnable
{
  final OverwriteConfirmListener parent;
  private final String oldPath;
  private final String renamePath;

  RenameDoneRunnable(OverwriteConfirmListener parent, String oldPath, String renamePath)
  {
    this.parent = parent;
    this.oldPath = oldPath;
    this.renamePath = renamePath;
  }

  @Override
  public final void run()
  {
    GalleryPickerActivity.renamePending = true;
    // The editor is never committed or applied, so only the static flag takes effect.
    parent.parent.activity.gridPrefs.edit().putBoolean("isRename", GalleryPickerActivity.renamePending);
    if (parent.parent.activity.thumbnailDb != null)
    {
      // Keeps the directory of oldPath, slash included: "/a/b/x" with "y" gives "/a/b/y".
      String str = oldPath.substring(0, 1 + oldPath.lastIndexOf("/")) + renamePath;
      parent.parent.activity.thumbnailDb.renameFolder(oldPath, str);
      parent.parent.activity.showMessage(oldPath, str, renamePath);
    }
  }
}
