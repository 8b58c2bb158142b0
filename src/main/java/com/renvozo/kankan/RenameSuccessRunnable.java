/*
 * Same completion steps as RenameDoneRunnable, for a rename that needed no overwrite prompt: it
 * sets the flag, puts the preference, then updates the database and list from oldPath to its
 * sibling named newName.
 */
package com.renvozo.kankan;

final class RenameSuccessRunnable
  implements Runnable
{
  final FileRenameListener parent;
  private final String oldPath;
  private final String newName;

  RenameSuccessRunnable(FileRenameListener parent, String oldPath, String newName)
  {
    this.parent = parent;
    this.oldPath = oldPath;
    this.newName = newName;
  }

  @Override
  public final void run()
  {
    GalleryPickerActivity.renamePending = true;
    parent.activity.gridPrefs.edit().putBoolean("isRename", GalleryPickerActivity.renamePending);
    if (parent.activity.thumbnailDb != null)
    {
      // If oldPath has no "/", lastIndexOf gives -1, the substring is empty and the new path is
      // just newName.
      String newPath = oldPath.substring(0, 1 + oldPath.lastIndexOf("/")) + newName;
      parent.activity.thumbnailDb.renameFolder(oldPath, newPath);
      parent.activity.replacePathPrefix(oldPath, newPath, newName);
    }
  }
}
