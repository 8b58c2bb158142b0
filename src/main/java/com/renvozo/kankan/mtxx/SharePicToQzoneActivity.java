/*
 * Lets the user write a caption, choose a target album and preview the picture before an upload
 * starts. onCreate binds the views to helper listeners and fills the album spinner from
 * QzoneClient.session, choosing a first album. It also scales ShareState.previewBitmap into a
 * thumbnail and a full-screen preview dialog, then fills the text box. startUpload runs a
 * QzoneShareTask only while no upload dialog is showing and textLength is within 200; otherwise it
 * posts msgTextTooLong to uiHandler. The static shareText and selectedAlbumIndex outlive the
 * instance, so the next visit starts from them.
 */
package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.share.net.QzoneAlbum;
import com.mt.share.net.QzoneClient;
import com.renvozo.kankan.R;

import java.util.Timer;

public class SharePicToQzoneActivity extends MTBaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private final String defaultShareText = "  #示例应用Android版#";
	private final int maxPhotoCount = 200;
	
	int selectionEnd;
	int selectionStart;

	private TextView countText;
	EditText shareInput;
	Spinner albumSpinner;
	/**
	 * startUpload cancels and clears this timer before each new upload.
	 */
	Timer timer;

	Dialog previewDialog;
	private ImageView previewImage;
	private Bitmap previewBitmap;
	private Button uploadButton;
	private Button backButton;
	
	/**
	 * startUpload cancels any previous task before it starts a new one, so at most one task is
	 * started from here at a time.
	 */
	QzoneShareTask uploadTask = null;
	private TextView platformText;
	TextView charCountText;
	String filePath;
	AccountPrefs shareAlbumHelper;
	boolean justShare;
	
	String photoDesc;
	/**
	 * Guards onClick so that a second click is ignored while one is being handled; each branch
	 * resets it to false.
	 */
	public boolean isProcessing = false;
	
	final private int timeoutMillis = 300000;

	String albumId;
	/**
	 * When true, onResume finishes the screen with result 911, and saveShareText leaves the stored
	 * text unchanged.
	 */
	boolean uploadCancelled = false;

	/**
	 * Static, so the choice carries over to later instances; -1 means no album has been matched
	 * yet.
	 */
	public static int selectedAlbumIndex = -1;
	public static String shareText;
	public static String platformName = "Qzone";

	ToastView toastHelper;
	/**
	 * startUpload reads this and accepts only values from 0 to 200.
	 */
	int textLength;

	QzoneClient shareClient;

	public Dialog resultDialog;

	QzoneProgressDialog uploadDialog;
	private String[] albumNames;
	
	String photoName;
	String textBeforeEdit;	
	InputMethodManager inputMethodManager;
	
	/**
	 * Receives the msgClose and msgTextTooLong messages that this file sends.
	 */
	final QzoneShareHandler uiHandler = new QzoneShareHandler(this, (byte) 0);
	final private int msgClose = 4098;
	final private int msg4102 = 4102;
	final private int msg4103 = 4103;
	final private int msg4105 = 4105;
	final private int msg4113 = 4113;
	final private int msg4114 = 4114;
	final private int msg4115 = 4115;
	final private int msgTextTooLong = 4116;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the touch go on to the view's normal handling, including its click
		// listeners.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		toastHelper = null;
	}

	/**
	 * Shows a non-cancelable timeout dialog and returns 1 even when building or showing it throws.
	 */
	private int showTimeoutDialog(Context context){
		try {
			new AlertDialog.Builder(context).setTitle("分享图片").setMessage("   发送超时")
					.setPositiveButton("确定", new QzoneDialogDismissListener(this, (byte) 0))
					.setCancelable(false).create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Static bridge that lets helper classes call the private showTimeoutDialog.
	 */
	static int showTimeoutDialogFor(SharePicToQzoneActivity activity, Context context) {
		return activity.showTimeoutDialog(context);
	}
	
	/**
	 * Pads to at least two characters: 7 gives "07", while 12 gives "12".
	 */
	static String padTwoDigits(int i) {
		return i < 10 ? "0" + i : "" + i;
	}

	/**
	 * The count in the message comes from ShareState.sharePaths when the dialog is built; a share
	 * of one picture leaves that list empty and counts one. The dialog is kept in resultDialog so
	 * other code can reach it after it is shown.
	 */
	final int showUploadSuccessDialog(Context context) {
		try {
			resultDialog = new AlertDialog.Builder(context).
					setTitle("分享图片").setMessage("   "
							+ Math.max(1, ShareState.sharePaths.size()) + "张图片上传成功! ")
					.setPositiveButton("确定", new QzoneCloseClickListener(this, (byte) 0))
					.setCancelable(false).create();
			resultDialog.show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Returns true once a text is set, and false only if something inside throws.
	 */
	private boolean fillShareText() {
		boolean result = false;
		try {
			shareInput.requestFocus();
			// Whitespace-only saved text counts as empty, so "   " gets the default text.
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
	 * Works like the timeout dialog but shows a different message; the same dismiss listener
	 * closes it.
	 */
	final int showUploadFailedDialog(Context context) {
		try {
			new AlertDialog.Builder(context).setTitle("分享图片").setMessage("   发送失败")
					.setPositiveButton("确定", new QzoneDialogDismissListener(this, (byte) 0))
					.setCancelable(false).create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	// Keeps the typed text for the next visit unless sharing was cancelled.
	static void saveShareText(SharePicToQzoneActivity activity) {
		if (!activity.uploadCancelled) {
			shareText = activity.shareInput.getText().toString();
		}
	}
	
	/**
	 * Starts a new upload only while no upload dialog is showing and the text has at most 200
	 * characters. A longer text is refused with the excess in arg1, e.g. 203 sends arg1 = 3.
	 */
	public final boolean startUpload() {
		boolean isStarted = false;
		try {
			// While uploadDialog is showing, the call does nothing and returns false.
			if( uploadDialog==null || !uploadDialog.isShowing()){
				if (textLength >= 0 && textLength <= 200) {
					if(uploadTask != null){
						uploadTask.cancel(true);
					}
					if(timer != null){
						timer.cancel();
					}
					timer = null;
					uploadTask  =null;
					System.gc();					
					DebugLog.markBegin();
					// The task gets this activity, and execute runs it asynchronously, so the
					// result is only whether it was started.
					uploadTask = new QzoneShareTask(this, (byte) 0);
					uploadTask.execute();		
					isStarted = true;
				} else {
					int errorCode = textLength - 200;
					Message msg = new Message();
					msg.what = msgTextTooLong;
					msg.arg1 = errorCode;
					uiHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return isStarted;
	}

	@Override
	public void onClick(View view) {
		String logText = "onClick isProcessing " + isProcessing;
		DebugLog.trace();
		if (isProcessing == false) {
			isProcessing = true;
			switch (view.getId()) {
			// Opens the full-size preview dialog that onCreate built.
			case R.id.preview_image: {
				previewDialog.show();
				isProcessing = false;
			}
				break;
			// Posts msgClose to uiHandler instead of acting directly; in onCreate, only
			// previewImage registers this activity as its click listener.
			case R.id.share_upload_btn:{
				Message msg = new Message();
				msg.what = msgClose;
				uiHandler.sendMessage(msg);
				isProcessing = false;
			}
				break;
			default: {
				DebugLog.trace();
				isProcessing = false;
			}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_to_qzone);
		// Each try block logs its own failure, so the listener setup that follows still runs.
		try {
			backButton = (Button) findViewById(R.id.share_photo_btn_to);
			previewImage = (ImageView) findViewById(R.id.preview_image);
			countText = (TextView) findViewById(R.id.preview_text);

			// The count line shows only when more than one path is shared; INVISIBLE keeps its
			// layout space.
			countText
					.setVisibility(ShareState.sharePaths.size() > 1 ? View.VISIBLE
							: View.INVISIBLE);

			String finalText = getResources().getString(R.string.share_pic_title_to, ShareState.sharePaths.size());
			countText.setText(finalText);
			shareInput = (EditText) findViewById(R.id.share_input);

			charCountText = (TextView) findViewById(R.id.char_count_text);
			uploadButton = (Button) findViewById(R.id.share_back_btn);
			albumSpinner = (Spinner) findViewById(R.id.location);
			platformText = (TextView) findViewById(R.id.platform_text);
			
			platformText.setText(QzoneClient.session.nickname);			
		} catch (Exception e) {
			DebugLog.logException(e);
		}	
		try {
			backButton.setOnClickListener(new SendMessageClickListener(this, (byte) 0));
			uploadButton.setOnClickListener(new QzoneSendClickListener(this, (byte) 0));
			shareInput.addTextChangedListener(new QzoneTextWatcher(this));
			previewImage.setOnClickListener(this);
			albumSpinner.setOnItemSelectedListener(new QzoneSpinnerListener(this, (byte) 0));		
			
			// Both the client and the prefs helper are created with this activity as their
			// context.
			shareClient = new QzoneClient(this);			
			
			toastHelper = new ToastView(this);
			
			shareAlbumHelper = new AccountPrefs(this);			
			
			// This overwrites the nickname that was set from QzoneClient.session above.
			String nickName = AccountPrefs.getScreenName("Qzone");
			platformText.setText(nickName);
			
			// With no albums, a single fixed name is used, so the spinner always has one entry.
			if(0 == QzoneClient.session.albumCount)
			{
				albumNames = new String[1];
				albumNames[0] = "手机相册";
			}
			else
			{
				albumNames = new String[QzoneClient.session.albumCount];
				// The stored album ID comes from the private "setting" preferences.
				SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
				albumId = settings.getString("qzoneAlbumID", "");
				for (int i = 0; i < QzoneClient.session.albumCount; i++) {
					albumNames[i] = ((QzoneAlbum) QzoneClient.session.albums.get(i)).albumName;
					String aid = ((QzoneAlbum) QzoneClient.session.albums.get(i)).albumId;
					
					// A match stores the index in the static field; if several albums match, the
					// last one wins, and if none match, the earlier value stays.
					if(albumId.equals(aid))
					{
						selectedAlbumIndex = i;
					}
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, albumNames);

			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			albumSpinner.setAdapter(adapter);			
			
			if( -1 != selectedAlbumIndex)
			{
				albumSpinner.setSelection(selectedAlbumIndex);
			}
			else
			{
				String strLog = "albums.length=" + albumNames.length + " albums[0].contains(\"贴图相册\")=" + albumNames[0].contains("贴图相册");
				DebugLog.trace();
			
				// When nothing was matched, a first album whose name holds the marker text is
				// skipped if another exists: for two albums with the marker in the first, index 1
				// is chosen.
				if( albumNames.length > 1 &&
					albumNames[0].contains("贴图相册"))
				{
					albumSpinner.setSelection(1);
				}
				else
				{
					albumSpinner.setSelection(0);
				}
			}			
			
			try {
				Bitmap bitmapTmp = ShareState.previewBitmap;
				// The thumbnail is bounded to 50 units scaled by ShareState.scaleFactor, e.g. a
				// factor of 1.5 gives 75x75.
				int maxWidth = (int) (50 * ShareState.scaleFactor);
				int maxHeight = (int) (50 * ShareState.scaleFactor);
				Bitmap bitmapScaled = BitmapUtils.scaleToFit(bitmapTmp, maxWidth,
						maxHeight, false);

				// A null or recycled thumbnail returns result 911 with justShare and finishes; the
				// toast and the preview dialog setup still run afterwards.
				if (bitmapScaled == null || bitmapScaled.isRecycled()) {
					Intent intent = new Intent();
					intent.putExtra("justShare", justShare);
					setResult(911, intent);
					finish();
					
					toastHelper.showMessage("图片加载失败", Toast.LENGTH_SHORT);
				} else {
					previewImage.setImageBitmap(bitmapScaled);
				}
				// The full-screen preview is scaled to ShareState.displayWidth by displayHeight,
				// and a tap on its image goes to DismissDialogClickListener.
				previewDialog = new Dialog(this,  R.style.FullHeightDialog);
				previewDialog.setContentView(R.layout.preview_dialog);
				ImageView image = (ImageView) previewDialog
						.findViewById(R.id.image);
				previewBitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap,
						ShareState.displayWidth, ShareState.displayHeight, false);
				image.setImageBitmap(previewBitmap);
				image.setOnClickListener(new DismissDialogClickListener(this) );
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after the views exist, because it focuses shareInput and sets its text.
			fillShareText();
			
			// ShowKeyboardTask runs with no delay on the new Timer's background thread instead of
			// inline.
			Timer showKeyboardTimer = new Timer();
			showKeyboardTimer.schedule(new ShowKeyboardTask(this), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Extras are read after the UI setup. When no "filepath" extra is given, the first shared
		// entry is used, if there is one.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			justShare = extras
					.getBoolean("justShare", false);
			filePath = getIntent().getExtras().getString("filepath");
		}
		if (filePath == null && !ShareState.sharePaths.isEmpty()) {
			filePath = (String) (ShareState.sharePaths.get(0));
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled share ends the screen as soon as it returns to the foreground, with the same
		// 911 result as a failed preview load.
		if (uploadCancelled) {
			Intent intent = new Intent();
			intent.putExtra("justShare", justShare);
			setResult(911, intent);
			finish();
		}
	}
}
