/*
 * Shows one folder's pictures and videos in a thumbnail grid and handles what the user does with
 * them: opening an item, returning it to a caller in pick mode, multi-selecting items for share,
 * delete, rotate, copy or move, and gathering two to nine images for a collage. onCreate reads the
 * intent's type and extras to set the title, mediaType and sizeLimit, then calls reloadFolder,
 * which scans folderPath and hands the first bucket to gridView along with this activity as cell
 * drawer. The grid calls back into setOffset, setPosition and setScale for taps and scrolling,
 * into drawItem and drawItemWithBitmap to paint cells, and into reset once its data is ready. A
 * non-null selectedItems means multi-select is on, and the static flags and PuzzleState lists
 * carry selection and collage state between this screen and the ones it starts. onActivityResult
 * picks up what those screens send back, and onResume reloads the folder when folderChanged or the
 * sort preference says the contents may differ.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.tools.ThumbnailDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ImageGalleryActivity extends MTBaseActivity implements
		ItemDrawer, SeekListener, View.OnClickListener {

	/**
	 * When true, selections also feed the horizontal collage strip and PuzzleState.selectedPics.
	 * exitMultiSelect clears it, and onResume re-enters multi-select while it is set outside pick
	 * mode.
	 */
	public static boolean pinTuMode;
	/**
	 * Copy of selectedItems.size() made by selectAll and setOffset; confirmThen reads it to choose
	 * between the single and the counted delete message.
	 */
	public static int selectedCount;
	/**
	 * True between enterMultiSelect and exitMultiSelect. copyOrMoveFile uses it to decide between
	 * copying the whole selection or one srcPath, and the back key uses it to leave multi-select
	 * first.
	 */
	public static boolean selectionMode;
	/**
	 * setPosition ignores taps while this is set.
	 */
	public static boolean clickBlocked = false;
	/**
	 * Taken from the viewer's "isRotated" result and handed back, with itemPos, in the result this
	 * activity sets when it closes.
	 */
	public static boolean rotated = false;
	/**
	 * Bit mask of media kinds: 5 by default, 1 for an image type, 4 for a video type and 2 for
	 * "pick-drm". Only bit 1 is tested here, to add and update the slideshow menu item.
	 */
	int mediaType;
	TextView emptyView;
	private Dialog pendingDialog;
	private MenuItem slideshowItem;
	private SharedPreferences prefs;
	private View operationBar;
	private View galleryBar;
	/**
	 * Set by reset(); together with paused it gates canHandleInput.
	 */
	private boolean dataLoaded;
	/**
	 * Built only when storage exists; onResume starts it and onPause stops it.
	 */
	ProgressListener thumbLoader;
	GridViewSpecial gridView;// 中间显示图片区域
	/**
	 * Set from result 490's action string; reset() turns it into a file path, moves currentIndex
	 * to that item and then clears it.
	 */
	private Uri pendingUri;
	private LinearLayout topBar;
	private LinearLayout selectBar;
	private Button multiSelectButton;
	private Button backButton;
	TextView countText;
	TextView galleryCountText;
	private Button selectAllButton;
	private Button topRightButton;
	private Button bottomButton;
	ThumbnailDatabase storage;
	private ProgressDialog loadingDialog;
	HorizontalScrollView galleryScroll;
	LinearLayout galleryLayout;
	private RelativeLayout galleryItemLayout;
	private ImageView separatorLine;
	private ImageView newBadge;
	private Drawable videoOverlay;
	private Drawable videoTooLargeOverlay;
	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;
	private Bitmap placeholderImage;
	private Bitmap videoPlaceholderImage;
	private Animation showAnimation;
	private Animation hideAnimation;
	int itemPosition;
	Button deleteButton;
	Button moreButton;
	Button shareButton;
	Button pinTuButton;
	String folderPath;
	TextView titleText;
	/**
	 * First bucket returned by scanning folderPath, or null when the scan finds nothing or
	 * folderPath is null.
	 */
	MediaBucket currentFolder;
	/**
	 * Mirrors whether pref_gallery_sort_key equals "ascending"; onResume reloads when it changes,
	 * and reset() scrolls to the bottom instead of the top when it is true.
	 */
	boolean ascendingSort = false;
	/**
	 * Static so other screens can flag new or changed files; onResume reloads the folder and then
	 * clears it.
	 */
	public static boolean folderChanged = false;
	/**
	 * Lowered only in pick mode, from the intent's size limit extra; larger files get a size
	 * dialog on tap and larger videos a different overlay.
	 */
	private long sizeLimit = Long.MAX_VALUE;
	private BroadcastReceiver mediaReceiver = null;
	final Handler handler = new Handler();
	/**
	 * Starts true so keys and menus are ignored until onResume finishes with a thumbnail loader.
	 */
	private boolean paused = true;
	/**
	 * Grid index to select, -1 for none. It is saved as "first_index" and set back to -1 on a
	 * configuration change.
	 */
	private int currentIndex = -1;
	/**
	 * Scroll fraction reported by the grid through setScale; -1 means no position is known, and
	 * reset() then scrolls to the start of the sort order.
	 */
	private float scrollPosition = -1.0F;
	/**
	 * Set on configuration change so reset() also brings the current item back into view after
	 * re-applying the scroll fraction.
	 */
	private boolean needsRelayout = false;
	/**
	 * Null outside multi-select; isMultiSelecting, isEnabled and drawItem all test for null.
	 */
	HashSet<MediaFile> selectedItems = null;
	private final Runnable scrollGalleryRunnable = new GalleryScrollRunnable(this);
	Runnable deleteCallback = new DeleteTaskStarter(this);
	/**
	 * Stream fields shared by copyFile; they keep the last streams opened.
	 */
	FileInputStream fileIn = null;
	FileOutputStream fileOut = null;
	BufferedInputStream bufferedIn = null;
	BufferedOutputStream bufferedOut = null;
	/**
	 * Adds the byte count of every chunk copyFile writes, so it totals bytes across calls.
	 */
	long bytesCopied = 0L;
	boolean pendingLoad = true;
	/**
	 * Paths appended as items are toggled or selected all; copyOrMoveFile requires it to be
	 * non-empty before copying a selection.
	 */
	final ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Rectangles reused by the draw callbacks so painting a cell allocates no new Rect.
	 */
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	/**
	 * Bitmap filtering is applied only when a thumbnail has to be scaled to fit its cell.
	 */
	private final Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Guards the share buttons so only one share thread starts at a time; toggleSelection also
	 * sets it false before posting the strip scroll.
	 */
	boolean operationRunning = false;
	ProgressDialog copyDialog = null;
	ProgressDialog moveDialog = null;
	final Handler refreshHandler = new GalleryMessageHandler(this);
	/**
	 * allSelected and lastSelectedCount let selectAll act as a toggle: the second press clears
	 * only when the count is still the one select-all produced.
	 */
	boolean allSelected = false;
	int lastSelectedCount = -1;
	/**
	 * Two labels for the rotate dialog built by showRotateDialog.
	 */
	final CharSequence rotateOptions[] = { "\u5411\u5de6\u65cb\u8f6c", "\u5411\u53f3\u65cb\u8f6c" };
	/**
	 * Set when a selected item is a video, which keeps the collage button off in selectAll.
	 */
	private boolean hasVideoSelected = false;

	/**
	 * Package-level entry to the private copy, taking the activity explicitly.
	 */
	static int copyFile(ImageGalleryActivity activity, File file, File file1, String s) {
		return activity.copyFile(file, file1, s);
	}

	// Copies srcFile to destFile; an existing destination gets "_1" appended before the extension.
	// Returns 999, or -1 when the copy failed.
	private int copyFile(File srcFile, File destFile, String destPath) {
		// When the destination exists, destPath must contain a dot, because lastIndexOf returns -1
		// otherwise and substring(0, -1) throws. Only one rename is tried, so "/sdcard/a.jpg"
		// becomes "/sdcard/a_1.jpg" whether or not that name exists too.
		try {
			if (destFile.exists()) {
				String renamed = destPath.substring(0, destPath.lastIndexOf("."))
						+ "_1"
						+ destPath.substring(destPath.lastIndexOf("."), destPath.length());
				destFile = new File(renamed);
			}
			// A source that is not a regular file, such as a directory, copies nothing and still
			// returns 999.
			if (srcFile.isFile()) {
				fileIn = new FileInputStream(srcFile);
				fileOut = new FileOutputStream(destFile);
				bufferedIn = new BufferedInputStream(fileIn, 8192);
				bufferedOut = new BufferedOutputStream(fileOut, 8192);
				byte[] buffer = new byte[8192];
				// Reads in 8192-byte chunks until read returns -1. A 20000-byte file gives reads
				// of 8192, 8192 and 3616, then -1.
				while (true) {
					int read = bufferedIn.read(buffer);
					if (read == -1) {
						// The last bytes still sit in bufferedOut's buffer; flushing before the
						// finally block closes fileOut is what gets them into the file.
						bufferedOut.flush();
						break;
					}
					bufferedOut.write(buffer, 0, read);
					bytesCopied += (long) read;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Close failures are only logged, so they do not change the result.
			try {
				if (fileIn != null) {
					fileIn.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 999;
	}

	/**
	 * Returns the text after the last '/'. "dir/a.jpg" gives "a.jpg"; a path with no slash, or
	 * whose only slash is at index 0 such as "/a.jpg", comes back unchanged.
	 */
	public static String getFileName(String filePath) {
		int index = filePath.lastIndexOf('/');
		if (index != -1 && index != 0)
			filePath = filePath.substring(index + 1);
		return filePath;
	}

	/**
	 * Runs runnable after an optional confirmation. With pref_gallery_confirm_delete_key off it
	 * runs at once, a null runnable being skipped. With copy true it also runs at once, so
	 * runnable must be non-null there; only deletes reach the dialog, whose message names the
	 * count when selectedCount is above 1. ConfirmDialogClickListener handles both buttons.
	 */
	private static void confirmThen(Context context, Runnable runnable, boolean copy) {
		String delete = null;
		String title = null;
		boolean confirm = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_gallery_confirm_delete_key", true);
		if (!confirm) {
			if (runnable != null)
				runnable.run();
			return;
		} else {
			if (copy) {
				title = "\u590d\u5236";
				delete = " ";
			} else {
				title = context.getString(R.string.confirm_delete_title);
				if (ImageGalleryActivity.selectedCount > 1) {
					delete = context.getString(R.string.delnumber,
							Integer.valueOf(ImageGalleryActivity.selectedCount));
				} else {
					delete = context.getString(R.string.confirm_delete_message);
				}
			}
		}
		if (copy) {
			runnable.run();
		} else {
			ConfirmDialogClickListener clickListener = new ConfirmDialogClickListener(runnable);
			(new android.app.AlertDialog.Builder(context))
					.setIcon(17301543).setTitle(title).setMessage(delete)
					.setPositiveButton(17039370, clickListener)
					.setNegativeButton(17039360, clickListener).create()
					.show();
		}
	}

	/**
	 * Adds the entry to selectedItems, or removes it when already there, keeping
	 * PuzzleState.selectedPics, the collage strip, its counter and the collage button in step. In
	 * collage mode a picture gets a strip cell with a delete button; a videos sets
	 * hasVideoSelected and warns instead. The grid is redrawn last so the check marks match.
	 */
	private void toggleSelection(MediaFile imageentry) {
		selectedPaths.add(imageentry.path);
		if (selectedItems.add(imageentry)) {
			if (!ImageManager.isVideo(imageentry)) {
				if (pinTuMode) {
					PuzzleState.selectedPics.add(imageentry.path);
					// The count is checked after adding, so the tenth picture is taken back out of
					// both selectedPics and selectedItems.
					if (PuzzleState.selectedPics.size() <= 9) {
						galleryCountText.setText((new StringBuilder())
								.append(PuzzleState.selectedPics.size())
								.toString());
						View view = View.inflate(this, R.layout.item, null);
						((Button) view.findViewById(R.id.btn_del))
								.setOnClickListener(new RemoveImageClickListener(this));
						ImageView imageview = (ImageView) view
								.findViewById(R.id.image);
						// A throwaway MediaFile for the newest path, used only to load the strip
						// thumbnail.
						MediaFile imageentry1 = new MediaFile(getContentResolver());
						imageentry1.path = (String) PuzzleState.selectedPics
								.get(-1 + PuzzleState.selectedPics.size());
						imageentry1.lastModified = (new File(imageentry1.path))
								.lastModified();
						Bitmap bitmap = imageentry1.getThumbnail(true);
						(new StringBuilder())
								.append("bmp.getHeight()=")
								.append(bitmap.getHeight())
								.append("bmp.getWidth()=")
								.append(bitmap.getWidth()).toString();
						DebugLog.trace();
						// Images more than three times as tall as wide, or as wide as tall, are
						// refused. A 300x100 thumbnail passes (300 <= 3*100); 301x100 fails, shows
						// a toast and drops the last selectedPics entry.
						if (bitmap.getHeight() <= 3 * bitmap.getWidth()
								&& bitmap.getWidth() <= 3 * bitmap.getHeight()) {
							imageview.setImageBitmap(bitmap);
							// Strip cells are 82x78 units scaled by ShareState.scaleFactor. At a scale
							// of 1.5 that gives 123x117 px.
							view.setLayoutParams(new Gallery.LayoutParams(
									(int) (82F * ShareState.scaleFactor),
									(int) (78F * ShareState.scaleFactor)));
							galleryLayout.addView(view);
							(new StringBuilder())
									.append("galleryLayout.getWidth()=")
									.append(galleryLayout.getWidth())
									.append("MyData.nScreenW=")
									.append(ShareState.saveWidth).toString();
							DebugLog.trace();
							// With more than four cells the strip is wider than its view, so
							// scrollGalleryRunnable is posted to run on a later pass of the main
							// thread.
							if (PuzzleState.selectedPics.size() > 4) {
								(new StringBuilder())
										.append("galleryLayout.getWidth()+117=")
										.append(galleryLayout.getWidth() + 117)
										.append("galleryLayout.getWidth()+117-MyData.nScreenW=")
										.append(galleryLayout.getWidth() + 117
												- ShareState.saveWidth)
										.toString();
								DebugLog.trace();
								(new StringBuilder()).append(
										"galleryLayout.getWidth()+117=")
										.append(galleryScroll.getScrollX())
										.toString();
								DebugLog.trace();
								operationRunning = false;
								handler.post(scrollGalleryRunnable);
							}
							galleryScroll.invalidate();
						} else {
							(new StringBuilder())
									.append("bmp.getHeight()=")
									.append(bitmap.getHeight())
									.append("bmp.getWidth()=")
									.append(bitmap.getWidth()).toString();
							DebugLog.trace();
							Toast.makeText(this, "\u4e0d\u652f\u6301\u8be5\u6bd4\u4f8b\u7684\u56fe\u7247",
									Toast.LENGTH_SHORT).show();
							PuzzleState.selectedPics.remove(-1
									+ PuzzleState.selectedPics.size());
						}
					} else {
						PuzzleState.selectedPics.remove(imageentry.path);
						selectedItems.remove(imageentry);
						Toast.makeText(this, "\u6700\u591a\u652f\u63019\u5f20",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Outside collage mode the path is still kept in selectedPics, up to nine, so
					// the collage button can later use the selection.
					PuzzleState.selectedPics.add(imageentry.path);
					if (PuzzleState.selectedPics.size() > 9)
						PuzzleState.selectedPics.remove(imageentry.path);
				}
				// Enabled only for 2 to 9 selected items: 3 pictures turn it on, 10 turn it off,
				// and the loop below turns it off again when any selected item is a video.
				if (selectedItems.size() >= 2 && selectedItems.size() <= 9) {
					pinTuButton.setClickable(true);
					pinTuButton.setTextColor(Color.WHITE);
				} else {
					pinTuButton.setClickable(false);
					pinTuButton.setTextColor(Color.rgb(121, 121, 121));
				}
				for (MediaFile selected : selectedItems) {
					if (ImageManager.isVideo(selected)) {
						pinTuButton.setClickable(false);
						pinTuButton.setTextColor(Color.rgb(121, 121, 121));
					}
				}
			} else {
				// A video never turns the collage button on.
				pinTuButton.setClickable(false);
				pinTuButton.setTextColor(Color.rgb(121, 121, 121));
				hasVideoSelected = true;
				Toast.makeText(this,
						"\u60a8\u9009\u62e9\u4e86\u89c6\u9891\u6587\u4ef6 \n\u4e0d\u80fd\u62fc\u56fe\u54e6\u4eb2  >.<",
						Toast.LENGTH_SHORT).show();
			}
		} else if (selectedItems.remove(imageentry)) {
			selectAllButton.setText(R.string.selall);
			allSelected = false;
			if (pinTuMode) {
				// Child i of the strip and selectedPics entry i are added together, so they
				// describe the same picture; the matching cell and path are removed as a pair.
				for (int i = 0; i < galleryLayout.getChildCount(); i++) {
					View view1 = galleryLayout.getChildAt(i);
					if (imageentry.path.equalsIgnoreCase(
							(String) PuzzleState.selectedPics.get(i))) {
						galleryLayout.removeView(view1);
						PuzzleState.selectedPics.remove(i);
						galleryCountText
								.setText((new StringBuilder())
										.append(PuzzleState.selectedPics.size())
										.toString());
					}
				}

			} else
				PuzzleState.selectedPics.remove(imageentry.path);
			if (selectedItems.size() >= 2 && selectedItems.size() <= 9) {
				pinTuButton.setClickable(true);
				pinTuButton.setTextColor(Color.WHITE);
			} else {
				pinTuButton.setClickable(false);
				pinTuButton.setTextColor(Color.rgb(121, 121, 121));
			}
			for (MediaFile selected : selectedItems) {
				if (ImageManager.isVideo(selected)) {
					pinTuButton.setClickable(false);
					pinTuButton.setTextColor(Color.rgb(121, 121, 121));
				}
			}
		}
		gridView.invalidate();
	}

	/**
	 * In selection mode, copies or moves the whole selection to newPath through CopyFilesStarter,
	 * provided both selection lists are non-empty. Otherwise it handles the single srcPath through
	 * SaveOneStarter. Both pass copy true to confirmThen, so the work starts with no dialog; isCut
	 * selects moving over copying.
	 */
	private void copyOrMoveFile(final String newPath, final boolean isCut,
			final String srcPath) {
		if (selectionMode) {
			if ((selectedPaths != null || selectedItems != null) && newPath != null
					&& selectedPaths.size() > 0 && selectedItems.size() > 0) {
				confirmThen(this, new CopyFilesStarter(this, newPath, isCut),
						true);
			}
		} else if (srcPath != null) {
			confirmThen(this, new SaveOneStarter(this, srcPath, newPath, isCut),
					true);
		}
	}

	/**
	 * Writes state for other screens to "InnerDataPref". item_position is taken from the intent's
	 * itemPos (default -1) when extras exist, and update_thumb is the argument. folder_empty is
	 * only ever written as true, when there is no folder, no item list or an empty folder. commit
	 * writes synchronously.
	 */
	private void saveInnerState(boolean update_thumb) {
		SharedPreferences sharedpreferences = getSharedPreferences(
				"InnerDataPref", MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedpreferences
				.edit();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			itemPosition = bundle.getInt("itemPos", -1);
		if (editor != null) {
			editor.putInt("item_position", itemPosition);
			editor.putBoolean("update_thumb", update_thumb);
			if (currentFolder == null) {
				editor.putBoolean("folder_empty", true);
			} else {
				if (currentFolder.items == null) {
					editor.putBoolean("folder_empty", true);
				} else {
					if (currentFolder.isEmpty())
						editor.putBoolean("folder_empty", true);
				}
			}
			editor.commit();
		}
	}

	/**
	 * Matches the resolved intent type for an image directory or the image wildcard.
	 */
	private static boolean isImageType(String s) {
		return s.equals("vnd.android.cursor.dir/image")
				|| s.equals("image/*");
	}

	/**
	 * Same test for the video directory and wildcard types.
	 */
	private static boolean isVideoType(String s) {
		return s.equals("vnd.android.cursor.dir/video")
				|| s.equals("video/*");
	}

	/**
	 * The grid's selection is bounds-checked against the folder, so -1 or a stale index past the
	 * end gives null.
	 */
	final MediaFile getCurrentItem() {
		int i = gridView.getSelectedIndex();
		if (i >= 0 && i < currentFolder.getCount())
			return currentFolder.getItem(i);
		else
			return null;
	}

	/**
	 * Pick mode comes only from the "isPickIntent" extra; without extras it is off.
	 */
	private boolean isPickMode() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return false;
		} else {
			return bundle.getBoolean("isPickIntent");
		}
	}

	/**
	 * Rebuilds the folder from disk: cancels any pending dialog, re-reads "filedir" and "itemPos"
	 * from the intent (itemPos defaults to 0 here), scans the directory and gives the result to
	 * the grid. When folderPath is null or the scan returns null, the grid gets a null album and
	 * the empty view is left as it was.
	 */
	private void reloadFolder() {
		if (currentFolder != null)
			currentFolder = null;
		if (pendingDialog != null) {
			pendingDialog.cancel();
			pendingDialog = null;
		}

		ImageScanner imagescanner = new ImageScanner();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			folderPath = bundle.getString("filedir");
			itemPosition = bundle.getInt("itemPos");
		}
		if (folderPath != null) {
			ArrayList arraylist = imagescanner.parseFolders(
					jniScan
							.ScanPictures(folderPath), getContentResolver());
			if (arraylist != null)
				currentFolder = (MediaBucket) arraylist.get(0);
		}
		// Creates the loader late when storage appeared after onCreate.
		if (thumbLoader == null && storage != null) {
			thumbLoader = new ProgressListener(storage);
		}
		// Album, drawer and thumbnail provider are all set before startRendering so the first pass
		// has them.
		gridView.setAlbum(currentFolder);
		gridView.setCellDrawer(this);
		gridView.setCellProvider(thumbLoader);
		gridView.startRendering();
		if (currentFolder != null) {
			// The empty view shows only when the folder has no items.
			emptyView.setVisibility(currentFolder.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Toggles between selecting every item and clearing the selection. Selecting mirrors paths
	 * into selectedPics but caps that list at nine: with 12 pictures the first nine paths stay,
	 * while selectedItems holds all 12, so the collage button stays off because 12 > 9.
	 */
	private void selectAll() {
		if (!allSelected) {
			for (int i = 0; i < currentFolder.getCount(); i++) {
				currentIndex = i;
				MediaFile imageentry = currentFolder.getItem(i);
				if (isMultiSelecting()) {
					selectedPaths.add(imageentry.path);
					selectedItems.add(imageentry);
					if (!PuzzleState.selectedPics.contains(imageentry.path))
						PuzzleState.selectedPics.add(imageentry.path);
					if (PuzzleState.selectedPics.size() > 9)
						PuzzleState.selectedPics.remove(imageentry.path);
					gridView.invalidate();
				}
			}

			// Any video in the selection blocks the collage and shows a warning per video.
			for (MediaFile imageentry1 : selectedItems) {
				if (ImageManager.isVideo(imageentry1)) {
					hasVideoSelected = true;
					Toast.makeText(
							this,
							"\u60a8\u9009\u62e9\u4e86\u89c6\u9891\u6587\u4ef6 \n\u4e0d\u80fd\u62fc\u56fe\u54e6\u4eb2  >.<",
							Toast.LENGTH_SHORT).show();
				}
			}

			String selecte = getResources().getString(R.string.selectednumber,
					Integer.valueOf(selectedItems.size()));
			selectedCount = selectedItems.size();
			if (selectedCount == 0) {
				countText.setText(R.string.pleasesel);
			} else {
				countText.setText(selecte);
			}
			// Stored so the next press clears only when nothing was toggled by hand in between.
			lastSelectedCount = selectedItems.size();
			allSelected = true;
			selectAllButton.setText(R.string.selnone);
			if (lastSelectedCount >= 2 && !hasVideoSelected
					&& lastSelectedCount <= 9) {
				pinTuButton.setClickable(true);
				pinTuButton.setTextColor(Color.WHITE);
			} else {
				pinTuButton.setClickable(false);
				pinTuButton.setTextColor(Color.rgb(121, 121, 121));
			}
			shareButton.setClickable(true);
			shareButton.setTextColor(Color.WHITE);
			deleteButton.setClickable(true);
			deleteButton.setTextColor(Color.WHITE);
			moreButton.setClickable(true);
			moreButton.setTextColor(Color.WHITE);
		} else {

			// When the count changed since select-all, the press does nothing and allSelected
			// stays true.
			if (lastSelectedCount != selectedItems.size()) {
				return;
			} else {
				// Clearing removes items from selectedItems only, then every action button is
				// greyed out.
				for (int j = 0; j < currentFolder.getCount(); j++) {
					currentIndex = j;
					MediaFile imageentry2 = currentFolder.getItem(j);
					if (isMultiSelecting()) {
						selectedItems.remove(imageentry2);
						gridView.invalidate();
					}
				}

				String selecte = getResources().getString(R.string.selectednumber,
						Integer.valueOf(selectedItems.size()));
				selectedCount = selectedItems.size();
				if (selectedCount == 0) {
					countText.setText(R.string.pleasesel);
				} else {
					countText.setText(selecte);
				}
				allSelected = false;
				selectAllButton.setText(R.string.selall);
				pinTuButton.setClickable(false);
				pinTuButton.setTextColor(Color.rgb(121, 121, 121));
				shareButton.setClickable(false);
				shareButton.setTextColor(Color.rgb(121, 121, 121));
				deleteButton.setClickable(false);
				deleteButton.setTextColor(Color.rgb(121, 121, 121));
				moreButton.setClickable(false);
				moreButton.setTextColor(Color.rgb(121, 121, 121));
			}
		}
	}

	/**
	 * Package-level entry that saves state with update_thumb set.
	 */
	static void refreshState(ImageGalleryActivity activity) {
		activity.saveInnerState(true);
	}

	/**
	 * Multi-select is defined solely by selectedItems being non-null.
	 */
	final boolean isMultiSelecting() {
		return selectedItems != null;
	}

	/**
	 * Leaves multi-select; does nothing when it is already off. It restores the normal title bar,
	 * hides whichever footer is visible with the disappear animation and sets selectedItems to
	 * null. Collage mode clears selectedPics and turns pinTuMode off; otherwise both PuzzleState
	 * lists are cleared, but only when the operation bar was still visible.
	 */
	final void exitMultiSelect() {
		if (selectedItems != null) {
			if (pinTuMode)
				PuzzleState.selectedPics.clear();
			topBar.setVisibility(View.VISIBLE);
			selectBar.setVisibility(View.INVISIBLE);
			selectAllButton.setText(R.string.selall);
			allSelected = false;
			selectedItems = null;
			multiSelectButton.setText("\u591a\u9009");
			backButton.setText("\u8fd4\u56de");
			if (!pinTuMode) {
				pinTuButton.setClickable(false);
				pinTuButton.setTextColor(Color.rgb(121, 121, 121));
				shareButton.setClickable(false);
				shareButton.setTextColor(Color.rgb(121, 121, 121));
				deleteButton.setClickable(false);
				deleteButton.setTextColor(Color.rgb(121, 121, 121));
				moreButton.setClickable(false);
				moreButton.setTextColor(Color.rgb(121, 121, 121));
			}
			selectionMode = false;
			if (pinTuMode) {
				if (galleryBar.getVisibility() != View.INVISIBLE) {
					galleryBar.setVisibility(View.INVISIBLE);
					// The animation is loaded on first use and reused after.
					if (hideAnimation == null) {
						hideAnimation = AnimationUtils.loadAnimation(this,
								R.anim.footer_disappear);
					}
					galleryBar.startAnimation(hideAnimation);
				}
				pinTuMode = false;
			} else if (operationBar.getVisibility() != View.INVISIBLE) {
				operationBar.setVisibility(View.INVISIBLE);
				if (hideAnimation == null) {
					hideAnimation = AnimationUtils.loadAnimation(this,
							R.anim.footer_disappear);
				}

				operationBar.startAnimation(hideAnimation);
				PuzzleState.selectedPics.clear();
				PuzzleState.picPaths.clear();
			}
			gridView.invalidate();
		}
	}

	/**
	 * Starts multi-select with an empty selectedItems. In collage mode the strip is rebuilt from
	 * selectedPics so earlier picks reappear, and any failure while building it is logged and
	 * swallowed; otherwise the top bar swaps to the selection bar. reset() later adds back the
	 * selectedPics paths that belong to this folder.
	 */
	final void enterMultiSelect() {
		if (pinTuMode) {
			try {
				if (PuzzleState.selectedPics.size() > 0) {
					galleryLayout.removeAllViews();
					for (int j = 0; j < PuzzleState.selectedPics.size(); j++) {
						View view1 = View.inflate(this, R.layout.item, null);
						((Button) view1.findViewById(R.id.btn_del))
								.setOnClickListener(new RemoveImageClickListenerCopy(this));
						ImageView imageview1 = (ImageView) view1
								.findViewById(R.id.image);
						MediaFile imageentry1 = new MediaFile(getContentResolver());
						imageentry1.path = (String) PuzzleState.selectedPics
								.get(j);
						imageentry1.lastModified = (new File(
								imageentry1.path)).lastModified();
						imageview1.setImageBitmap(imageentry1.getThumbnail(true));
						view1
								.setLayoutParams(new Gallery.LayoutParams(
										(int) (82F * ShareState.scaleFactor),
										(int) (78F * ShareState.scaleFactor)));
						galleryLayout.addView(view1);
						galleryScroll.invalidate();
					}

				}
			} catch (Exception exception) {
				DebugLog.logException(exception);
			}
		} else {
			countText.setText(R.string.pleasesel);
			topBar.setVisibility(View.INVISIBLE);
			selectBar.setVisibility(View.VISIBLE);
		}
		selectedItems = new HashSet<MediaFile>();
		selectionMode = true;
		if (pinTuMode) {
			galleryBar.setVisibility(View.VISIBLE);
		} else {
			operationBar.setVisibility(View.VISIBLE);
		}
		if (showAnimation == null) {
			showAnimation = AnimationUtils
					.loadAnimation(this, R.anim.footer_appear);
		}
		if (pinTuMode) {
			galleryBar.startAnimation(showAnimation);
		} else {
			operationBar.startAnimation(showAnimation);
		}
	}

	/**
	 * Uri of the grid's selected item, or null when nothing valid is selected.
	 */
	static Uri getCurrentUri(ImageGalleryActivity imagegalleryactivity) {
		MediaFile imageentry = imagegalleryactivity.getCurrentItem();
		if (imageentry != null)
			return imageentry.getUri();
		else
			return null;
	}

	static String getMimeType(ImageGalleryActivity imagegalleryactivity) {
		for (Object item : imagegalleryactivity.selectedItems) {
		}
		return "*/*";
	}

	/**
	 * Lists rotateOptions in a dialog; CopyMoveDialogListener handles the chosen entry.
	 */
	static void showRotateDialog(ImageGalleryActivity imagegalleryactivity) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				imagegalleryactivity);
		builder.setTitle("\u65cb\u8f6c\u56fe\u7247");
		builder.setItems(imagegalleryactivity.rotateOptions,
				new CopyMoveDialogListener(imagegalleryactivity));
		builder.create().show();
	}

	@Override
	public final void setScale(float f) {
		scrollPosition = f;
	}

	@Override
	public final void setPosition(int i) {
		if (i < 0 || i >= currentFolder.getCount() || clickBlocked) {
			return;
		}
		currentIndex = i;
		gridView.selectPosition(i);
		MediaFile imageentry = currentFolder.getItem(i);
		if (isMultiSelecting()) {
			toggleSelection(imageentry);
		} else {
			if (isPickMode()) {
				if (ImageManager.isVideo(imageentry)
						&& getIntent().getBooleanExtra("kankanpintu", false)) {
					Toast
							.makeText(
									this,
									"\u60a8\u9009\u62e9\u4e86\u89c6\u9891\u6587\u4ef6 \n\u4e0d\u80fd\u62fc\u56fe\u54e6\u4eb2  >.<",
									0).show();
				} else {// 单选图片
					Bundle bundle1 = getIntent().getExtras();
					long l = MenuActions.getFileSize(imageentry);
					// A negative size from getFileSize means the tap does nothing.
					if (l >= 0L) {
						if (l > sizeLimit) {
							DismissClickListener2 sizelimitlistener = new DismissClickListener2(
									this);
							(new android.app.AlertDialog.Builder(this))
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.file_info_title)
									.setMessage(R.string.video_exceed_mms_limit)
									.setNeutralButton(R.string.details_ok,
											sizelimitlistener).show();
						} else {
							// Any non-null "crop" extra goes through CropImageActivity with
							// request 2, so its OK result is passed straight back by
							// onActivityResult; "circle" also adds circleCrop.
							String type = bundle1 == null ? null : bundle1
									.getString("crop");

							if (type != null) {// 判断是否为圆形图
								Bundle bundle4 = new Bundle();
								if (type.equals("circle"))
									bundle4.putString("circleCrop", "true");

								android.content.Intent intent3 = new android.content.Intent();
								intent3.putExtra("filepath", imageentry.path);
								intent3.setData(imageentry.getUri());
								intent3.setClass(this, CropImageActivity.class);
								intent3.putExtras(bundle4);
								intent3.putExtras(bundle1);
								startActivityForResult(intent3, 2);// 转向剪切界面
							} else {
								Intent intent = new Intent(null, imageentry
										.getUri());
								// The scaled bitmap is attached as "data" only when the caller
								// asked for return-data and scaling produced one.
								if (bundle1 != null
										&& bundle1
												.getBoolean("return-data")) {
									Bitmap bitmap = imageentry.getScaledBitmap(102400);
									if (bitmap != null)
										intent.putExtra("data", bitmap);
								}
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
			} else {
				Intent intent;
				// Videos go to any app that handles a video VIEW intent; images open
				// ViewImageActivity.
				if (ImageManager.isVideo(imageentry)) {
					intent = new Intent("android.intent.action.VIEW");
					Uri uri1 = imageentry.getUri();
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri1, "video/*");
					intent.putExtra("android.intent.extra.screenOrientation", 0);
				} else {// 进入查看图片界面
					intent = new Intent(this, ViewImageActivity.class);
					intent.setData(imageentry.getUri());
					// startActivityForResult returns at once, so the flag set here is cleared
					// again before this method ends.
					clickBlocked = true;
				}
				// The position the caller gave is forwarded, with -1 when absent.
				itemPosition = getIntent().getIntExtra("itemPos", -1);
				intent.putExtra("itemPos", itemPosition);
				intent.putExtra("filepath", imageentry.path);
				startActivityForResult(intent, 121);// 转界面
				clickBlocked = false;
			}

		}
	}

	@Override
	public final void drawItem(Canvas canvas, MediaFile mediafile, int i, int j,
			int k, int l) {
		if (selectedItems == null) {
			return;
		}
		if (selectedDrawable == null) {
			selectedDrawable = getResources().getDrawable(
					R.drawable.btn_check_buttonless_on);
		}
		if (unselectedDrawable == null) {
			unselectedDrawable = getResources().getDrawable(
					R.drawable.btn_check_buttonless_off);
		}

		Drawable drawable;
		if (selectedItems.contains(mediafile)) {
			drawable = selectedDrawable;
		} else {
			drawable = unselectedDrawable;
		}
		srcRect.set(i, j, i + k, j + l);
		drawable.setBounds(srcRect);
		drawable.draw(canvas);
	}

	@Override
	public final void drawItemWithBitmap(Canvas canvas, MediaFile mediafile,
			Bitmap bitmap, int i, int j, int k, int l) {
		if (bitmap != null) {
			int i1 = bitmap.getWidth();
			int j1 = bitmap.getHeight();
			int l1 = i1 - k;
			int i2 = j1 - l;
			if (l1 >= 0 && l1 < 10 && i2 >= 0 && i2 < 10) {
				int j2 = l1 / 2;
				int k2 = i2 / 2;
				srcRect.set(0 + j2, 0 + k2, i1 - j2, j1 - k2);
				dstRect.set(i, j, i + k, j + l);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			} else {
				srcRect.set(0, 0, i1, j1);
				dstRect.set(i, j, i + k, j + l);
				canvas.drawBitmap(bitmap, srcRect, dstRect, thumbPaint);
			}
		} else {
			Object obj;
			if (!ImageManager.isVideo(mediafile)) {
				if (placeholderImage == null)
					placeholderImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_missing_thumbnail_picture);
				obj = placeholderImage;
			} else {
				if (videoPlaceholderImage == null)
					videoPlaceholderImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_missing_thumbnail_video);
				obj = videoPlaceholderImage;
			}

			int k1 = ((Bitmap) (obj)).getWidth();
			int l2 = ((Bitmap) (obj)).getHeight();
			srcRect.set(0, 0, k1, l2);
			int i3 = (k - k1) / 2 + i;
			int j3 = (k - l2) / 2 + j;
			dstRect.set(i3, j3, k1 + i3, l2 + j3);
			canvas.drawBitmap(((Bitmap) (obj)), srcRect, dstRect, null);
		}
		// Videos get a half-transparent black wash (alpha 128 of 255) and a centred icon: the play
		// overlay when the size is known and within sizeLimit, the too-large overlay otherwise.
		if (ImageManager.isVideo(mediafile)) {
			long l3 = MenuActions.getFileSize(mediafile);
			Drawable drawable;
			if (l3 >= 0L && l3 <= sizeLimit) {
				if (videoOverlay == null) {
					videoOverlay = getResources().getDrawable(
							R.drawable.ic_gallery_video_overlay);
				}
				drawable = videoOverlay;
				Paint paint = new Paint();
				paint.setARGB(128, 0, 0, 0);
				canvas.drawRect(i, j, i + k, j + l, paint);
			} else {
				if (videoTooLargeOverlay == null) {
					videoTooLargeOverlay = getResources().getDrawable(
							R.drawable.ic_error_mms_video_overlay);
				}
				drawable = videoTooLargeOverlay;

				Paint paint = new Paint();
				paint.setARGB(128, 0, 0, 0);
				canvas.drawRect(i, j, i + k, j + l, paint);
			}
			int i4 = drawable.getIntrinsicWidth();
			int j4 = drawable.getIntrinsicHeight();
			int k4 = (k - i4) / 2 + i;
			int l4 = (l - j4) / 2 + j;
			srcRect.set(k4, l4, k4 + i4, l4 + j4);
			drawable.setBounds(srcRect);
			drawable.draw(canvas);
		}
	}

	@Override
	public final boolean isEnabled() {
		return selectedItems != null;
	}

	@Override
	public final void reset() {
		dataLoaded = true;
		if (pendingUri != null) {
			String s;
			Uri uri = pendingUri;
			// File URIs give their path directly; other URIs are looked up through their "_data"
			// column.
			if (uri.getScheme().equals("file")) {
				String dir = "/";
				List<String> pathSegments = uri.getPathSegments();
				int size = pathSegments.size();
				for (int i = 0; i < size - 1; i++) {
					dir = dir + pathSegments.get(i);
					if (i != size - 2) {
						dir = dir + "/";
					}
				}
				s = uri.getPath();
			} else {// 获得图片path
				Cursor cursor = managedQuery(uri, new String[] { "_data" }
				, null, null, null);
				int j = cursor.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				s = cursor.getString(j);
			}
			MediaFile mediafile1 = currentFolder
					.getItem(currentFolder.indexOfPath(s));
			pendingUri = null;
			if (mediafile1 != null) {
				currentIndex = currentFolder.indexOfItem(mediafile1);
			}
		}
		gridView.selectPosition(currentIndex);
		// With no saved fraction, scrolling goes to the bottom for ascending sort and to row 0
		// otherwise; after a configuration change the saved fraction is applied and the current
		// item brought into view.
		if (scrollPosition == -1F) {
			if (ascendingSort) {
				gridView.scrollTo(0, gridView.getHeight());
			} else {
				gridView.scrollToRow(0);
			}
		} else if (needsRelayout) {
			needsRelayout = false;
			gridView.scrollToFraction(scrollPosition);
			if (gridView.getSelectedIndex() != -1) {
				gridView.ensureVisible(currentIndex);
			}
		} else {
			gridView.scrollToFraction(scrollPosition);
		}
		if (!isPickMode() && isMultiSelecting()) {
			// Only collage paths whose parent directory matches this folder are added back.
			if (PuzzleState.selectedPics.size() > 0 && selectedItems.size() == 0) {
				for (int i = 0; i < PuzzleState.selectedPics
						.size(); i++) {
					File file = new File(
							(String) PuzzleState.selectedPics
									.get(i));
					if (!currentFolder.isEmpty()
							&& file.getAbsoluteFile().getParent()
									.equalsIgnoreCase(currentFolder.path)) {
						selectedItems
								.add(
										currentFolder.getItem(currentFolder
												.indexOfPath((String) PuzzleState.selectedPics
														.get(i))));
					}
				}

			}
		}
	}

	@Override
	public final void setOffset(int i) {
		if (isMultiSelecting()) {
			gridView.selectPosition(-1);
			toggleSelection(currentFolder.getItem(i));
			String s = getResources().getString(R.string.selectednumber,
					Integer.valueOf(selectedItems.size()));
			selectedCount = selectedItems.size();
			// Cleared after toggling, so only a later selectAll sets it again.
			hasVideoSelected = false;
			if (selectedCount > 0) {
				shareButton.setClickable(true);
				shareButton.setTextColor(Color.WHITE);
				deleteButton.setClickable(true);
				deleteButton.setTextColor(Color.WHITE);
				moreButton.setClickable(true);
				moreButton.setTextColor(Color.WHITE);
			} else {
				shareButton.setClickable(false);
				shareButton.setTextColor(Color.rgb(121, 121, 121));
				deleteButton.setClickable(false);
				deleteButton.setTextColor(Color.rgb(121, 121, 121));
				moreButton.setClickable(false);
				moreButton.setTextColor(Color.rgb(121, 121, 121));
			}
			if (selectedCount == 0) {
				countText.setText(R.string.pleasesel);
			} else {
				countText.setText(s);
			}
			if (selectedCount == currentFolder.getCount()) {
				selectAllButton.setText("\u5168\u4e0d\u9009");
				allSelected = true;
				lastSelectedCount = selectedCount;
			}
		} else {
			setPosition(i);
		}
	}

	/**
	 * Opens ViewImageActivity as a slideshow from the grid's selection, falling back to the first
	 * item. It returns false only when input is not yet accepted; an empty folder shows a toast
	 * instead. With the fallback, selectIndex is still the grid's value, which may be -1.
	 */
	public final boolean startSlideshow() {
		if (!canHandleInput())// 判断是否正常
			return false;

		MediaFile imageentry = getCurrentItem();
		if (imageentry == null) {// 如果当前imageEntry为空
			if (currentFolder.isEmpty()) {
				Toast.makeText(this, "\u8be5\u6587\u4ef6\u5939\u4e0b\u5df2\u6ca1\u6709\u56fe\u7247\u5566\uFF01", Toast.LENGTH_SHORT).show();// 如果当前文件夹为空
				return true;
			}
			imageentry = currentFolder.getItem(0);// 如果不为空，选定第一个
			if (imageentry == null)// 如果还是空
				return true;
		}
		Uri uri = imageentry.getUri();
		File file = new File(imageentry.path);
		Intent intent = new Intent(this, ViewImageActivity.class);
		intent.putExtra("slideshow", true);
		intent.putExtra("filedir", file.getParent());
		intent.putExtra("selectIndex", gridView.getSelectedIndex());// 获取当前索引
		intent.setData(uri);
		startActivity(intent);
		return true;
	}

	/**
	 * Input is accepted only after onResume has run with a loader and reset() has marked the data
	 * loaded.
	 */
	final boolean canHandleInput() {
		return !paused && dataLoaded;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {

		case 291:
			if (resultCode == -1 && intent != null) {
				final String newPath = intent.getStringExtra("copyPath");
				final String srcPath = intent.getStringExtra("srcFile");
				boolean isCopy = intent.getBooleanExtra("isCopy", false);
				boolean isCut = intent.getBooleanExtra("isCut", false);
				if (isCopy) {
					try {
						copyOrMoveFile(newPath, false, srcPath);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				} else if (isCut) {
					try {
						copyOrMoveFile(newPath, true, srcPath);
					} catch (Exception exception1) {
						exception1.printStackTrace();
					}
				}
			}
			break;

		case 2:// 剪切
			if (resultCode == -1) {
				setResult(resultCode, intent);
				finish();
			}
			break;

		case 490:
			if (resultCode == -1) {
				folderChanged = intent.getExtras().getBoolean("newPic");
				pendingUri = Uri.parse(intent.getAction());
			}
			break;

		case 121:
			if (resultCode == -1) {
				if (intent.getExtras().getBoolean("backAlbums", false)) {
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Bundle extrasBundle = intent.getExtras();
					if (extrasBundle != null) {
						folderChanged = extrasBundle
								.getBoolean("change");
						currentIndex = extrasBundle.getInt("mcurrent");
						rotated = extrasBundle
								.getBoolean("isRotated");
						itemPosition = extrasBundle.getInt("itemPos");
					}
					// onResume reloads the folder as well, because folderChanged stays set.
					if (folderChanged) {
						saveInnerState(folderChanged);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;

		case R.id.fanhui:
			// The caller is told about rotation only when it happened; otherwise the activity
			// closes with no result set.
			if (rotated) {
				Intent intent = new Intent();
				intent.putExtra("isRotated", rotated);
				intent.putExtra("itemPos", itemPosition);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;

		case R.id.duoxuan:
			// Outside collage mode this button always enters multi-select.
			if (pinTuMode)
				exitMultiSelect();
			else
				enterMultiSelect();
			break;

		case R.id.selall:
			selectAll();
			break;

		case R.id.cancle:
			exitMultiSelect();
			break;

		case R.id.footer_organize:
			// The footer bar does nothing itself: it only swallows taps between its buttons, so
			// they don't reach the grid under it
			ShareIntents.getNoOpListener().onClick(view);
			break;

		case R.id.button_share:
			// One item and several items go to different share runnables on a new thread each, and
			// operationRunning stops a second share from starting.
			if (!selectedItems.isEmpty() && selectedItems != null) {
				if (selectedItems.size() == 1) {
					if (!operationRunning) {
						operationRunning = true;
						new Thread(new ShareSingleRunnable(this)).start();
					}
				} else if (selectedItems.size() > 1) {
					if (!operationRunning) {
						operationRunning = true;
						new Thread(new ShareMultipleRunnable(this)).start();
					}
				}
			}
			break;

		case R.id.button_puzzle:
			if (!selectedItems.isEmpty()) {
				if (PuzzleState.selectedPics.size() >= 2
						&& PuzzleState.selectedPics.size() <= 9) {
					// picsChanged is 0 when the collage screen's last paths equal the current
					// picks, and 1 after copying the new picks into picPaths; the collage screen
					// opens with request 121.
					if (PuzzleState.picPaths
							.equals(PuzzleState.selectedPics)) {
						PuzzleState.picsChanged = 0;
					} else {
						PuzzleState.picPaths.clear();
						PuzzleState.picPaths = (Vector) PuzzleState.selectedPics
								.clone();
						PuzzleState.picsChanged = 1;
					}
					Intent intent5 = new Intent(this, PinTuTabActivity.class);
					startActivityForResult(intent5, 121);
				} else if (PuzzleState.selectedPics.size() > 9) {// 判断张数
					Toast.makeText(this, "\u6700\u591a\u652f\u63019\u5f20",
							Toast.LENGTH_SHORT).show();
				} else if (PuzzleState.selectedPics.size() < 2)// 判断张数
					Toast.makeText(this, "\u81f3\u5c112\u5f20", Toast.LENGTH_SHORT)
							.show();
			}
			break;

		case R.id.button_delete:
			if (!selectedItems.isEmpty() && selectedItems != null) {
				if (selectedItems.size() > 0) {
					confirmThen(this, new DeleteSelectionRunnable(this), false);// 删除图片
				}
			}
			break;

		case R.id.copybutton_more:
			if (!selectedItems.isEmpty()) {
				// The "new" badge is hidden the first time this button is used, and the stored
				// flag keeps it hidden later.
				boolean flag = prefs.getBoolean("isimagenewVisible", false);
				if (newBadge != null && newBadge.getVisibility() == View.VISIBLE
						&& !flag) {
					newBadge.setVisibility(View.INVISIBLE);
					prefs
							.edit().putBoolean(
									"isimagenewVisible", true).commit();
				}
				String pluginTypes[] = { "\u65cb\u8f6c", "\u590d\u5236\u5230",
						"\u79fb\u52a8\u5230" };
				(new android.app.AlertDialog.Builder(this)).setTitle("\u9009\u9879")
						.setIcon(17301543).setItems(pluginTypes, new MoreOptionsListener(this))
						.create().show();
			}
			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		needsRelayout = true;
		currentIndex = -1;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 主界面内容
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_gallery);// 布局

		topBar = (LinearLayout) findViewById(R.id.selectLayout);
		selectBar = (LinearLayout) findViewById(R.id.mulSelectLayout);
		topBar.setVisibility(View.VISIBLE);
		selectBar.setVisibility(View.INVISIBLE);
		backButton = (Button) findViewById(R.id.fanhui);
		countText = (TextView) findViewById(R.id.textSelnum);
		LayoutInflater layoutinflater = getLayoutInflater();
		ViewGroup viewgroup = (ViewGroup) findViewById(R.id.root);
		View view = layoutinflater.inflate(R.layout.pintugridview, viewgroup);
		galleryCountText = (TextView) view.findViewById(R.id.picnum_text);
		galleryCountText.setText((new StringBuilder()).append(
				String.valueOf(PuzzleState.selectedPics.size()))
				.toString());

		multiSelectButton = (Button) findViewById(R.id.duoxuan);
		bottomButton = (Button) view.findViewById(R.id.btn_goPintu);
		newBadge = (ImageView) findViewById(R.id.image_new);

		if (pinTuMode) {
			backButton.setText("\u76f8\u518c");
			multiSelectButton.setText("\u53d6\u6d88");
		} else {
			backButton.setText("\u8fd4\u56de");
			multiSelectButton.setText("\u591a\u9009");
		}
		selectAllButton = (Button) findViewById(R.id.selall);
		topRightButton = (Button) findViewById(R.id.cancle);
		emptyView = (TextView) findViewById(R.id.no_images);
		gridView = (GridViewSpecial) findViewById(R.id.grid);
		operationBar = findViewById(R.id.footer_organize);
		operationBar.setVisibility(View.INVISIBLE);
		galleryBar = view.findViewById(R.id.footer_isAcross);
		galleryBar.setVisibility(View.INVISIBLE);
		galleryScroll = (HorizontalScrollView) view
				.findViewById(R.id.isAcrossLayout);
		galleryLayout = (LinearLayout) view.findViewById(R.id.Gallerylayout);
		galleryItemLayout = (RelativeLayout) view
				.findViewById(R.id.acrosstextLayout);
		separatorLine = (ImageView) view.findViewById(R.id.pintuselect_sepline);
		titleText = (TextView) findViewById(R.id.title1);
		deleteButton = (Button) findViewById(R.id.button_delete);
		moreButton = (Button) findViewById(R.id.copybutton_more);
		shareButton = (Button) findViewById(R.id.button_share);
		pinTuButton = (Button) findViewById(R.id.button_puzzle);
		backButton.setOnClickListener(this);
		if (!isPickMode()) {
			multiSelectButton.setOnClickListener(this);
		} else {
			multiSelectButton.setClickable(false);
			multiSelectButton.setTextColor(Color.rgb(121, 121, 121));
		}
		selectAllButton.setOnClickListener(this);
		topRightButton.setOnClickListener(this);
		operationBar.setOnClickListener(this);
		galleryBar.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		pinTuButton.setOnClickListener(this);
		bottomButton.setOnClickListener(new PinTuClickListener(this));
		gridView.setSelectionListener(this);
		if (isPickMode()) {
			sizeLimit = getIntent().getLongExtra(
					"android.intent.extra.sizeLimit", Long.MAX_VALUE);
		} else {
			sizeLimit = Long.MAX_VALUE;
			gridView.setOnCreateContextMenuListener(new ContextMenuListener(this, (byte) 0));
		}
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("\u8bf7\u7a0d\u5019...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mediaType = 5;
		Intent intent = getIntent();
		if (intent != null) {
			String s = intent.resolveType(this);
			if (s != null) {
				if (isImageType(s)) {
					mediaType = 1;
					if (isPickMode())
						titleText.setText(R.string.pick_photos_gallery_title);
					else
						titleText.setText(R.string.photos_gallery_title);
				}
				if (isVideoType(s)) {
					mediaType = 4;
					if (isPickMode())
						titleText.setText(R.string.pick_videos_gallery_title);
					else
						titleText.setText(R.string.videos_gallery_title);
				}
			}
			Bundle bundle2 = intent.getExtras();
			String s1 = bundle2 == null ? null : bundle2
					.getString("windowTitle");
			if (s1 != null && s1.length() > 0)
				titleText.setText(s1);
			if (bundle2 != null)
				mediaType = bundle2.getInt("mediaTypes", mediaType) & 5;
			if (bundle2 != null && bundle2.getBoolean("pick-drm")) {
				DebugLog.trace();
				mediaType = 2;
			}
		}
		if (Environment.getExternalStorageState().equals("mounted")) {
			storage = ThumbnailDatabase
					.getInstance(this);
			thumbLoader = new ProgressListener(storage);
		}

		reloadFolder();
		copyDialog = new ProgressDialog(this);
		copyDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		moveDialog = new ProgressDialog(this);
		moveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		boolean flag = prefs.getBoolean("isimagenewVisible",
				false);
		if (newBadge != null && newBadge.getVisibility() == View.INVISIBLE
				&& !flag) {

			newBadge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = false;
		try {
			if (isPickMode()) {
				String s = getIntent().resolveType(this);
				if (s != null) {
					if (isImageType(s)) {
						MenuActions.addMenuItems(menu, this);
					} else {
						isVideoType(s);
					}
				}
			} else {
				if ((mediaType & 1) != 0) {
					slideshowItem = menu.add(0, 0, 15, R.string.slide_show)
							.setOnMenuItemClickListener(new MenuItemClickListener(this))
							.setIcon(android.R.drawable.ic_menu_slideshow);
				}
				MenuItem item = menu.add(0, 0, 19, R.string.camerasettings);
				item.setOnMenuItemClickListener(new SettingsMenuListener(this));
				item.setAlphabeticShortcut('p');
				item.setIcon(android.R.drawable.ic_menu_preferences);
				MenuItem item4 = menu.add(0, 0, 16, R.string.multiselect);
				item4.setOnMenuItemClickListener(new ToolsMenuListener(this));
				item4.setIcon(R.drawable.ic_menu_multiselect_gallery);
				if (!currentFolder.path.equals(GalleryPickerActivity.cameraDirPath)) {
					MenuItem item7 = menu.add(0, 0, 17, R.string.camera_hide);
					item7.setOnMenuItemClickListener(new ViewFolderMenuListener(this));
					item7.setIcon(android.R.drawable.ic_menu_view);
				}
			}
			flag = true;
		} catch (Exception exception) {
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		currentFolder = null;
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		boolean flag = true;
		if (!canHandleInput()) {
			flag = false;
		} else {
			switch (i) {
			default:
				flag = super.onKeyDown(i, keyevent);
				break;

			case KeyEvent.KEYCODE_BACK:
				if (selectionMode) {
					if ((pinTuMode)) {
						flag = super.onKeyDown(i, keyevent);
						break;
					}
					if (isPickMode()) {
						Intent intent = new Intent();
						intent.putExtra("isRotated", rotated);
						intent.putExtra("itemPos", itemPosition);
						setResult(RESULT_OK, intent);
						finish();
						break;
					}
					exitMultiSelect();
					break;
				}
				if (rotated) {
					Intent intent1 = new Intent();
					intent1.putExtra("isRotated", rotated);
					intent1.putExtra("itemPos", itemPosition);
					setResult(RESULT_OK, intent1);
				}
				selectionMode = false;
				finish();
				break;

			// The delete key deletes the current item and then rescans the folder.
			case KeyEvent.KEYCODE_DEL:
				if (getCurrentItem() != null) {
					MenuActions.deleteItem(this,deleteCallback, getCurrentItem());
					reloadFolder();
				}
				break;
			}
		}
		return flag;
	}

	@Override
	public void onPause() {
		// thumbLoader is null when storage was unmounted at creation.
		if (thumbLoader != null)
			thumbLoader.stop();
		super.onPause();
		paused = true;
		DebugLog.logLong("_________onPause()_________");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean flag = true;
		if (!canHandleInput()) {
			flag = false;
		} else {
			if ((mediaType & 1) != 0) {
				MediaFile imageentry = getCurrentItem();
				boolean flag1 = imageentry != null
						&& ImageManager.isVideo(imageentry);
				if (slideshowItem != null) {
					MenuItem menuitem = slideshowItem;
					boolean flag2 = !flag1;
					menuitem.setEnabled(flag2);
				}
			}
		}
		return flag;
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		scrollPosition = bundle.getFloat("scroll_position", -1F);
		currentIndex = bundle.getInt("first_index", 0);
	}

	@Override
	public void onResume() {
		DebugLog.logLong("_________onResume()_________");
		super.onResume();
		if (prefs == null) {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
		}
		if (gridView != null && thumbLoader != null) {
			int i = Integer.parseInt(prefs.getString(
					"pref_gallery_size_key", "1"));
			gridView.setLayoutIndex(i);
			gridView.requestFocus();
			thumbLoader.start();
			String s = prefs.getString("pref_gallery_sort_key", null);
			if (folderChanged) {
				reloadFolder();
				saveInnerState(true);
				folderChanged = false;
			} else if (s != null
					&& ascendingSort != s.equals("ascending")) {
				ascendingSort = s.equals("ascending");
				reloadFolder();
				saveInnerState(true);
			}
			paused = false;
		}
		if (pinTuMode && !isPickMode()) {
			enterMultiSelect();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putFloat("scroll_position", scrollPosition);
		bundle.putInt("first_index", currentIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.logLong("_________onStart()_________");

		gridView.initLayouts();
		gridView.startRendering();
	}

	@Override
	protected void onStop() {
		gridView.reset();
		DebugLog.logLong("_________onStop()_________");
		super.onStop();
	}
}
