/*
 * Final screen after editing or making a collage: it saves the edited bitmap under a timestamped
 * name and offers system sharing plus several account-based shares. onCreate reads the save
 * directory from preferences, creates that directory, registers onClick on the buttons and reads
 * justShare, filepath, PicOperateType and the MIME type from the intent. onResume shows or hides
 * the share bar and sets the title according to justShare. The static busy flag and saveInProgress
 * guard against repeated clicks; saving runs on SaveWaitThread and SaveImageThread, with results
 * going to ShareResultHandler.
 */
package com.renvozo.kankan.mtxx;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.ImageGalleryActivity;
import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.pintu.PuzzleState;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;
import com.renvozo.kankan.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI for save and share.
 * 
 */
public class SaveAndShareActivity extends MTBaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so every instance shares it. The finally block in onClick clears it on every path,
	 * including the early returns, so it only blocks re-entry during a single call.
	 */
	public static boolean busy = false;

	private Dialog dialog;

	private RelativeLayout rootLayout;

	private Button saveButton;
	private Button albumsButton;
	private Button sinaButton;
	private Button tencentButton;
	private Button renrenButton;
	private Button backButton;
	private Button moreShareButton;
	private Button qzoneButton;
	
	
	/**
	 * Static and read by releaseBitmap and saveEditedPicture: 1 and 2 mean the image is held in
	 * ShareState.sourceBitmap, and 2 also selects the collage file-name prefix in onClick.
	 */
	static int picOperateType;

	private String fileName;
	SharedPreferences prefs;
	String mimeType;
	View shareBar;
	View multiBar;
	View qzoneLayout, renrenLayout;

	final private String meihuaPrefix = "美化";

	final private String collagePrefix = "拼图";

	/**
	 * When true, the save button only shows a toast with savedPicPath and writes nothing. It is
	 * set false before each save starts and when the bitmap is released.
	 */
	Boolean saved = false;

	Boolean pending = false;

	/**
	 * Set when a save starts; in this class it is cleared only on the already-saved branches.
	 */
	boolean saveInProgress = false;


	public Handler handler = new ShareResultHandler(this, (byte) 0);

	ToastView messageToast = null;

	/**
	 * Build.VERSION.SDK is the API level as a string, so parsing "8" gives 8.
	 */
	public int sdkVersion = Integer.valueOf(Build.VERSION.SDK);

	public boolean justShare = false;

	/**
	 * Static, so the last save location outlives this instance.
	 */
	static String savedPicPath;

	/**
	 * Cancels any visible toast, clears saved, then starts the waiting thread before the image
	 * thread. It always returns true; if a thread fails to start, it only clears busy and logs.
	 */
	private boolean startSaveTasks() {
		try {
			if (messageToast != null)
				messageToast.cancel();
			saved = false;
			new SaveWaitThread(this).start();
			new SaveImageThread(this).start();
			DebugLog.trace();
		} catch (Exception e) {
			busy = false;
			DebugLog.logException(e);
		}
		return true;
	}

	/**
	 * Only types 1 and 2 own ShareState.sourceBitmap. Recycling it also clears saved, so a later
	 * save cannot reuse the old result.
	 */
	private void releaseBitmap() {

		if (picOperateType == 2 || picOperateType == 1) {
			DebugLog.traceEnd();
			BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
			DebugLog.traceEnd();
			saved = false;
		}
	}

	/**
	 * The delete result is ignored, and true is returned whether or not the file existed.
	 */
	private static boolean deleteTempFile() {
		File file = new File(ShareState.shareImagePath);
		if (file.exists()) {
			file.delete();
		}
		return true;
	}

	/**
	 * Sends the temporary JPEG at ShareState.shareImagePath through the system chooser with a
	 * fixed subject; the file must already exist at that path.
	 */
	public final boolean shareImage() {
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra("android.intent.extra.SUBJECT", "分享");
		localIntent.putExtra("android.intent.extra.STREAM", Uri
				.fromFile(new File(ShareState.shareImagePath)));
		localIntent.setType("image/jpeg");
		DebugLog.trace();
		startActivity(Intent.createChooser(localIntent, getTitle()));
		return true;
	}

	/**
	 * Returns 1 after writing sourceBitmap to shareJpgPath and making it the preview bitmap, and
	 * -1 otherwise. A missing or recycled bitmap posts message 0x110 to the handler, clears busy
	 * and finishes the activity.
	 */
	public final int saveEditedPicture() {
		int i = -1;
		if (picOperateType == 2 || picOperateType == 1) {
			if (ShareState.sourceBitmap != null
					&& !ShareState.sourceBitmap.isRecycled()) {
				BitmapUtils.saveBitmap(ShareState.shareJpgPath,
						ShareState.sourceBitmap, 3);
				ShareState.previewBitmap = ShareState.sourceBitmap;
				i = 1;
			} else {
				// 传值失败
				Message localMessage1 = new Message();
				localMessage1.what = 0x110;
				busy = false;
				handler.sendMessage(localMessage1);
				this.finish();
			}
		} else {
			DebugLog.markSegment();
		}

		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 follows login. If a stored screen name is non-empty, the share screen opens
		// with justShare and the persisted filepath, falling back to filePath. Request 911 copies
		// justShare back from that screen, and 912 finishes this activity before reaching the
		// trace.
		switch (requestCode) {
		case 100: {
			new AccountPrefs(this);
			if (!"".equalsIgnoreCase(AccountPrefs.getScreenName("Tencent"))) {
				Intent localIntent = new Intent(SaveAndShareActivity.this,
						SharePicToTencentActivity.class);
				Bundle localBundle = new Bundle();
				localBundle.putBoolean("justShare", justShare);
				localBundle.putString("filepath", this.prefs.getString(
						"filepath", this.filePath));
				localIntent.putExtras(localBundle);
				startActivityForResult(localIntent, 911);

			}
			break;
		}
		case 911: {

			if (data != null) {
				justShare = data.getBooleanExtra("justShare", false);
			}
			break;
		}
		case 912:
			finish();
		default:
			DebugLog.trace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			int btnId = view.getId();
			// Deletes the temporary file and releases the bitmap before returning backAlbums=false
			// as the result.
			if (btnId == R.id.meitu_save_share_back) {
				if (busy) {
					return;
				}
				busy = true;
				deleteTempFile();
				System.gc();
				releaseBitmap();
				Intent intent = new Intent();
				intent.putExtra("backAlbums", false);
				setResult(RESULT_OK, intent);
				busy = false;
				finish();
			} else if (btnId == R.id.meitu_save_share_albums) {
				try {
					// Returning to the albums clears the gallery's click block. Unless the gallery
					// folder changed, it also clears selection mode and the collage selections.
					ImageGalleryActivity.clickBlocked = false;
					if (!ImageGalleryActivity.folderChanged) {
						ImageGalleryActivity.selectionMode = false;
						PuzzleState.selectedPics.clear();
						PuzzleState.picPaths.clear();
					}
					Intent intent = new Intent();
					intent.putExtra("backAlbums", true);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			} else if (btnId == R.id.meitu_save_share_button_right) {
				if (busy) {
					return;
				}
				busy = true;
				try {
					if (saveInProgress) {
						return;
					}
					saveInProgress = true;
					DebugLog.markBegin();

					if (picOperateType == 2) {
						if (saved) {
							if (messageToast != null)
								messageToast.cancel();
							messageToast.showMessage("图片已保存过，位置在"
									+ savedPicPath, Toast.LENGTH_SHORT);
							busy = false;
							saveInProgress = false;
							return;
						}
						// hh is the 12-hour field, so a save at 14:05:09 puts 02_05_09 after the
						// date part of the name.
						fileName = "拼图"
								+ new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss")
										.format(new Date()) + ".jpg";

						// mtkkRootPath equals mtkkDirPath after onCreate, and the name is appended
						// without a separator, so that directory path must end in one.
						savedPicPath = ShareState.mtkkRootPath + fileName;
						DebugLog.markBegin();
					} else {
						if (saved) {
							if (messageToast != null)
								messageToast.cancel();
							messageToast.showMessage("图片已保存过，位置在"
									+ savedPicPath, Toast.LENGTH_SHORT);
							busy = false;
							saveInProgress = false;
							return;
						}

						fileName = "美化"
								+ new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss")
										.format(new Date()) + ".jpg";

						savedPicPath = ShareState.mtkkRootPath + fileName;
						DebugLog.markBegin();
					}
					if (savedPicPath != null && savedPicPath != "") {
						startSaveTasks();
					}
					busy = false;
				} catch (Exception e) {
					DebugLog.logException(e);
				} finally {
					busy = false;
				}
			} else if (btnId == R.id.meitu_save_share_button_left) {
				// several pictures: hand them all to a share chooser
				if (!ShareState.shareUris.isEmpty()) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.SEND_MULTIPLE");
					intent.setType(mimeType);
					intent.putParcelableArrayListExtra(
							"android.intent.extra.STREAM", ShareState.shareUris);
					try {
						startActivity(Intent.createChooser(intent,
								getText(R.string.send_media_files)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.no_way_to_share, Toast.LENGTH_SHORT)
								.show();
					}
					return;
				}
				// Reached only when shareUris is empty; the single-image share then runs on
				// ShareSaveThread under the busy guard.
				if (busy) {
					return;
				}
				busy = true;
				new ShareSaveThread(this).start();
			} else if (btnId == R.id.meitu_save_share_button_qzone_login) {
				if (busy) {
					return;
				}
				busy = true;
				// More than 30 queued paths are refused before the login task starts; exactly 30
				// is still allowed.
				if (ShareState.sharePaths.size() > 30) {
					messageToast.showMessage("最多支持30张哦", Toast.LENGTH_SHORT);
					busy = false;
					return;
				}
				new QzoneLoginTask2(this, this).execute();
			} else if (btnId == R.id.meitu_save_share_button_sina_login) {
				if (busy) {
					return;
				}
				busy = true;
				new SinaLoginTask2(this, this).execute();
			} else if (btnId == R.id.meitu_save_share_button_tencent_login) {
				if (busy) {
					return;
				}
				busy = true;
				new TencentLoginTask(this, this).execute();
			} else if (btnId == R.id.meitu_save_share_button_renren_login) {
				DebugLog.trace();

				// Unlike the other share buttons, this one checks busy but does not set it before
				// starting its thread.
				if (!busy) {
					new RenrenShareThread(this).start();
				}
			}

		} catch (Exception e) {
			busy = false;
			DebugLog.logException(e);
		} finally {
			busy = false;
		}
	}

	String filePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.meitu_save_share);

			System.gc();
			prefs = getSharedPreferences("filepath", MODE_PRIVATE);
			SharedPreferences settings = getSharedPreferences("set", MODE_PRIVATE);
			// A stored savePath preference overrides the default directory, and both ShareState
			// path fields then point to it.
			ShareState.mtkkDirPath = settings.getString("savePath",
					ShareState.mtkkDirPath);

			ShareState.mtkkRootPath = ShareState.mtkkDirPath;

			File dir = new File(ShareState.mtkkDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			busy = false;

			try {
				rootLayout = (RelativeLayout) findViewById(R.id.meitu_save_share_body);
				backButton = (Button) findViewById(R.id.meitu_save_share_back);
				albumsButton = (Button) findViewById(R.id.meitu_save_share_albums);
				saveButton = (Button) findViewById(R.id.meitu_save_share_button_right);
				moreShareButton = (Button) findViewById(R.id.meitu_save_share_button_left);
				shareBar = findViewById(R.id.meitu_save_share_bottom_layout1);
				multiBar = findViewById(R.id.meitu_save_share_bottom_layout2);
				// The single-image bar is hidden when more than one URI is queued for sharing.
				multiBar.setVisibility(ShareState.shareUris.size() > 1 ? View.GONE
						: View.VISIBLE);
				qzoneLayout = findViewById(R.id.meitu_save_share_bottom_qzone_layout);
				qzoneLayout.setVisibility(View.GONE);
				renrenLayout = findViewById(R.id.meitu_save_share_bottom_renren_layout);
				renrenLayout.setVisibility(View.GONE);
				findViewById(R.id.meitu_save_share_bottom_followme_layout)
						.setVisibility(View.GONE);
				sinaButton = (Button) findViewById(R.id.meitu_save_share_button_sina_login);
				renrenButton = (Button) findViewById(R.id.meitu_save_share_button_renren_login);
				tencentButton = (Button) findViewById(R.id.meitu_save_share_button_tencent_login);
				qzoneButton = (Button) findViewById(R.id.meitu_save_share_button_qzone_login);

			} catch (Exception e) {
				DebugLog.logException(e);
			}

			backButton.setOnClickListener(this);
			albumsButton.setOnClickListener(this);
			moreShareButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			tencentButton.setOnClickListener(this);
			renrenButton.setOnClickListener(this);
			qzoneButton.setOnClickListener(this);
			sinaButton.setOnClickListener(this);

			messageToast = new ToastView(this);

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				justShare = bundle.getBoolean("justShare", false);
				filePath = bundle.getString("filepath");
				// filepath is persisted so request 100 in onActivityResult can read it back later.
				prefs.edit().putString("filepath", filePath).commit();
				picOperateType = bundle.getInt("PicOperateType");
				mimeType = getIntent().getType();
			}
			// Stored even when there are no extras, in which case the static keeps its value from
			// an earlier instance.
			ExceptionPrefs.saveInt("PicOperateType", picOperateType);
			DebugLog.markBegin();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (messageToast != null) {
				messageToast.cancel();
				DebugLog.markBegin();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			System.gc();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true and deletes the temporary file, and finishes with
		// backAlbums=false only while rootLayout is visible. The menu key is consumed with no
		// action; other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
				releaseBitmap();

				Intent intent = new Intent();
				intent.putExtra("backAlbums", false);
				setResult(RESULT_OK, intent);
				finish();
			}
			deleteTempFile();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// justShare is re-read on every resume, so when extras exist the intent value replaces
		// whatever request 911 returned.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			justShare = extras.getBoolean("justShare", false);
		}
		if (justShare) {
			shareBar.setVisibility(View.GONE);
			((TextView) findViewById(R.id.meitu_save_share_title)).setText("分享");
		} else {
			shareBar.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.meitu_save_share_title)).setText("保存与分享");
		}
	}

	@Override
	protected void onStart() {
		try {
			// exit when free storage can't be read or is below 10240
			long freeSize = DeviceUtil.getStorageTotalSize();
			// A negative value or one under 10240 kills the whole process before super.onStart
			// runs. An exception is only logged, and the start then continues normally.
			if (freeSize < 0) {
				DebugLog.markBegin();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}

			if (freeSize < 10240) {
				DebugLog.markBegin();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		super.onStart();
	}
}
