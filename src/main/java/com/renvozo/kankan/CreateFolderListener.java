/*
 * Positive-button handler of a new-folder dialog: reads the typed name, validates it, creates the
 * directory under parentPath and, on success, records it in the thumbnail database and inserts it
 * into the activity's folder list in name order. The created absolute path is then stored in the
 * "newfolderpath" preferences. An existing folder gets an alert dialog, while an invalid name or a
 * failed mkdirs gets a toast. Exceptions are logged, not rethrown.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;

final class CreateFolderListener
  implements DialogInterface.OnClickListener
{
  final GalleryPickerActivity activity;
  private final EditText input;
  private final String parentPath;
  private final Context context;
  /**
   * Last name read from the input; starts empty and is overwritten on every click.
   */
  String folderName = "";

  CreateFolderListener(GalleryPickerActivity activity, EditText input, String parentPath, Context context)
  {
    this.activity = activity;
    this.input = input;
    this.parentPath = parentPath;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Read at click time, so the text present when the button is pressed is used.
    this.folderName = input.getText().toString();
    String msg = "createFolder->foldername=" + this.folderName;
    DebugLog.trace();
    try
    {
      if (this.folderName != null)
      {
        if (GalleryPickerActivity.isValidFolderName(this.folderName))
        {
          File folder = new File(parentPath + "/" + this.folderName);
          String str = "createFolder->foldername=" + this.folderName + " folder=" + folder;
          DebugLog.trace();
          String existsMsg = "createFolder->folder.exists()=" + folder.exists();
          DebugLog.trace();
          // An existing folder is not recreated; the user only sees a non-cancelable alert with an
          // OK button.
          if (folder.exists())
          {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("文件夹已存在").setPositiveButton("确定", null).setCancelable(false).create().show();
          }
          else
          {
            boolean bool = folder.mkdirs();
            // folderCreated mirrors the mkdirs result, including false on failure.
            activity.folderCreated = bool;
            String resultMsg = "createFolder->folder.mkdirs() Result=" + bool;
            DebugLog.trace();
            if (bool)
            {
              // The bucket uses the folder's absolute path and modification time; its third
              // argument is null.
              MediaBucket localMediaBucket = new MediaBucket(folder.getAbsolutePath(), folder.lastModified(), null);
              activity.thumbnailDb.replaceFolder(localMediaBucket);
              int i = activity.folderAdapter.items.size();
              // With zero or one items (one being the "new folder" cell) the folder goes first; the
              // loop below does not run.
              if ((i == 1) || (i == 0))
                activity.updateFolderItem(localMediaBucket, 0, true);
              // Insert the new folder in alphabetical order by name
              for (int j = 1; j < i; j++)
              {
                // Items with a null name are skipped; the first named item that sorts after the
                // new name, ignoring case, gives the index. Example: items [cell, "b", "d"] and
                // name "c": j = 1 fails, j = 2 matches, so the folder goes to index 2.
                if ((activity.folderAdapter.items.get(j).name != null)
                    && (localMediaBucket.name.compareToIgnoreCase(activity.folderAdapter.items.get(j).name) < 0))
                {
                  activity.updateFolderItem(localMediaBucket, j, true);
                  break;
                }
                // When the last index is reached without a match, the position passed is i - 1;
                // e.g. items [cell, "b"] and name "c" give j = 1, no match, so index 1.
                if (j == i - 1)
                  activity.updateFolderItem(localMediaBucket, i - 1, true);
              }
              // File name and key are both "newfolderpath"; both branches commit the new absolute
              // path and return, skipping the failure toast below.
              SharedPreferences localSharedPreferences = activity.getSharedPreferences("newfolderpath", Context.MODE_PRIVATE);
              if (localSharedPreferences.getString("newfolderpath", null) == null)
              {
                localSharedPreferences.edit().putString("newfolderpath", folder.getAbsolutePath()).commit();
                return;
              }
              localSharedPreferences.edit().remove("newfolderpath");
              localSharedPreferences.edit().putString("newfolderpath", folder.getAbsolutePath()).commit();
              return;
            }
            // Reached only when mkdirs returned false.
            DebugLog.trace();
            Toast.makeText(activity, "文件名中不能包含|\\/:*?\"<>中的任一字符", Toast.LENGTH_SHORT).show();
          }
        }
        else
        {
          // Shown when isValidFolderName rejects the name.
          Toast.makeText(activity, "文件名不能包含以下字符哦 \n \\  /　:　*　?　\"　<　>　|  '", Toast.LENGTH_SHORT).show();
        }
      }
    }
    catch (Exception localException)
    {
      // Errors from the file or list steps end here and are not rethrown.
      DebugLog.logException(localException);
    }
  }
}
