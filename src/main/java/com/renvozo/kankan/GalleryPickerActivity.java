/*
 * Shows the photo and video folders found on external storage as one adapter shared by a grid view
 * and a list view. From there the user can open a folder, play it as a slideshow, rename, delete
 * or hide it, create a new one, or pick an image for a caller that asked for one. The scan worker
 * started in onStart runs runScan. runScan fills the list from the thumbnail database or from a
 * native scan through loadFolders, then reconciles it with syncMediaFolders. Every change to the
 * adapter is posted through handler as a runnable, so list positions computed on the worker only
 * take effect once those posts run. The class also sets shared display and save-size values in
 * ShareState and drives a puzzle mode whose picks live in PuzzleState.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.DeviceUtil;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.tools.MountPoint;
import com.renvozo.kankan.tools.ThumbnailDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles clicks for the puzzle, cancel-puzzle, settings and about buttons itself; other views get
 * separate listener objects built with this activity.
 */
public class GalleryPickerActivity extends MTBaseActivity implements View.OnClickListener {
	int versionCode;
	private String versionName;
	String[] illegalChars = new String[] { ":", "?", "<", ">", "/",
			"\\", "*", "|" };
	/**
	 * Folder path compared against in createFolderContextMenu, so the camera folder never offers
	 * the hide entry.
	 */
	public static final String cameraDirPath = Environment
			.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
	/**
	 * Mirrors the "isRename" flag in gridPrefs; onKeyDown reads it on the final back press,
	 * broadcasts a media-mounted intent when it is set, then writes it back as false.
	 */
	public static boolean renamePending = false;
	public static boolean resumed;
	public static boolean isPicking;
	/**
	 * Static so the mode survives across instances; onCreate and onStart reread it from the
	 * "isGridView" preference, using the current value as the default.
	 */
	public static boolean isGridView = true;
	/**
	 * Holds the "isVisible" flag that onRestart checks before showing the bottom bar again.
	 */
	static SharedPreferences visibilityPrefs;
	// 外部存储器下的文件夹列表
	ArrayList folderList = null;
	/**
	 * Shared by gridView and listView, so one change shows in both; its entry with a null path
	 * stands for "new folder".
	 */
	FileDialogAdapter folderAdapter;

	// 初始化缩略图的User or System操作线程
	Thread scanThread;
	Thread errorRestartThread;
	/**
	 * Started only from onCreate, and only for the loading-screen channels; onDestroy drops the
	 * reference after a scan thread has run.
	 */
	private Thread initThread = new Thread(new DelayedCheckRunnable(this));

	private ScrollScreen scrollScreen;
	private Button puzzleButton;
	private Button aboutButton;
	private Button settingsButton;
	private Button cancelPuzzleButton;
	private View overlayBar;

	private HorizontalScrollView thumbScroll;
	LinearLayout selectedThumbsLayout;

	private RelativeLayout selectedLayout;
	private ImageView selectedIcon;
	private Button confirmButton;
	TextView selectedCountText;

	private Animation showAnimation;
	private Animation hideAnimation;
	long startTime;
	TextView titleText;
	boolean pickWallpaper = false;

	/**
	 * Written on the main thread (onStart, onDestroy) and read by runScan on the worker thread,
	 * hence volatile.
	 */
	volatile boolean stopped = false;
	GridView gridView;
	ListView listView;
	ProgressBar progressBar;
	// 文件MEDIA来源表
	ImageScanner mediaQuery;
	ThumbnailDatabase thumbnailDb;
	Drawable placeholderDrawable;
	Drawable galleryThumbDrawable;
	Drawable videoDrawable;
	Handler handler = new Handler();
	/**
	 * True until runScan has done one loadFolders pass; onDestroy sets it again so a later scan
	 * reloads.
	 */
	public boolean needsFullLoad = true;

	ImageView topSettingsButton;
	ImageView viewToggleButton;
	SharedPreferences gridPrefs;
	/**
	 * Returned by showNewFolderDialog as it stands when the dialog opens, because show() returns
	 * before the user answers.
	 */
	boolean folderCreated = false;

	// 重命名对话框
	View renameView;
	EditText renameEdit;

	long lastLoadTime;
	static boolean isLoading;
	static boolean isLoaded;

	/**
	 * Static cache of storage roots, built on the first scanMountPoints call and reused for the
	 * rest of the process.
	 */
	private static ArrayList mountPaths = null;
	public static long installTime;

	View loadingView;
	private ViewGroup topContainer;
	ViewGroup bottomContainer;
	View emptyView;

	// 自动隐藏listener
	private final ScrollListener scrollListener = new ToolbarVisibilityListener(
			this);

