/*
 * Positive-button handler of the rename dialog: validates the name from activity.renameEdit,
 * builds the target path beside the file and renames it. An empty name gets a toast, and an
 * existing target with a different name leads to an overwrite prompt through
 * OverwriteConfirmListener. A successful direct rename posts RenameSuccessRunnable to update the
 * thumbnail database and list.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class FileRenameListener implements DialogInterface.OnClickListener
{
  final GalleryPickerActivity activity;
  private final File file;
  private final String oldPath;

  FileRenameListener(GalleryPickerActivity activity, File file, String oldPath)
  {
    this.activity = activity;
    this.file = file;
    this.oldPath = oldPath;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String newName = activity.renameEdit.getText().toString();
    if (GalleryPickerActivity.isValidFolderName(newName))
    {
      String str1 = file.getParentFile().getPath();
      String str2 = str1 + "/" + newName;
      // The empty check follows validation, so an empty name reaches here only if
      // isValidFolderName accepts it.
      if (newName.length() == 0)
      {
        Toast.makeText(activity, "文件名不能为空", Toast.LENGTH_LONG).show();
        return;
      }
      File localFile = new File(str2);
      if (localFile.exists())
      {
        // Renaming to the file's own name shows nothing; the method returns either way.
        if (!newName.equals(file.getName()))
          new AlertDialog.Builder(activity).setTitle("注意!").setMessage("文件名已经存在，是否要覆盖?").setPositiveButton("确定", new OverwriteConfirmListener(this, file, str2, oldPath, newName)).setNegativeButton("取消", new CancelRenameListener(this)).show();
        return;
      }
      // Posted to the activity handler so the thumbnail record and message are updated after the
      // rename, when it took place.
      if (file.renameTo(new File(str2)))
        activity.handler.post(new RenameSuccessRunnable(this, oldPath, newName));
      return;
    }
    Toast.makeText(activity, "文件名不能包含以下字符哦 \n \\  /　:　*　?　\"　<　>　|  '", Toast.LENGTH_SHORT).show();
  }
}
