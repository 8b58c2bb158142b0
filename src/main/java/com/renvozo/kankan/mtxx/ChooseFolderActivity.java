/*
 * Lets the user browse folders under a fixed root and pick one, showing the current path, the
 * parent folder's name and the list of subfolders. onCreate chooses the starting folder from the
 * intent extras, or from external storage when creating a new folder, and wires the buttons to a
 * shared click listener. onResume binds FolderAdapter and calls loadFolder, which refreshes the
 * entries, the checked array and the path views. loadFolder also pre-selects the subfolder whose
 * path matches the last new-folder path saved in preferences. goUp and the back key walk toward
 * rootPath and stop there.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.kankan.R;
import com.renvozo.kankan.tools.StorageUtils;

public class ChooseFolderActivity extends Activity {
	static String TAG = "choosefolder";
	FolderAdapter adapter = new FolderAdapter(this, this);
	ListView folderList;
	/**
	 * One flag per entry in entries; loadFolder reallocates it on every load, so its length always
	 * matches the current listing and earlier check marks are cleared.
	 */
	boolean[] checked;
	ChooseFolderClickListener clickListener;
	TextView emptyView;
	Button newFolderButton;
	Button backButton;
	ImageButton upButton;
	TextView pathView, parentPathView;
	/**
	 * goUp compares currentPath with rootPath using equals, so both must use the same form,
	 * including the trailing slash.
	 */
	String rootPath, currentPath, savePath;
	String[] entries;
	protected String selectedName;
	StorageUtils fileUtil;
	boolean isNewFolder = false;
	boolean isCopy = false;
	boolean isCut = false;
	String srcFile = null;
	/**
	 * Re-read from the newfolderpath preference on each loadFolder, with the current value as the
	 * default when the key is absent.
	 */
	private String lastNewFolderPath = null;

	/**
	 * The dialog's name field starts with a default name, fully selected so typing replaces it.
	 * Confirming hands the field and the target path to CreateFolderListener; cancelling does
	 * nothing.
	 */
	public final void showCreateFolderDialog(final Context context,
			final String path) {
		final EditText nameInput = new EditText(context);
		nameInput.setText("新建文件夹");
		nameInput.setSelection(nameInput.length());
		nameInput.selectAll();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请输入文件夹名").setView(nameInput)
				.setPositiveButton("确定", new CreateFolderListener(this, nameInput, path, context))
				.setNegativeButton("取消", null).create().show();
	}

	final void loadFolder(String p) {
		try {
			SharedPreferences preferences = getSharedPreferences(
					"newfolderpath", Context.MODE_PRIVATE);
			lastNewFolderPath = preferences.getString("newfolderpath",
					lastNewFolderPath);
			// If entries.length is zero, the empty message is shown and the loop below does
			// nothing.
			entries = fileUtil.listFolders(p);
			if (entries.length == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			checked = new boolean[entries.length];
			currentPath = p;
			selectedName = null;
			pathView.setText(currentPath);
			parentPathView.setText(fileUtil.getParentFolderName(currentPath));
			for (int i = 0; i < entries.length; ++i) {
				// Entries are appended to currentPath without adding a separator, so currentPath
				// must end with one: "/sdcard/" + "DCIM" gives "/sdcard/DCIM". That path is
				// compared case-insensitively with the saved path after stripMntPrefix.
				String dirPstr = currentPath + entries[i];
				if (lastNewFolderPath != null
						&& dirPstr.equalsIgnoreCase(fileUtil
								.stripMntPrefix(lastNewFolderPath))) {
					selectedName = entries[i];
					checked[i] = true;
					// The adapter is bound again before setSelection(i) so the list scrolls to the
					// matched row; if several entries match, the last one becomes selectedName.
					folderList.setAdapter(adapter);
					folderList.setSelection(i);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Returns false at the root or on an exception, so onKeyDown falls back to the default back
	 * handling. Otherwise it loads the parent folder from getValidParentDir and returns true.
	 */
	public final boolean goUp() {
		try {
			if (rootPath.equals(currentPath)) {
				return false;
			}
			String previousPath = fileUtil.getValidParentDir(currentPath);
			loadFolder(previousPath);
			return true;
		} catch (Exception localException) {
			DebugLog.logException(localException);
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.trace();
		setContentView(R.layout.file_picker_folder_list);
		fileUtil = new StorageUtils();
		// Upper limit for goUp; navigation never goes above this path.
		rootPath = "/sdcard/";
		isNewFolder = getIntent().getBooleanExtra("isNewfolder", false);
		isCopy = getIntent().getBooleanExtra("isCopy", false);
		isCut = getIntent().getBooleanExtra("isCut", false);
		srcFile = getIntent().getStringExtra("srcFile");
		// When not creating a new folder, browsing starts at the parent of curPath. If that extra
		// is missing or empty, it starts at the parent of the stored save directory.
		if (isNewFolder == false) {
			savePath = getIntent().getStringExtra("curPath");
			if (savePath == null || savePath.equalsIgnoreCase("")) {
				savePath = fileUtil.stripMntPrefix(ShareState.mtkkDirPath);
			}
			DebugLog.trace();
			currentPath = fileUtil.getValidParentDir(savePath);
		} else {
			currentPath = fileUtil.getValidParentDir(Environment
					.getExternalStorageDirectory().getPath());
		}
		clickListener = new ChooseFolderClickListener(this, (byte) 0);
		folderList = (ListView) findViewById(R.id.folderlist);
		folderList.setSelector(R.drawable.list_selector_holo_dark_grey);
		folderList.setOnItemClickListener(new FolderItemClickListener(this,
				(byte) 0));
		emptyView = (TextView) findViewById(R.id.emptymsg);
		newFolderButton = (Button) findViewById(R.id.btn_choosefolder_newfolder);
		newFolderButton.setOnClickListener(clickListener);
		upButton = ((ImageButton) findViewById(R.id.tv_returnParentPath));
		upButton.setOnClickListener(clickListener);
		pathView = ((TextView) findViewById(R.id.textview_path));
		backButton = ((Button) findViewById(R.id.btn_choosefolder_back));
		backButton.setOnClickListener(clickListener);
		parentPathView = ((TextView) findViewById(R.id.textview_parent_path));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goUp()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the listing for currentPath and re-reads the saved
		// new-folder path.
		folderList.setAdapter(adapter);
		loadFolder(currentPath);
	}
}