	/**
	 * Stops the scan worker before tearing down views: decoding is cancelled and stopped is set
	 * first, then join blocks the main thread until the worker ends, and only then is the adapter
	 * cleared.
	 */
	@Override
	public void onDestroy() {

		if (scanThread != null) {
			ThreadDecodeManager.getInstance()
					.cancelDecode(scanThread, getContentResolver());
			stopped = true;
			needsFullLoad = true;
			// Joining before folderAdapter.clear ensures no scan step is still reading or posting
			// against the adapter when it is emptied.
			try {
				scanThread.join();
			} catch (InterruptedException e) {
				DebugLog.trace();
			}
			scanThread = null;
			initThread = null;
			handler.removeMessages(0);
			folderAdapter.clear();
			folderAdapter.refresh();
		}
		// Runs even when no scan thread existed, so the adapter reference is always dropped on
		// destroy.
		folderAdapter = null;

		if (gridView != null) {
			gridView.setAdapter(null);
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		placeholderDrawable = null;
		galleryThumbDrawable = null;
		videoDrawable = null;

		super.onDestroy();
	}

	/**
	 * Builds a 200x200 folder icon from a file. It takes the cached thumbnail from thumbnailDb, or
	 * else makes a square thumbnail and stores it there. Without a database, no picture is drawn
	 * and the icon stays transparent.
	 */
	private Bitmap loadThumbnail(MediaFile picItem) {
		String path = picItem.path;

		Bitmap thumbnail = null;
		if (thumbnailDb != null) {
			thumbnail = thumbnailDb.getThumbnail(path);
		}
		if (thumbnail == null && thumbnailDb != null) {
			thumbnail = picItem.getSquareThumbnail();
			if (thumbnail != null) {
				thumbnailDb.saveThumbnail(path, thumbnail);
			}
		}
		// The source thumbnail is scaled into the 190x190 box from (10,0) to (200,190) and then
		// recycled, so the caller only ever holds the new icon.
		Bitmap icon = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		canvas.drawColor(0x00000000);
		if (thumbnail != null) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setStyle(Paint.Style.FILL);
			Rect rect = new Rect(10, 0, 200, 190);
			canvas.drawBitmap(thumbnail, null, rect, paint);
			thumbnail.recycle();
		}

		// 如果是影片则画影片前景图
		String pathname = path.toLowerCase();
		// These are plain suffix tests without a dot, and the single | operators evaluate every
		// test.
		boolean is3GP = pathname.endsWith("3gp") || pathname.endsWith("3gpp")
				|| pathname.endsWith("3g2") || pathname.endsWith("3gpp2");
		boolean isMp4 = pathname.endsWith("mp4") || pathname.endsWith("m4v");
		boolean isMpeg = pathname.endsWith("mpeg");
		boolean isVideoFile = (is3GP | isMp4 | isMpeg
				| pathname.endsWith("mkv") | pathname.endsWith("webm") | pathname
					.endsWith("ts"));

		// Centres the video overlay on the drawn box, not on the whole icon: for a 60x60 overlay,
		// left=(200-60+10)/2=75 and top=(200-60-10)/2=65, so its centre is (105,95), the centre of
		// the 10..200 by 0..190 box.
		if (isVideoFile) {
			int vWidth = videoDrawable.getIntrinsicWidth();
			int vHeight = videoDrawable.getIntrinsicHeight();
			int left = (200 - vWidth + 10) / 2;
			int top = (200 - vHeight - 10) / 2;
			Rect rect = new Rect(left, top, vWidth + left, vHeight + top);
			videoDrawable.setBounds(rect);
			videoDrawable.draw(canvas);
		}

		return icon;
	}

