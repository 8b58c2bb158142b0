/*
 * Handles the confirm button of a create-folder dialog. It reads the typed name, checks it with
 * GalleryPickerActivity.isValidFolderName and creates the folder under parentPath; an existing
 * folder gets an alert instead. After a successful mkdirs the activity's isNewFolder flag picks
 * the next step: return the absolute path as an activity result and finish, or store it in
 * SharedPreferences and reload the current folder listing.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.renvozo.kankan.GalleryPickerActivity;

import java.io.File;

/**
 * 用于创建文件夹
 * 
 */
final class CreateFolderListener implements DialogInterface.OnClickListener
{
	private final Context context;
	private final EditText nameInput;
	/**
	 * Starts as the empty string and is overwritten with the typed name on every click.
	 */
	String folderName;
	private final String parentPath;
	final ChooseFolderActivity activity;

	CreateFolderListener(ChooseFolderActivity activity, EditText nameInput,
			String parentPath, Context context)
	{
		this.activity = activity;
		this.nameInput = nameInput;
		this.parentPath = parentPath;
		this.context = context;
		folderName = "";
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		folderName = nameInput.getText().toString();
		String tag = ChooseFolderActivity.TAG;
		String logMessage = "createFolder->foldername=" + folderName;
		DebugLog.trace();
		try
		{
			if (folderName != null)
			{
				if (GalleryPickerActivity.isValidFolderName(folderName))
				{
					// The name is joined to the parent with a slash, so parent /sdcard/pics and
					// name trip give /sdcard/pics/trip.
					File folder = new File(parentPath + "/" + folderName);
					tag = ChooseFolderActivity.TAG;
					logMessage = "createFolder->foldername=" + folderName + " folder="
							+ folder;
					DebugLog.trace();
					tag = ChooseFolderActivity.TAG;
					logMessage = "createFolder->folder.exists()=" + folder.exists();
					DebugLog.trace();
					// An existing folder is reported and left alone, so mkdirs below only runs for
					// a new path.
					if (folder.exists())
					{
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("文件夹已存在")
								.setPositiveButton("确定", null).setCancelable(false)
								.create().show();
					}
					else
					{
						// mkdirs also creates any missing parent directories and returns false
						// when the folder could not be made.
						boolean mkdirResult = folder.mkdirs();

						tag = ChooseFolderActivity.TAG;
						logMessage = "createFolder->folder.mkdirs() Result="
								+ mkdirResult;
						DebugLog.trace();
						if (mkdirResult)
						{
							// With isNewFolder set, the new path goes back in the newfolderpath
							// extra with RESULT_OK and the chooser closes.
							if (activity.isNewFolder)
							{
								Intent backIntent = new Intent(activity,
										GalleryPickerActivity.class);
								backIntent.putExtra("newfolderpath",
										folder.getAbsolutePath());
								activity.setResult(Activity.RESULT_OK, backIntent);
								activity.finish();
							}
							else
							{// 若mkdirs成功（在当前文件夹下新建了文件夹），将新增的文件夹路径记录到SharedPreferences
								SharedPreferences sp = activity.getSharedPreferences(
										"newfolderpath", Context.MODE_PRIVATE);
								// Both branches commit the new absolute path under newfolderpath,
								// so the key ends up holding the most recently created folder.
								if (sp.getString("newfolderpath", null) == null)
								{
									SharedPreferences.Editor editor = sp.edit().putString(
											"newfolderpath", folder.getAbsolutePath());
									editor.commit();
								}
								else
								{
									sp.edit().remove("newfolderpath");
									SharedPreferences.Editor editor = sp.edit().putString(
											"newfolderpath", folder.getAbsolutePath());
									editor.commit();
								}
								activity.loadFolder(this.parentPath);
							}
						}
						else
						{
							tag = ChooseFolderActivity.TAG;
							DebugLog.trace();
							Toast.makeText(activity,
									"文件名中不能包含|\\/:*?\"<>中的任一字符",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(activity,
							"文件名中不能包含|\\/:*?\"<>中的任一字符", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions from file access or dialogs are logged here and not rethrown.
			DebugLog.logException(e);
		}
	}
}
