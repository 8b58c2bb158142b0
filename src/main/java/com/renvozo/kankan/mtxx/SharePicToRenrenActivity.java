/*
 * Sharing screen that binds extra text inputs, title and bottom bars, a preview dialog and helper
 * listeners in onCreate. It then checks the stored "renren" session key. A missing or empty key
 * posts msgShowLogin; otherwise the album names come from the "renrenalbums" extra and
 * msgLoadAlbums is posted. Every message goes to the RenrenShareHandler held in uploadTask.
 * showAlbumList fills the spinner, and startUpload creates a progress dialog and runs a
 * RenrenShareTask. saveSelection stores the text and album index in static fields for the next
 * visit.
 */
package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.share.album.AlbumInfo;
import com.renvozo.kankan.R;

import java.util.Timer;

public class SharePicToRenrenActivity extends MTBaseActivity implements View.OnTouchListener {
	private final String defaultShareText = "  #示例应用Android版#";
	private final int maxPhotoCount = 200;
	private final int msgShowLogin = 4097;
	
	private final int msgCancel = 4098;
	private final int msgLoadAlbums = 4099;
	private final int msg4100 = 4100;
	private final int msg4101 = 4101;
	private final int msg4102 = 4102;
	private final int msg4103 = 4103;
	private final int msg4104 = 4104;
	private final int msg4105 = 4105;
	private final int msg4112 = 4112;
	private final int msg4113 = 4113;
	private final int msg4114 = 4114;
	private final int msg4115 = 4115;
	private final int msgTextTooLong = 4116;
	private final int msg4117 = 4117;
	private final int msg4118 = 4118;
	
	public static AlbumInfo[] renrenAlbums;
	
	/**
	 * Holds the RenrenShareHandler, despite the field name; every message this file sends goes
	 * through it.
	 */
	RenrenShareHandler uploadTask;
	/**
	 * The running upload task; startUpload cancels it before it starts another.
	 */
	RenrenShareTask pendingTask = null;

	String[] albumNames;	
	Timer timer;

	RelativeLayout titleBar;
	RelativeLayout bottomBar;
	EditText usernameInput;
	EditText passwordInput;
	private Button bottomBackButton;
	private Button titleBackButton;
	private Button loginButton;
	
	ImageView previewImage;
	private Bitmap previewBitmap;
	Dialog previewDialog;
	String textBeforeEdit;
	
	boolean justShare;
	int selectionEnd;
	int selectionStart;

	EditText shareInput;
	TextView countText;
	Spinner albumSpinner;
	private Button uploadButton;
	public boolean isProcessing = false;
	private final int timeoutMillis = 300000;	
	
	TextView platformText;

	boolean uploadCancelled = false;
	int textLength;

	ToastView toastHelper;
	
	public static int selectedAlbumIndex = -1;
	public static String shareText;

	private final boolean enabledFlag = true;
	/**
	 * Starts true; showAlbumList sets it false when it falls back to the fixed name, and
	 * markAlbumsLoaded sets it true again.
	 */
	boolean albumsLoaded = true;
	
	/**
	 * Recreated for each upload; while it is showing, startUpload does nothing.
	 */
	ShareProgressDialog progressDialog;
	
	private Dialog resultDialog;
	/**
	 * Set from the "filepath" extra; it stays null when that extra is absent.
	 */
	String savedPath = null;
	
	InputMethodManager inputMethodManager;	
	InputMethodManager inputMethodManagerAlt;
	