	// 打开文件夹，没有路径的项则新建文件夹
	void openFolder(int position) {
		// Copies the caller's extras so that outputX/outputY and any other values pass through to
		// the folder screen; both sizes default to 0.
		Bundle bundle = new Bundle();
		int outputX;
		int outputY;
		if (getIntent().getExtras() != null) {
			outputX = getIntent().getExtras().getInt("outputX", 0);
			outputY = getIntent().getExtras().getInt("outputY", 0);
			bundle = getIntent().getExtras();
		} else {
			outputY = 0;
			outputX = 0;
		}
		// An entry with a null path is the trailing "new folder" item, so tapping it opens the
		// create-folder dialog on the storage root instead.
		if (folderAdapter.items.get(position).path != null) {
			ImageItem item = folderAdapter.items.get(position);
			boolean pick = isPickAction();
			boolean wallpaper = pickWallpaper;
			// A folder with no files only shows a toast; otherwise ImageGalleryActivity opens on
			// this folder's path and position.
			if (item.count > 0) {
				Intent intent = new Intent(this, ImageGalleryActivity.class);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("itemPos", position);
				intent.putExtra("windowTitle", item.displayName);
				intent.putExtra("filedir", item.path);
				intent.putExtra("mediaTypes", 5);
				intent.putExtra("isPickIntent", pick);
				int requestCode;
				// In pick mode the request code is 2, and the crop and wallpaper extras ask for
				// the output size given by the caller; outside pick mode the launch uses request
				// code 121. onActivityResult handles both codes.
				if (pick) {
					requestCode = 2;
					intent.setAction(Intent.ACTION_GET_CONTENT);
					if (wallpaper) {
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", outputX);
						intent.putExtra("aspectY", outputY);
						intent.putExtra("setWallpaper", true);
					}
					intent.putExtra(Intent.ACTION_GET_CONTENT, "true");
					intent.putExtra("setwallpaper", wallpaper);
					intent.putExtra("outputX", outputX);
					intent.putExtra("outputY", outputY);
					intent.putExtra("scale", true);
					intent.putExtra("noFaceDetection", true);
				} else {
					requestCode = 5;
				}
				if (pick) {
					startActivityForResult(intent, requestCode);
				} else {
					startActivityForResult(intent, 121);
				}
			} else {
				Toast.makeText(this, "该文件夹为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			showNewFolderDialog(this, Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
	}

	// 文件夹长按菜单
	void createFolderContextMenu(ContextMenu menu,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the long-press menu only for real folders: slideshow, rename and delete always,
		// and hide for every folder except cameraDirPath.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (folderAdapter.items.get(position).path != null) {
			menu.setHeaderTitle(folderAdapter.items.get(position).displayName);
			FileDialogAdapter.resetState();
			menu.add(R.string.slide_show).setOnMenuItemClickListener(
					new ContextMenuActionListener(this, menuInfo));
			menu.add(R.string.camera_rename).setOnMenuItemClickListener(
					new ContextMenuCommandListener(this, menuInfo));
			menu.add(R.string.camera_toss).setOnMenuItemClickListener(
					new ContextMenuItemClickListener(this, menuInfo));
			if (!folderAdapter.items.get(position).path.equals(cameraDirPath)) {
				menu.add(R.string.camera_hide).setOnMenuItemClickListener(
						new ContextMenuOptionListener(this, menuInfo));
			}
		}
	}

	// 幻灯片播放文件夹
	boolean startSlideshow(ContextMenu.ContextMenuInfo menuInfo) {
		// The bounds check means a stale position from the menu does nothing; the call still
		// returns true, so the menu item counts as handled.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (position >= 0 && position < folderAdapter.items.size()) {
			ImageItem item = folderAdapter.items.get(position);
			Uri uri = item.uri;
			Intent intent = new Intent(this, ViewImageActivity.class);
			intent.putExtra("slideshow", true);
			intent.putExtra("filedir", item.path);
			intent.putExtra("selectIndex", 0);
			// item.uri is the URI of the folder's first file (see loadFolders and
			// updateFolderItem), so the slideshow starts there at index 0.
			intent.setData(uri);
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Accepts one or more characters, each an ASCII letter or digit, one of @ ' # $ % &, or a CJK
	 * ideograph from U+4E00 to U+9FA5. An empty name or a name with a space fails; "相册1" passes.
	 */
	public static boolean isValidFolderName(String name) {
		return Pattern.compile("^[A-Za-z0-9@\'#$%&\u4E00-\u9FA5]+$")
				.matcher(name).matches();
	}

	Animation loadMenuAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.transition_out);
		// The loaded animation's own duration is replaced with 300 ms.
		animation.setDuration(300L);
		return animation;
	}

	// 重命名文件夹对话框
	boolean showRenameDialog(ContextMenu.ContextMenuInfo menuInfo) {
		// The dialog view and its EditText are stored in renameView and renameEdit, replacing the
		// previous ones on each call. The field starts with the folder's current name, all
		// selected, and the File and path of the folder go to the confirm listener.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		renameView = LayoutInflater.from(this).inflate(R.layout.rename_alert_dialog, null);
		renameEdit = (EditText) renameView.findViewById(R.id.mEdit);
		renameEdit.setText(folderAdapter.items.get(adapterInfo.position).name);
		renameEdit.setSelection(renameEdit.length());
		renameEdit.selectAll();
		String path = folderAdapter.items.get(adapterInfo.position).path;
		File file = new File(path);
		FileRenameListener confirmListener = new FileRenameListener(this,
				file, path);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(renameView);
		dialog.setTitle("重命名");
		dialog.setButton("确定", confirmListener);
		dialog.setButton2("取消", new NoopDialogListener(this));
		dialog.show();
		return true;
	}

	// 设置文件显示列表模式
	void setGridMode(boolean gridMode) {
		// The toggle button shows the icon of the other mode, the one a tap switches to.
		if (gridMode) {
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			viewToggleButton.setBackgroundResource(R.drawable.listview_selector);// changeToListButton
		} else {
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			viewToggleButton.setBackgroundResource(R.drawable.gallery_selector);// changeToGalleryButton
		}
	}

	// 加载或刷新文件列表
	// Returns the items it posts to the list, in their order.
	final ArrayList<ImageItem> loadFolders(boolean updateList) {
		// The progress indicator is posted first, so it appears before any item-add posts from the
		// loop below.
		handler.post(new ShowProgressRunnable(this));

		if (folderList != null) {
			folderList.clear();
		}
		// With updateList true the folders come from a full mount-point scan and are written to
		// the database; otherwise they are read back from the database. Either way the list is
		// sorted, and one bucket with a null path is appended last as the "new folder" entry.
		if (thumbnailDb != null) {
			if (updateList) {
				folderList = scanMountPoints();
				thumbnailDb.insertFolders(folderList);
			} else {
				folderList = thumbnailDb.getFolders(false);
			}
			// 按修改时间或名字排序
			Collections.sort(folderList, new AlbumComparator(this));
			MediaBucket bucket = new MediaBucket(null, 0, null);
			folderList.add(bucket);
		}

		ArrayList albums = folderList;
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();

		long start = System.currentTimeMillis();
		// 提供框架数据
		if (albums.size() != 0) {
			if (thumbnailDb != null) {
				try {
					// The whole loop runs in one database transaction, so the thumbnails saved by
					// loadThumbnail are committed together. Any exception stops the loop, is
					// swallowed, and ends the transaction without marking it successful.
					thumbnailDb.database.beginTransaction();
					Iterator iterator = albums.iterator();
					while (iterator.hasNext()) {
						MediaBucket album = (MediaBucket) iterator.next();
						final ImageItem item;
						// The trailing null-path bucket becomes an empty ImageItem; every real
						// folder is shown through its first file, so each one must hold at least
						// one file.
						if (album.path == null) {
							item = new ImageItem(null, null, null, 0, 0, null,
									false);
						} else {
							ArrayList<MediaFile> albumImages = album.items;
							MediaFile firstImage = albumImages.get(0);
							Bitmap thumbnail = loadThumbnail(firstImage);
							item = new ImageItem(album.path, album.name,
									thumbnail, albumImages.size(),
									album.lastModified, album.getItem(0)
											.getUri(), false);
						}
						// Each item is posted separately, so the adapter grows in list order while
						// the worker is still building later thumbnails.
						handler.post(new HideProgressAddItemRunnable(this, item));
						items.add(item);
					}
					thumbnailDb.database.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					thumbnailDb.database.endTransaction();
				}
			}
			DebugLog.logLong(String.format("________genThumb[ %s ms]_______",
					(System.currentTimeMillis() - start)));
		}

		return items;
	}

	boolean deleteFolder(ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		handler.post(new DeleteConfirmDialogRunnable(this, adapterInfo));
		return true;
	}

	/**
	 * Reads the channel string from the application's manifest meta-data; onCreate uses it to
	 * decide whether to show the loading screen.
	 */
	private String getUmengChannel() {

		ApplicationInfo ai = null;

		try {

			ai = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		return ai.metaData.getString("UMENG_CHANNEL");

	}

	// 隐藏文件夹
	boolean hideFolder(ContextMenu.ContextMenuInfo menuInfo) {
		// The hidden flag (1) is saved before the removal is posted, so a rescan that reads the
		// database no longer lists the folder.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		String path = folderAdapter.items.get(adapterInfo.position).path;
		thumbnailDb.setFolderHidden(path, 1);
		handler.post(new RemoveItemRunnable(this, adapterInfo));
		Toast.makeText(this, "被隐藏的文件夹可在\"设置-管理隐藏项\"中恢复",
				Toast.LENGTH_LONG).show();
		return true;
	}

	/**
	 * Only when the selection bar is showing does it slide the bar out (the animation is loaded
	 * once and reused), clear the puzzle picks and restore the title. The thumbnail strip, the
	 * count and the swapped top buttons are reset on every call.
	 */
	private void exitPuzzleMode() {
		if (overlayBar.getVisibility() != View.INVISIBLE) {
			overlayBar.setVisibility(View.INVISIBLE);
			if (hideAnimation == null)
				hideAnimation = AnimationUtils.loadAnimation(this,
						R.anim.canvas_menu_slide_out);
			overlayBar.startAnimation(hideAnimation);
			PuzzleState.selectedPics.clear();
			PuzzleState.picPaths.clear();
			titleText.setText(R.string.photo_browser);
		}

		selectedThumbsLayout.removeAllViews();
		selectedCountText.setText(PuzzleState.selectedPics.size() + "");
		topSettingsButton.setVisibility(View.VISIBLE);
		topSettingsButton.setClickable(true);
		cancelPuzzleButton.setVisibility(View.INVISIBLE);
		cancelPuzzleButton.setClickable(false);

	}

	// 在桌面创建快捷方式
	void createShortcut() {
		// Sends the launcher's install-shortcut broadcast with this activity as a MAIN/LAUNCHER
		// target; "duplicate" false asks the launcher not to add a second copy.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", false);
		intent.putExtra("android.intent.extra.shortcut.NAME",
				getString(R.string.camera_label));
		intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.logo));
		Intent launchIntent = new Intent(getApplicationContext(),
				GalleryPickerActivity.class);
		launchIntent.setAction("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
		sendBroadcast(intent);
	}

	// 扫描新的文件遍历文件夹
	// items: the list as it stands once the posts made so far have run; the folders that this
	// posts for insertion go into it too, so that each later position lands on the entry it means.
	final void syncMediaFolders(List<ImageItem> items) {
		// Compares a fresh scan with the folders in the database, keeps the database and the list
		// positions in step, and posts every list change through handler. Scanned folders with no
		// database match go into newFolders. An existing entry for such a folder is refreshed, and
		// otherwise the folder is inserted in name order.
		ArrayList mediaFolders = scanMountPoints();
		ArrayList dbFolders = thumbnailDb.getFolders(true);

		ArrayList newFolders = new ArrayList();
		for (Iterator iter = mediaFolders.iterator(); iter.hasNext();) {
			boolean existsInDb = false;
			MediaBucket mediaFolder = (MediaBucket) iter.next();
			int count = 0;
			for (Iterator iterator = dbFolders.iterator(); iterator.hasNext();) {
				MediaBucket dbFolder = (MediaBucket) iterator.next();
				// Paths are compared ignoring case. A matched database entry is removed from
				// dbFolders by its index, count, so it cannot match a second scanned folder.
				if (mediaFolder.path.equalsIgnoreCase(dbFolder.path)) {
					existsInDb = true;
					break;
				}
				count++;
			}
			if (existsInDb) {// 有相同的并将存在的顺序删除
				dbFolders.remove(count);
			} else {
				newFolders.add(mediaFolder);// 添加到新发现中的文件夹中
				boolean isNew = true;

				// 判断文件有没有对应的媒体库更新
				count = 0;
				for (Iterator<ImageItem> itr = items.iterator(); itr
						.hasNext();) {
					ImageItem item = itr.next();
					if (mediaFolder.path.equalsIgnoreCase(item.path)) {
						isNew = false;
						// The shown entry is rebuilt only when the date or the file count differs,
						// e.g. 12 files on disk against a count of 10.
						if (mediaFolder.lastModified != item.dateTaken
								|| mediaFolder.items.size() != item.count) {
							// 如果有更新
							ArrayList albumItems = thumbnailDb
									.getExistingItems(item.path);
							// The entry is rebuilt from the full file list first, so it shows the
							// full count. Afterwards the files the database already holds are
							// removed before replaceFolder, which then gets only the files not yet
							// stored.
							updateFolderItem(mediaFolder, count, false);
							if (albumItems != null) {
								mediaFolder.items.removeAll(albumItems);
							}
							thumbnailDb.replaceFolder(mediaFolder);
						}
						break;
					}
					count++;
				}
				if (isNew) {
					thumbnailDb.replaceFolder(mediaFolder);
					int length = items.size();
					// With zero or one entries (one meaning only the "new folder" item), the
					// folder goes at position 0, before that item. Position 0 is never compared in
					// the loop below.
					if (length == 1 || length == 0) {
						// 当还没有新文件夹时
						items.add(0, updateFolderItem(mediaFolder, 0, true));
					}
					// Inserts before the first entry, from index 1, whose name sorts after the new
					// one, ignoring case. For entries [X, "b", "d", null] and new "c", it is
					// inserted at 2. When no such name exists, it goes last, before the "new folder" item.
					for (int k = 1; k < length; k++) {
						if (items.get(k).name != null
								&& mediaFolder.name.compareToIgnoreCase(
										items.get(k).name) < 0) {
							// 当前添加可以升序插入
							items.add(k, updateFolderItem(mediaFolder, k, true));
							break;
						}
						if (k == length - 1) {
							// 如果追加到最后
							items.add(length - 1,
									updateFolderItem(mediaFolder, length - 1, true));
						}
					}
				}
			}
		}
		// 上面得到更新与更新列表，还剩下将多余的从folderAdapter里删除
		int adapterCount = items.size();
		// deletedFlags gets item indices in ascending order. Only the first j slots are used, and
		// j counts the entries marked for removal.
		int[] deletedFlags = new int[adapterCount];
		int j = 0;
		for (int i = 0; i < adapterCount; i++) {

			int count = 0;
			boolean found = false;

			for (Iterator iter = newFolders.iterator(); iter.hasNext();) {
				MediaBucket newFolder = (MediaBucket) iter.next();

				// The null-path "new folder" entry counts as found. A real entry is found when it
				// matches a folder left in newFolders, and that folder is then removed at index
				// count so it is used once; count equals the list size when nothing matched.
				if (items.get(i).path == null) {
					found = true;
					break;
				}

				if (items.get(i).path
						.equalsIgnoreCase(newFolder.path)) {
					found = true;
					break;
				}
				count++;

			}
			if (count < newFolders.size()) {
				newFolders.remove(count);
			}

			if (!found) {
				if (items.get(i).path == null) {
					continue;
				}
				// Entries that are selected, and the null-path entry, are never marked for
				// removal. For [A, B, null] with only B left in newFolders, A is marked:
				// deletedFlags starts [0] and j=1.
				if (items.get(i).selected == true) {
					continue;
				}
				deletedFlags[j++] = i;
			}

		}
		if (j > 0) {
			// 如果有多余的文件夹就把它从adapter中删除
			ArrayList deletedFolders = new ArrayList();
			// Paths are gathered from the last marked index back to the first, then removed from
			// the database; the runnable gets the marked indices in ascending order.
			for (int i = j - 1; i >= 0; i--) {
				if (items.get(deletedFlags[i]).path != null) {
					deletedFolders.add(items.get(deletedFlags[i]).path);
				}
			}
			thumbnailDb.deleteFolders(deletedFolders);
			handler.post(new RemoveItemsRunnable(this, j, deletedFlags));
		}
	}

	// 扫描挂载点路径获取新文件
	private ArrayList scanMountPoints() {
		ArrayList result = new ArrayList();

		// Built once: every mount point is listed, except that "/data" is replaced by the primary
		// storage path.
		if (mountPaths == null) {
			mountPaths = new ArrayList();
			Iterator iter = MountPoint.getAll().values().iterator();
			while (iter.hasNext()) {
				MountPoint point = (MountPoint) iter.next();
				String path;
				if (point.path.equalsIgnoreCase("/data")) {
					path = MountPoint.getPrimary().path;
					mountPaths.add(path);
				} else {
					path = point.path;
					mountPaths.add(path);
				}
			}
			DebugLog.logLong("_________@_@Gen MountPoint________");
		}

		Iterator iterator = mountPaths.iterator();
		while (iterator.hasNext()) {
			// 从jni扫描媒体文件的路径
			String scanPath = (String) iterator.next();
			// 由本地扫描方法获取文件夹列表字符串
			String scanFolder = jniScan.ScanFolders(scanPath, 0,
					mediaQuery.scanPaths);
			// 用ArrayList装返回新结果
			ArrayList<MediaBucket> folderResult = mediaQuery.parseFolders(
					scanFolder, getContentResolver());

			if (folderResult != null) {
				result.addAll(folderResult);
			}

		}

		return result;
	}

	// 没有SD卡时显示提示视图
	void showNoSdCardView() {
		// The empty-storage layout is inflated into the root only once; later calls just make it
		// visible again.
		if (emptyView == null) {
			ViewGroup group = (ViewGroup) findViewById(R.id.root);
			getLayoutInflater().inflate(R.layout.gallerypicker_no_images, group);
			emptyView = findViewById(R.id.no_images);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	// 后台扫描：检查存储空间，加载并同步文件夹
	void runScan() {
		// Works on a snapshot of the adapter's items taken at entry; when stopped is already set,
		// it does nothing.
		boolean fullScan = false;
		List<ImageItem> items = new ArrayList<ImageItem>(folderAdapter.items);
		if (!stopped) {
			if (ImageManager.isStorageAvailable()) {
				String storagePath = Environment.getExternalStorageDirectory()
						.toString();
				StatFs stat = new StatFs(storagePath);
				long availableBlocks = stat.getAvailableBlocks();
				// Compares free bytes as blocks times block size in long arithmetic. With
				// 4096-byte blocks and 500 free, 2,048,000 is below 2,097,152, so ReloadRunnable
				// is posted.
				if (stat.getBlockSize() * availableBlocks < 2097152L) {
					handler.post(new ReloadRunnable(this));
				}
			}
			// An empty database means a full scan. That pass already reflects the disk, so
			// syncMediaFolders is skipped for it.
			if (needsFullLoad && thumbnailDb != null) {
				if (thumbnailDb.isEmpty()) {
					loadFolders(true);
					fullScan = true;
				} else {
					// Reconciling must use the list loadFolders returns, because its add-item
					// posts may not have reached the adapter yet and the snapshot would lack them.
					items = loadFolders(false);
				}
				needsFullLoad = false;
			}
			if (thumbnailDb != null && thumbnailDb.isEmpty()) {
				handler.post(new RefreshListRunnable(this));
			}
			if (!fullScan && thumbnailDb != null) {
				syncMediaFolders(items);
			}
		}
	}

	void showHintToast() {
		Toast.makeText(this, R.string.not_enough_space, 5000).show();
	}

	// 更新文件夹列表(插入或设置adapter的items项)
	public final synchronized ImageItem updateFolderItem(final MediaBucket mediaFolder,
			final int item, final boolean insert) {
		// Synchronized, and the item is built on the calling thread, while the insert or replace
		// at index item is posted to the main thread. The returned item lets the caller update its
		// own list to match. A null folder posts nothing and returns null.
		if (mediaFolder != null) {
			final ImageItem imageItem;
			// A folder without a file list gets no thumbnail, a count of 0, a null URI and true as
			// the last flag.
			if (mediaFolder.items != null) {
				ArrayList<MediaFile> albumItems = mediaFolder.items;

				imageItem = new ImageItem(mediaFolder.path, mediaFolder.name,
						loadThumbnail(albumItems.get(0)), albumItems.size(),
						mediaFolder.lastModified, mediaFolder.getItem(0)
								.getUri(), false);
			} else {
				imageItem = new ImageItem(mediaFolder.path, mediaFolder.name,
						null, 0, mediaFolder.lastModified, null, true);
			}

			handler.post(new InsertOrSetItemRunnable(this, insert, item,
					imageItem));
			return imageItem;
		}
		return null;
	}

	// 扫描路径字符替换提示
	public final synchronized void replacePathPrefix(final String oldPath,
			final String newPath, final String newName) {
		// Only queues the path and name replacement on the main thread; the list is not changed
		// before that post runs.
		handler.post(new ReplacePathPrefixRunnable(this, oldPath, newPath, newName));
	}

	/**
	 * Pick mode means the launching intent's action is ACTION_PICK or ACTION_GET_CONTENT; a null
	 * action gives false.
	 */
	public final boolean isPickAction() {
		String action = getIntent().getAction();
		return Intent.ACTION_PICK.equals(action)
				|| Intent.ACTION_GET_CONTENT.equals(action);
	}

	public final boolean showNewFolderDialog(Context context, String uritext) {
		// The field starts with a default folder name fully selected; the confirm listener gets
		// the field, the parent path and the context, and does the creation.
		EditText newFolderName = new EditText(context);
		newFolderName.setText("新建文件夹");
		newFolderName.setSelection(newFolderName.length());
		newFolderName.selectAll();
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("请输入文件夹名")
				.setView(newFolderName)
				.setPositiveButton("确定",
						new CreateFolderListener(this, newFolderName, uritext,
								context)).setNegativeButton("取消", null).create();
		alertDialog.show();
		return folderCreated;
	}

	// 读取版本信息与渠道
	public final void initVersionInfo() {
		// Stores the package version in ShareState. The partner comes from the "install_path"
		// meta-data and falls back to "beta" when that lookup returns null.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String packageName = packageInfo.packageName;
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			ShareState.softVersion = versionName;
			ShareState.versionCode = versionCode;
			if ((ShareState.partner = DeviceUtil.getMetaDataString("install_path", this)) == ""
					|| ShareState.partner == null) {
				ShareState.partner = "beta";
			}
			// Builds name.code(partner): version "3.1", code 42 and partner "beta" give
			// "3.1.42(beta)". If the package lookup fails, all of these values stay as they were.
			ShareState.softVersion = versionName + "." + ShareState.versionCode
					+ "(" + ShareState.partner + ")";
			String log = packageName + "--------------" + versionCode
					+ "--------------" + versionName + " partner="
					+ ShareState.partner + " soft=" + ShareState.softVersion;
			DebugLog.trace();
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 5 passes a result back only in pick mode, and code 2 (folder opened for picking)
		// always passes it back; both finish this screen on RESULT_OK.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				if (isPickAction()) {
					setResult(RESULT_OK, data);
					finish();
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == 121) {
			if (resultCode == RESULT_OK) {
				// Code 121 comes from a browse launch; unless the result carries backAlbums=true,
				// a thumbnail refresh is posted.
				if (!data.getBooleanExtra("backAlbums", false)) {
					// 刷新照片缩略图
					handler.post(new ThumbnailRotateTask(this, data));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_pin_tu: // 拼图按钮
		{
			// Entering puzzle mode shows the selection bar with a slide-in (loaded once), changes
			// the title and swaps the settings button for the cancel button. Pressing again or
			// pressing cancel clears pinTuMode and leaves through exitPuzzleMode.
			if (!ImageGalleryActivity.pinTuMode) {
				ImageGalleryActivity.pinTuMode = true;
				scrollScreen.snapToScreen(1);
				overlayBar.setVisibility(View.VISIBLE);
				if (showAnimation == null)
					showAnimation = AnimationUtils.loadAnimation(this,
							R.anim.canvas_menu_slide_in);
				overlayBar.startAnimation(showAnimation);
				titleText.setText("拼图 - 选择图片");

				topSettingsButton.setVisibility(View.INVISIBLE);
				topSettingsButton.setClickable(false);
				cancelPuzzleButton.setVisibility(View.VISIBLE);
				cancelPuzzleButton.setClickable(true);
			} else {
				ImageGalleryActivity.pinTuMode = false;
				scrollScreen.snapToScreen(1);
				exitPuzzleMode();
			}
			break;
		}

		case R.id.back_technic:
			ImageGalleryActivity.pinTuMode = false;
			exitPuzzleMode();
			break;

		case R.id.setup_button: // 设置按钮
		{
			Intent intent = new Intent();
			intent.setClass(GalleryPickerActivity.this,
					GallerySettingsActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.about_button: // about按钮
		{
			Intent abtActivity = new Intent(this, AboutActivity.class);
			abtActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(abtActivity);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}

		default:
			break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageManager.initialize();

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gallery_browser);
		loadingView = findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		// Only the "360sj" and "sj91" channels, outside pick mode, get the loading screen and
		// start initThread; startTime records when it began.
		String umengChannel = getUmengChannel();
		if ((umengChannel.equalsIgnoreCase("360sj") || umengChannel
				.equalsIgnoreCase("sj91")) && !isPickAction()) {
			loadingView.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) findViewById(R.id.loadprogress);
			ImageView logo = (ImageView) findViewById(R.id.loading_partner_logo);
			if (umengChannel.equalsIgnoreCase("sj91")) {
				logo.setBackgroundResource(R.drawable.loading_sj91);
			} else if (umengChannel.equalsIgnoreCase("hiapk")) {
				logo.setBackgroundResource(R.drawable.loading_hiapk);
			} else if (umengChannel.equalsIgnoreCase("360sj")) {
				logo.setBackgroundResource(R.drawable.loading_360);
			} else if (umengChannel.equalsIgnoreCase("xiaomi")) {
				logo.setBackgroundResource(R.drawable.loading_mi);
			}
			startTime = System.currentTimeMillis();
			initThread.start();
		}

		mediaQuery = new ImageScanner();
		SharedPreferences settings = getSharedPreferences(
				"InnerDataPref", Context.MODE_PRIVATE);
		// The "InnerDataPref" preferences are wiped on every create.
		settings.edit().clear().commit();
		gridPrefs = getSharedPreferences("isGridView", Context.MODE_PRIVATE);
		titleText = (TextView) findViewById(R.id.gallery_title);
		isGridView = gridPrefs.getBoolean("isGridView", isGridView);

		handler.post(new InstallTimeRunnable(this, umengChannel));
		Intent intent = getIntent();
		// In pick mode the title becomes the pick prompt and setWallpaper is read from the extras;
		// a non-empty windowTitle extra overrides either title.
		if (intent != null) {
			if (isPickAction()) {
				titleText.setText("选择文件");
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					pickWallpaper = extras.getBoolean("setWallpaper");
				}
			} else {
				// 设置应用标题
				titleText.setText(R.string.photo_browser);
			}
			String windowTitle = null;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				windowTitle = extras.getString("windowTitle");
			}
			if (windowTitle != null && windowTitle.length() > 0) {
				titleText.setText(windowTitle);
			}
		}

		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// The work size starts as the screen width, and the height minus 100.
		ShareState.displayWidth = dm.widthPixels;
		ShareState.displayHeight = dm.heightPixels;
		ShareState.workWidth = ShareState.displayWidth;
		// The work height keeps 100 px of the screen height in reserve.
		ShareState.workHeight = ShareState.displayHeight - 100;
		ShareState.scaleFactor = dm.density;
		String log1 = "nScreenW=" + ShareState.displayWidth
				+ " MyData.nScreenH=" + ShareState.displayHeight + "MyData.nDensity"
				+ ShareState.scaleFactor + " maxMem=" + DeviceUtil.getMaxHeapMb();
		DebugLog.trace();
		// 计算保存图片尺寸
		try {
			SharedPreferences editTypeSP = getSharedPreferences(
					"editType", Context.MODE_PRIVATE);
			// 根据是否有偏好设置，确定保存图的分辨率
			ShareState.saveSizeOption = editTypeSP.getInt("savaPic", 1);
			// "savaPic" selects the save size: 0 gives 320x480, and any value other than 0 or 2
			// (default 1) gives 480x640. Option 2 follows width and heap: width 320 with a 16 MB
			// heap gives 640x960, width 480 with 64 MB gives 800x1000, and width 480 with 24 MB
			// matches no test and gives 640x960.
			if (ShareState.saveSizeOption == 0) {
				ShareState.saveWidth = 320;
				ShareState.saveHeight = 480;
				ShareState.bitmapConfig = Bitmap.Config.ARGB_8888;
			} else if (ShareState.saveSizeOption == 2) {
				int[] result = new int[2];
				int tmpWidth = ShareState.displayWidth;
				// 获得最合适的最大边
				int iMaxHeapSize = DeviceUtil.getMaxHeapMb();
				if (tmpWidth <= 320 && iMaxHeapSize <= 16) {
					result[0] = 640;
					result[1] = 960;
				} else if (tmpWidth <= 480 && iMaxHeapSize > 24
						&& iMaxHeapSize <= 32) {
					result[0] = 800;
					result[1] = 1000;
				} else if (tmpWidth >= 480 && iMaxHeapSize > 32) {
					result[0] = 800;
					result[1] = 1000;

				} else {
					result[0] = 640;
					result[1] = 960;
				}
				String log2 = "___getMaxSaveSize w=" + result[0] + " h="
						+ result[1];
				DebugLog.trace();
				ShareState.saveWidth = result[0];
				ShareState.saveHeight = result[1];
				// Option 2 uses RGB_565 below a 64 MB heap; the other options always use
				// ARGB_8888.
				if (DeviceUtil.getMaxHeapMb() >= 64) {
					ShareState.bitmapConfig = Bitmap.Config.ARGB_8888;
				} else {
					ShareState.bitmapConfig = Bitmap.Config.RGB_565;
				}
			} else {
				ShareState.saveWidth = 480;
				ShareState.saveHeight = 640;
				ShareState.bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			String log3 = "____top  nOutPutWidth=" + ShareState.saveWidth
					+ " nOutPutHeight=" + ShareState.saveHeight;
			DebugLog.trace();
		} catch (Exception err) {
			DebugLog.logException(err);
		}
		// The work size is raised only when both sides are smaller than the save size: a 320x480
		// screen gives 320x380 work, and with a 480x640 save size it becomes 480x640.
		if (ShareState.workWidth < ShareState.saveWidth
				&& ShareState.workHeight < ShareState.saveHeight) {
			ShareState.workWidth = ShareState.saveWidth;
			ShareState.workHeight = ShareState.saveHeight;
		}
		File file = new File(ShareState.tempDir);
		file.mkdirs();

		// grid layout
		if (gridView == null) {
			gridView = (GridView) findViewById(R.id.gridview);
			// Column width is fixed only when the pixel area equals one of these exact products;
			// any other screen keeps the layout's width.
			if (ShareState.displayWidth * ShareState.displayHeight == 518400) {
				gridView.setColumnWidth(270);
			} else if (ShareState.displayWidth * ShareState.displayHeight == 921600
					|| ShareState.displayWidth * ShareState.displayHeight == 852480) {
				gridView.setColumnWidth(350);
			}
			gridView.setCacheColorHint(0);
			gridView.setOnItemClickListener(new GridItemClickListener(this));
			gridView.setOnCreateContextMenuListener(new ContextMenuCreateListener(
					this));
		}

		// list layout
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
			listView.setCacheColorHint(0);
			listView.setOnItemClickListener(new ListItemClickListener(this));
			listView.setOnCreateContextMenuListener(new ContextMenuCreator(
					this));
		}

		// button
		viewToggleButton = (ImageView) findViewById(R.id.btn_view_mode);
		viewToggleButton.setOnClickListener(new ViewModeToggleListener(this));

		topSettingsButton = (ImageView) findViewById(R.id.settings_mygallery);
		topSettingsButton.setOnClickListener(new SettingsClickListener(this));

		scrollScreen = (ScrollScreen) findViewById(R.id.main_container);
		scrollScreen.setOnScreenChangeListener(scrollListener);
		bottomContainer = (ViewGroup) findViewById(R.id.ll_main_bottombar);
		puzzleButton = (Button) findViewById(R.id.back_pin_tu);
		puzzleButton.setOnClickListener(this);
		cancelPuzzleButton = (Button) findViewById(R.id.back_technic);
		cancelPuzzleButton.setOnClickListener(this);
		scrollScreen.snapToDefaultScreen();

		topContainer = (ViewGroup) findViewById(R.id.ll_main_topbar);
		View view = getLayoutInflater().inflate(R.layout.zoomonetop,
				topContainer);
		selectedCountText = (TextView) view
				.findViewById(R.id.selected_image_number);
		selectedCountText.setText(PuzzleState.selectedPics.size() + "");
		overlayBar = view.findViewById(R.id.f_selected_number);
		overlayBar.setVisibility(View.INVISIBLE);
		thumbScroll = (HorizontalScrollView) view
				.findViewById(R.id.selected_image_preview_scroll);
		selectedThumbsLayout = (LinearLayout) view
				.findViewById(R.id.selected_image_preview);

		selectedLayout = (RelativeLayout) view
				.findViewById(R.id.selected_image_layout);
		selectedIcon = (ImageView) view.findViewById(R.id.selected_icon);
		confirmButton = (Button) view.findViewById(R.id.selection_ok);
		confirmButton.setOnClickListener(new PinTuStartListener(this));

		// 进入设置界面
		settingsButton = (Button) findViewById(R.id.setup_button);
		settingsButton.setOnClickListener(this);
		aboutButton = (Button) findViewById(R.id.about_button);
		aboutButton.setOnClickListener(this);

		setGridMode(isGridView);

		// A single adapter is attached to both views, and setGridMode decides which one is
		// visible.
		folderAdapter = new FileDialogAdapter(getLayoutInflater());
		gridView.setAdapter(folderAdapter);
		listView.setAdapter(folderAdapter);

		isLoading = false;
		// The placeholder, thumb and video-overlay drawables are loaded once per instance;
		// loadThumbnail needs videoDrawable for video files.
		if (placeholderDrawable == null) {
			Resources res = getResources();
			placeholderDrawable = res
					.getDrawable(R.drawable.album_placeholder);
			galleryThumbDrawable = res
					.getDrawable(android.R.drawable.gallery_thumb);
			videoDrawable = res.getDrawable(R.drawable.ic_gallery_video_overlay);
		}
		// 检查SD卡是否可用
		boolean available = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			available = true;
		}

		// The database opens only when storage is mounted; onStart tries again while it is null.
		if (available) {
			thumbnailDb = ThumbnailDatabase.getInstance(this);
		}
	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All three added items use id 0 and shortcut 'p'; their order values 20, 19 and 4 set
		// where they appear next to the items from MenuActions.
		super.onCreateOptionsMenu(menu);

		MenuActions.addMenuItems(menu, this);

		menu
				.add(Menu.NONE, 0, 20, "新建文件夹")
				.setOnMenuItemClickListener(new StoragePickMenuListener(this))
				.setAlphabeticShortcut('p')
				.setIcon(android.R.drawable.ic_menu_add);

		menu
				.add(Menu.NONE, 0, 19, R.string.settings)
				.setOnMenuItemClickListener(new SettingsMenuListener(this))
				.setAlphabeticShortcut('p')
				.setIcon(android.R.drawable.ic_menu_preferences);

		menu
				.add(Menu.NONE, 0, 4, R.string.hide)
				.setOnMenuItemClickListener(new HideMenuListener(this))
				.setAlphabeticShortcut('p')
				.setIcon(android.R.drawable.ic_menu_view);

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (scrollScreen.curScreen == 0) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				scrollScreen.scrollOffsetFactor = 160;
				scrollScreen.snapToScreen(0);
			} else {
				scrollScreen.scrollOffsetFactor = 80;
				scrollScreen.snapToScreen(0);
			}
		}
	}

	// 按下的设备按键(后退)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back is handled in order. In pick mode the screen finishes. Otherwise an open puzzle bar
		// is closed (both gallery modes cleared), and off screen 1 the view returns there. On
		// screen 1 the app goes to the background, or finishes if moveTaskToBack fails.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPickAction()) {
				finish();
				result = true;
			} else if (overlayBar.getVisibility() == View.VISIBLE) {
				ImageGalleryActivity.pinTuMode = false;
				ImageGalleryActivity.selectionMode = false;
				exitPuzzleMode();
				result = true;
			} else if (scrollScreen.curScreen != 1) {
				result = true;
				scrollScreen.snapToScreen(1);
			} else {
				// A pending rename triggers a media-mounted broadcast for the storage root, with a
				// SecurityException only logged, and the flag is then cleared in the preferences.
				renamePending = gridPrefs.getBoolean("isRename", renamePending);
				if (renamePending) {
					try {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ Environment.getExternalStorageDirectory())));
					} catch (SecurityException e) {
						DebugLog.logException(e);
					}
					renamePending = false;
					gridPrefs.edit().putBoolean("isRename", renamePending).commit();
				}
				if (!moveTaskToBack(true))
					finish();
				result = true;
			}
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		// The thumbnail strip is emptied here; onResume rebuilds it from PuzzleState.selectedPics
		// when puzzle mode is still on.
		selectedThumbsLayout.removeAllViews();
		if (scrollScreen.curScreen != 1) {
			scrollScreen.snapToScreen(1);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The bottom bar is shown again only if it is invisible and the stored flag is false; the
		// flag is then written as true.
		boolean isBottomViewVisible = visibilityPrefs.getBoolean("isVisible",
				false);
		if (bottomContainer != null
				&& bottomContainer.getVisibility() == View.INVISIBLE
				&& !isBottomViewVisible) {
			bottomContainer.setVisibility(View.VISIBLE);
			visibilityPrefs.edit().putBoolean("isVisible", true).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new ErrorRestartThread is created and started on every resume.
		errorRestartThread = new ErrorRestartThread(this, "bengkui");
		errorRestartThread.start();

		if (ImageGalleryActivity.pinTuMode) {

			try {
				// The strip is rebuilt only when it is empty, so a strip that survived (no
				// onPause) is not duplicated. Each cell is 82x78 dp scaled by density: at 1.5 that
				// is 123x117 px.
				if (PuzzleState.selectedPics.size() > 0
						&& selectedThumbsLayout.getChildCount() == 0) {
					for (int i = 0; i < PuzzleState.selectedPics.size(); i++) {
						View view = View
								.inflate(
										GalleryPickerActivity.this,
										R.layout.item,
										null);
						Button deleteButton = (Button) view
								.findViewById(R.id.btn_del);
						deleteButton.setOnClickListener(new RemoveFolderClickListener(
								this));
						ImageView selected = (ImageView) view
								.findViewById(R.id.image);
						MediaFile temp = new MediaFile(
								getContentResolver());
						temp.path = (String) PuzzleState.selectedPics.get(i);
						File tempFile = new File(temp.path);
						temp.lastModified = tempFile.lastModified();
						Bitmap bm = temp.getSquareThumbnail();
						selected.setImageBitmap(bm);
						view.setLayoutParams(new ViewGroup.LayoutParams(
								(int) (ShareState.scaleFactor * 82),
								(int) (ShareState.scaleFactor * 78)));
						selectedThumbsLayout.addView(view);
						thumbScroll.invalidate();
					}
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			selectedCountText.setText(PuzzleState.selectedPics.size() + "");
		} else {
			exitPuzzleMode();
		}
	}

	@Override
	protected void onStart() {
		// If storage was missing at create time but is mounted now, the empty view is hidden, a
		// fresh adapter goes on both views and the database opens; if it is still missing,
		// UpdateListRunnable is posted.
		if (thumbnailDb == null) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);

			// If SD card does exist show gallery
			if (sdCardExist) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}

				folderAdapter = new FileDialogAdapter(getLayoutInflater());
				folderAdapter.notifyDataSetChanged();
				gridView.setAdapter(folderAdapter);
				listView.setAdapter(folderAdapter);
				thumbnailDb = ThumbnailDatabase.getInstance(this);
			} else {
				handler.post(new UpdateListRunnable(this));
			}
		}

		// Cleared before the worker starts, so runScan does not bail out after a previous
		// onDestroy or stop.
		stopped = false;

		scanThread = new DelayedInitThread(this, "GalleryPicker Worker");
		// The new worker is registered with ThreadDecodeManager before it starts; onDestroy later
		// cancels decoding for it.
		ThreadDecodeManager.getInstance().allowDecode(scanThread);
		scanThread.start();
		isGridView = gridPrefs.getBoolean("isGridView", isGridView);
		setGridMode(isGridView);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Asks for a garbage collection before the activity stops.
		System.gc();
		super.onStop();
	}

}