	/**
	 * Shows a non-cancelable timeout dialog and returns 1 even when showing it throws.
	 */
	final int showTimeoutDialog(Context context) {
		try {
			new AlertDialog.Builder(context).setTitle("分享图片").setMessage("   发送超时")
					.setPositiveButton("确定", new RenrenDialogDismissListener(this, (byte) 0))
					.setCancelable(false).create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Unlike the Qzone screen, the message carries no picture count, and RenrenAuthConfirmListener
	 * handles the button.
	 */
	final int showUploadSuccessDialog(Context context) {
		try {
			resultDialog = new AlertDialog.Builder(context).
					setTitle("分享图片").setMessage("   发送成功! ")
					.setPositiveButton("确定", new RenrenAuthConfirmListener(this, (byte) 0))
					.setCancelable(false).create();
			resultDialog.show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Same pattern as the timeout dialog, with a failure message.
	 */
	final int showUploadFailedDialog(Context context) {
		try {
			RenrenDialogDismissListener onClickDlg = new RenrenDialogDismissListener(this, (byte) 0);
			new AlertDialog.Builder(context).setTitle("分享图片").setMessage("   发送失败")
					.setPositiveButton("确定", onClickDlg).setCancelable(false)
					.create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Static helper so other classes can set the flag.
	 */
	static void markAlbumsLoaded(SharePicToRenrenActivity activity) {
		activity.albumsLoaded = true;
	}

	// Falls back to the phone album when no album names were passed in.
	static void showAlbumList(SharePicToRenrenActivity activity) {
		if (activity.albumNames == null) {
			activity.albumNames = new String[1];
			activity.albumNames[0] = "手机相册";
			activity.albumsLoaded = false;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, activity.albumNames);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activity.albumSpinner.setAdapter(adapter);
		// A stored index is used only if it fits the current list: index 3 with two names selects
		// 0.
		if( -1 != selectedAlbumIndex && selectedAlbumIndex < activity.albumNames.length)
		{
			activity.albumSpinner.setSelection(selectedAlbumIndex);
		}
		else
		{
			activity.albumSpinner.setSelection(0);
		}
	}

	/**
	 * Scales the thumbnail to at most 50 times ShareState.scaleFactor on each side; a null or
	 * recycled result finishes the screen with result 911.
	 */
	static void loadPreviewImage(SharePicToRenrenActivity activity) {
		try {
			Bitmap bitmap = ShareState.previewBitmap;
			int maxWidth = (int) (50 * ShareState.scaleFactor);
			int maxHeight = (int) (50 * ShareState.scaleFactor);

			Bitmap scaledBitmap = BitmapUtils.scaleToFit(bitmap, maxWidth, maxHeight, false);

			if (scaledBitmap == null || scaledBitmap.isRecycled()) {
				Intent intent = new Intent();
				intent.putExtra("justShare", activity.justShare);
				activity.setResult(911, intent);
				activity.finish();
				
				activity.toastHelper.showMessage("图片加载失败", Toast.LENGTH_SHORT);
			} else {
				activity.previewImage.setImageBitmap(scaledBitmap);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	
	/**
	 * Unlike the Qzone screen, a text of any length is sent; the branch for a negative length
	 * never runs.
	 */
	public final boolean startUpload() {
		boolean result = false;
		try {
			// While the progress dialog is showing, nothing happens and false is returned.
			if( progressDialog==null || !progressDialog.isShowing()){
				if (textLength >= 0) {
					if(pendingTask != null){
						pendingTask.cancel(true);
					}
					if(timer != null){
						timer.cancel();
					}
					timer = null;
					pendingTask = null;
					System.gc();
					// A fresh progress dialog is created for each upload before the task starts.
					progressDialog = new ShareProgressDialog(this, this);	
					DebugLog.markBegin();
					pendingTask = new RenrenShareTask(this, (byte) 0);
					pendingTask.execute();
					result = true;
				} else {
					int errorCode = textLength * -1;
					Message msg = new Message();
					msg.what = msgTextTooLong;
					msg.arg1 = errorCode;
					uploadTask.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return result;
	}
	
	/**
	 * Uses the saved static text unless it is null or only whitespace, in which case the default
	 * text is used; returns false only on an exception.
	 */
	public final boolean fillShareText() {
		boolean result = false;
		try {
			shareInput.requestFocus();
			if( shareText != null && ! shareText.trim().equalsIgnoreCase(""))
			{
				shareInput.setText(shareText);
			}
			else
			{
				shareInput.setText(defaultShareText);
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Unlike the Qzone screen's saveShareText, this also stores the spinner position; a cancelled
	 * share stores neither.
	 */
	public final void saveSelection() {
		if (!uploadCancelled) {
			shareText = shareInput.getText().toString();
			selectedAlbumIndex = albumSpinner.getSelectedItemPosition();
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_to_renren);
		
		// Unlike the Qzone screen, the path goes into savedPath and no shared-path fallback is used.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			justShare = extras.getBoolean("justShare", false);
			savedPath = getIntent().getExtras().getString("filepath");
		}
		try {
			titleBar = (RelativeLayout) findViewById(R.id.title_bar);
			bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);		
			usernameInput = (EditText) findViewById(R.id.title_input);
			passwordInput = (EditText) findViewById(R.id.content_input);		
			bottomBackButton = (Button) findViewById(R.id.btn_send);

			titleBackButton = (Button) findViewById(R.id.btn_cancel);
			loginButton = (Button) findViewById(R.id.backBtn);
			previewImage = (ImageView) findViewById(R.id.preview_image);

			shareInput = (EditText) findViewById(R.id.share_edit);
			countText = (TextView) findViewById(R.id.share_pic_title);
			
			uploadButton = (Button) findViewById(R.id.delete_edit_btn);
			
			albumSpinner = (Spinner) findViewById(R.id.album_spinner);
			
			platformText = (TextView) findViewById(R.id.text_loaction);

			// The preview dialog is built here, before any listener is wired, so a failure in this
			// block skips only the view setup.
			previewDialog = new Dialog(this, R.style.FullHeightDialog);
			previewDialog.setContentView(R.layout.preview_dialog);
			ImageView image = (ImageView) previewDialog.findViewById(R.id.image);
			previewBitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap, ShareState.displayWidth, ShareState.displayHeight,
					false);
			image.setImageBitmap(previewBitmap);
			image.setOnClickListener(new RenrenDismissDialogClickListener(this, (byte) 0));
			
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		try {
			try {
				bottomBackButton.setOnClickListener(new RenrenSubmitClickListener(this, (byte) 0));
				titleBackButton.setOnClickListener(new RenrenSendClickListener(this, (byte) 0));			
				loginButton.setOnClickListener(new RenrenLoginClickListener(this, (byte) 0));
				
				uploadButton.setOnClickListener(new RenrenShareClickListener(this, (byte) 0));			
				previewImage.setOnClickListener(new RenrenShowDialogClickListener(this, (byte) 0));
							
				shareInput.addTextChangedListener(new RenrenTextWatcher(this));
				
				// This activity receives touches on all four buttons; onTouch returns false, so
				// their click listeners still fire.
				bottomBackButton.setOnTouchListener(this);
				loginButton.setOnTouchListener(this);
				uploadButton.setOnTouchListener(this);
				titleBackButton.setOnTouchListener(this);
				
				albumSpinner
				.setOnItemSelectedListener(new RenrenSpinnerListener(this));			
				
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			
			// The handler must exist before the session check below, which sends the first message
			// through it.
			uploadTask = new RenrenShareHandler(this, (byte) 0);
			toastHelper = new ToastView(this);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		try {
			// The prefs helper is constructed with this activity before the static key lookup; the
			// instance is not kept.
			new AccountPrefs(this);
			final String sessionKey = AccountPrefs.getSessionKey("renren");
			
			if( sessionKey == null || 
				sessionKey.equalsIgnoreCase("") )
			{
				Message msg = new Message();
				msg.what = msgShowLogin;
				uploadTask.sendMessage(msg);	
			}
			else
			{
				// The extra may be null; showAlbumList then falls back to a single fixed album
				// name.
				albumNames = getIntent().getStringArrayExtra("renrenalbums");
				Message msg = new Message();
				msg.what = msgLoadAlbums;
				uploadTask.sendMessage(msg);
			}
			
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtils.recycleBitmap(previewBitmap);
		toastHelper = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (!(titleBar.getVisibility() == View.VISIBLE)
						&& !(bottomBar.getVisibility() == View.VISIBLE)) {
					return result;
				}
				Message msg = new Message();
				msg.what = msgCancel;
				uploadTask.sendMessage(msg);
				return result;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		event.getAction();
		try {
			switch (view.getId()) {
			default:
				break;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return false;
	}
}
