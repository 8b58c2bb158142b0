/*
 * An Android screen for writing a Weibo post to go with a picture and sending it. onCreate reads
 * the optional "filepath" and "justShare" extras and binds the views. It builds a thumbnail and a
 * full-size preview from the shared ShareState.previewBitmap, and it fills the editor from the
 * static shareText with [tag] emoticons drawn as images. Button, text and grid listeners each get
 * this activity in their constructor. startShare checks wordCount and then starts a SendPicTask
 * thread. Back-key and too-long notices go to messageHandler as Message codes, and the result
 * dialogs are shown through showSuccessDialog, showFollowDialog, showFailureDialog and
 * showTimeoutDialog.
 */
package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.BackKeyProgressDialog;
import com.renvozo.kankan.tools.ImageGridAdapter;
import com.renvozo.kankan.tools.LocationTools;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.R;

import java.util.ArrayList;
import java.util.Timer;

public class SharePicToSinaActivity extends MTBaseActivity {
	LocationTools locationTools;

	static double[] lastLocation;
	Timer timer;
	/**
	 * The text is static, so a draft lasts across instances of this screen: saveShareText stores
	 * it and fillContentText puts it back.
	 */
	public static String shareText;
	EditText contentEdit;
	private Button backButton;
	private ImageView thumbnailView;
	TextView hintView;
	private Button sendButton;
	private Button atButton;
	Button locationButton;
	GridView emojiGrid;
	private Button topicButton;
	private Button emojiButton;
	/**
	 * startShare compares this with maxLength, and sending goes ahead only when it is 140 or less.
	 */
	int wordCount;
	/**
	 * While true, saveShareText leaves the stored shareText unchanged.
	 */
	boolean textLocked = false;
	private final int maxLength = 140;
	boolean locationOn = false;
	public boolean isBusy = false;
	protected boolean followAsked = false;
	protected boolean isFollowing = false;

	private final int timeoutMillis = 300000;
	public String userId;
	ToastView toaster;
    private BackKeyProgressDialog loadingDialog;
	private final String defaultTopic = "#SampleViewer Android版#";
	public String accessToken;
	Dialog resultDialog;
	SendPicTask uploadThread = null;
	/**
	 * These are the what codes posted to messageHandler. For MSG_TEXT_TOO_LONG, arg1 holds how far
	 * wordCount is over maxLength.
	 */
	private final int MSG_BACK = 0x1002;
	private final int MSG_SHARE_START = 0x1006;
	private final int MSG_SHARE_FAILED = 0x1007;
	private final int MSG_SHARE_ENDED = 0x1009;
	SendProgressDialog progressDialog;
	private final int MSG_LOAD_FAILED = 0x1011;
	private final int MSG_RETRY = 0x1012;
	private final int MSG_PROGRESS_DONE = 0x1013;
	private final int MSG_TEXT_TOO_LONG = 0x1014;
	private final int MAX_POST_LENGTH = 280;
	private final int MSG_SHOW_ERROR = 0x1019;
	InputMethodManager inputMethodManager;
	boolean paused = false;
	private TextView nameView;
	boolean justShare;
	String filePath = null;
	int panelState = 0; // 1 while the emoji grid is shown
	Dialog previewDialog;
	ProgressBar progressBar;
	private Bitmap previewBitmap;

	/**
	 * Builds a cancelable alert whose OK button runs SinaDismissListener. Any exception from
	 * building or showing it is logged, and the method returns 1 in both cases.
	 */
	int showTimeoutDialog(final Context context) {
		try {
			new AlertDialog.Builder(context).setTitle("分享图片").setMessage(
					"   发送超时").setPositiveButton("确定",
					new SinaDismissListener(this, (byte) 0)).setCancelable(true).create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	/**
	 * Works like showTimeoutDialog but shows the caller's message under a failure title. It also
	 * returns 1 whatever happens.
	 */
	final int showFailureDialog(final Context context, final String message) {
		try {
			SinaDismissListener finishExitListener = new SinaDismissListener(
					this, (byte) 0);
			new AlertDialog.Builder(context).setTitle("发送失败").setMessage(message)
					.setPositiveButton("确定", finishExitListener).setCancelable(
							true).create().show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 1;
	}

	// Replaces every known [tag] in the text with its emoticon image.
	private SpannableString replaceEmojiTags(String text) {
		// The tags are copied into a list so that indexOf gives each tag's position. That position
		// also indexes ImageGridAdapter.imageResIds, so both arrays must keep the same order.
		ArrayList tag = new ArrayList();
		for (int i = 0; i < emojiTags.length; i++) {
			tag.add(emojiTags[i]);
		}
		SpannableString spannable = new SpannableString(text);
		// Every later ']' is tried for each '[', so every substring from a '[' to a later ']' is
		// checked. For "[哈哈]x]" both "[哈哈]" and "[哈哈]x]" are looked up, and only the first one
		// matches. The cost grows with the square of the text length.
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '[') {
				for (int lastOffset = index + 1; lastOffset < text.length(); lastOffset++) {
					if (text.charAt(lastOffset) == ']') {
						int tagIndex = tag.indexOf(text.substring(index,
								lastOffset + 1));
						if (tagIndex != -1) {
							Drawable drawable = getResources().getDrawable(
									ImageGridAdapter.imageResIds[tagIndex]);
							// ImageSpan draws the drawable inside its bounds, so the intrinsic
							// size is set here. With no bounds set the emoticon would take up no
							// space.
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
									.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BASELINE);
							// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right next to the tag
							// outside the image span.
							spannable.setSpan(span, index, lastOffset + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
		return spannable;
	}

	void saveShareText() {
		if (!textLocked) {
			shareText = contentEdit.getText().toString();
		}
	}

	void showSuccessDialog(final Context context) {
		try {
			// The dialog is kept in resultDialog so the same field holds whichever result dialog
			// was shown last.
			resultDialog = new AlertDialog.Builder(context).setMessage("发送成功")
					.setPositiveButton("确定", new SendConfirmListener(this, (byte) 0))
					.setCancelable(true).create();
			resultDialog.show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	void showFollowDialog(final Context context) {
		try {
			// The dialog cannot be cancelled, so the user has to press a button. The positive
			// button is labelled cancel and runs SendConfirmListener, while the negative button is
			// labelled follow and runs followListener.
			resultDialog = new AlertDialog.Builder(context).setTitle("发送成功")
					.setMessage("是否关注SampleViewer官方微博，及时获取最新软件资讯？")
					.setPositiveButton("取消", new SendConfirmListener(this, (byte) 0))
					.setNegativeButton("关注", followListener).setCancelable(false).create();
			resultDialog.show();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	private boolean fillContentText() {
		boolean ret = false;
		try {
			contentEdit.requestFocus();
			// A null shareText, or one that is only whitespace, falls back to defaultTopic. Any
			// exception makes the method return false, and onCreate ignores that value.
			if (shareText != null && !shareText.trim().equalsIgnoreCase("")) {
				contentEdit.setText(replaceEmojiTags(shareText));
			} else {
				contentEdit.setText(replaceEmojiTags(defaultTopic));
			}
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(final int key, final int value,
			final Intent extra) {
		// Only results that carry extras and come back with RESULT_CANCELED are handled, whatever
		// the request code. A returned "name" is inserted at the cursor as "@name ".
		if (extra != null && value == RESULT_CANCELED) {
			String name = extra.getStringExtra("name");
			if (name != null) {
				contentEdit.getText().insert(contentEdit.getSelectionStart(),
						"@" + name + " ");
			}
			inputMethodManager = (InputMethodManager) contentEdit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is toggled and the emoji grid hidden, so typing can go on.
			// inputMethodManager is also what onPause later uses to hide the keyboard.
			inputMethodManager
					.toggleSoftInput(0, 1);
			emojiGrid.setVisibility(View.INVISIBLE);
		}
		super.onActivityResult(key, value, extra);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_pic_sina);
		// ADJUST_RESIZE shrinks the layout above the keyboard, and STATE_HIDDEN keeps the keyboard
		// closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		loadingDialog = new BackKeyProgressDialog(this);
		toaster = new ToastView(this);
		Bundle bundle = getIntent().getExtras();
		// If there are no extras, filePath stays null and justShare stays false.
		if (bundle != null) {
			this.filePath = getIntent().getExtras().getString("filepath");
			this.justShare = bundle.getBoolean("justShare", false);
		}

		try {

			sendButton = (Button) findViewById(R.id.edit_send);
			thumbnailView = (ImageView) findViewById(R.id.button_thumbnail);
			contentEdit = (EditText) findViewById(R.id.shareText);
			hintView = (TextView) findViewById(R.id.maxlength_hint);
			backButton = (Button) findViewById(R.id.edit_back);
			atButton = (Button) findViewById(R.id.btn_at);
			locationButton = (Button) findViewById(R.id.btn_emoji);
			topicButton = (Button) findViewById(R.id.btn_clear);
			emojiButton = (Button) findViewById(R.id.btn_close);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
			nameView = (TextView) findViewById(R.id.button_userinfo);

			previewDialog = new Dialog(this,
					R.style.dialog);
			previewDialog.setContentView(R.layout.dialog_view);
			ImageView previewImage = (ImageView) previewDialog
					.findViewById(R.id.button_preview);
			// The full-size preview is fitted to the display size stored in ShareState. It is
			// recycled in onDestroy.
			previewBitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap, ShareState.displayWidth, ShareState.displayHeight, false);
			previewImage.setImageBitmap(previewBitmap);
			previewImage.setOnClickListener(new DismissPopupListener(
					this, (byte) 0));

			emojiGrid = (GridView) findViewById(R.id.emoji_grid);
			emojiGrid.setAdapter(new ImageGridAdapter(this));

			emojiGrid.setOnItemClickListener(new EmojiItemClickListener(this));
			emojiGrid.setVisibility(View.INVISIBLE);

			sendButton.setOnClickListener(new SendClickListener(this, (byte) 0));
			backButton.setOnClickListener(new SinaShareClickListener(this, (byte) 0));
			atButton.setOnClickListener(new SinaFriendsClickListener(this, (byte) 0));
			locationButton.setOnClickListener(new LocationToggleListener(this, (byte) 0));
			topicButton.setOnClickListener(new HashtagInsertListener(this, (byte) 0));
			emojiButton.setOnClickListener(new SoftInputToggleListener(this, (byte) 0));
			contentEdit.addTextChangedListener(new SinaTextLimitWatcher(this));
			thumbnailView.setOnClickListener(new ShowPopupListener(this, (byte) 0));

			// finish() does not end this method, so the scaling below still runs when there is no
			// source bitmap, and any exception it throws ends up in the catch.
			try {
				if (ShareState.previewBitmap == null) {
					DebugLog.markSegment();
					finish();
				}
				// The thumbnail is bounded by 50 × scaleFactor on each side; for example, a
				// scaleFactor of 1.5 gives a 75 × 75 bound.
				Bitmap tempBitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap, (int)(ShareState.scaleFactor * 50.0F), (int)(ShareState.scaleFactor * 50.0F), false);
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					thumbnailView.setImageBitmap(tempBitmap);
				} else {
					finish();
					toaster.showMessage("图片加载失败", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				DebugLog.markSegment();
				finish();
				DebugLog.logException(e);
			}
			
			fillContentText();

			// The AccountPrefs instance is not kept. The screen name is then read through a static
			// call keyed by WeiboShare.prefName.
			new AccountPrefs(this);
			String userName = AccountPrefs.getScreenName(WeiboShare.prefName);
			nameView.setText(userName);

			Timer waitTimer = new Timer();
			// The keyboard is toggled by SinaInputToggleTask about 300 ms later, on the Timer's own
			// thread rather than the UI thread.
			waitTimer.schedule(new SinaInputToggleTask(this), 300L);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup stops location updates and resets the GPS icon. It recycles the preview bitmap
		// and sets ShareState.cropIndex back to -1. loadingDialog is dismissed only if it is
		// showing.
		try {
			if (locationTools != null) {
				locationTools.stop();
			}
			locationButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.img_gps, 0, 0);

			BitmapUtils.recycleBitmap(previewBitmap);
			
			ShareState.cropIndex = -1;
			
			toaster = null;
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				// While the emoji grid is open, Back only closes it and returns before
				// super.onKeyDown. Any other Back posts MSG_BACK and then also falls through to
				// super.
				if (panelState == 1) {
					this.emojiGrid.setVisibility(View.INVISIBLE);
					panelState = 0;
					return result;
				} else {
					Message message = new Message();
					message.what = MSG_BACK;
					messageHandler.sendMessage(message);
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onPause() {
		this.paused = true;
		// inputMethodManager is only set in onActivityResult, so before that the keyboard is not
		// hidden here.
		if (inputMethodManager != null && contentEdit != null) {
			inputMethodManager.hideSoftInputFromWindow(contentEdit
					.getWindowToken(), 0);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.paused = false;
		String LOGTAG = "MyData.mSaveGifPath-->" + ShareState.shareJpgPath
				+ ", ActivitySetEffect.SavePicName-->";
		DebugLog.trace();
		// If there is no shared JPEG path, the screen finishes with result code 911 and passes
		// justShare back. super.onResume still runs afterwards.
		if (ShareState.shareJpgPath == null
				|| "".equals(ShareState.shareJpgPath)) {
			Intent localIntent = new Intent();
			localIntent.putExtra("justShare", this.justShare);
			setResult(911, localIntent);
			finish();
		}
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A touch-down anywhere dismisses the full-size preview, and the dialog is dropped, so the
		// picture button cannot open it again until the screen is recreated.
		if (previewDialog != null && previewDialog.isShowing()
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			previewDialog.dismiss();
			previewDialog = null;
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	public final boolean startShare() {
		boolean result = false;
		try {
			// A new send starts only when no progress dialog is showing, so a repeated tap during
			// an upload does nothing. The method returns true only when a SendPicTask thread was
			// started.
			if (progressDialog == null || !progressDialog.isShowing()) {
				// wordCount above maxLength blocks sending; the positive overflow is passed as
				// arg1 to MSG_TEXT_TOO_LONG. For example, 150 counted words gives remain = 10.
				int remain = wordCount - maxLength;
				if (remain <= 0) {
					// Any pending timer is cancelled and the old upload thread reference is
					// dropped before a new progress dialog and task are created.
					if (timer != null) {
						timer.cancel();
					}
					timer = null;
					uploadThread = null;
					System.gc();
					progressDialog = new SendProgressDialog(this, this);
					DebugLog.markBegin();
					uploadThread = new SendPicTask(this, (byte) 0);
					uploadThread.start();
					result = true;
				} else {
					Message msg = new Message();
					msg.what = MSG_TEXT_TOO_LONG;
					msg.arg1 = remain;
					messageHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return result;
	}

	/**
	 * This runs when the follow button in showFollowDialog is pressed.
	 */
	DialogInterface.OnClickListener followListener = new SinaFollowDialogListener(this);

    /**
     * Field initializers run during construction, so these handlers and followListener hold this
     * activity before onCreate.
     */
    Handler messageHandler = new SinaShareHandler(this);

	Handler shareHandler = new SinaLocationHandler(this);

	/**
	 * The position of each tag must match its image in ImageGridAdapter.imageResIds, since
	 * replaceEmojiTags uses the index from this array to pick the drawable.
	 */
	final String[] emojiTags = { "[兔子]", "[熊猫]", "[给力]", "[神马]", "[浮云]",
			"[织]", "[围观]", "[威武]", "[嘻嘻]", "[哈哈]", "[爱你]", "[晕]", "[泪]",
			"[馋嘴]", "[抓狂]", "[哼]", "[可爱]", "[怒]", "[汗]", "[呵呵]", "[睡觉]",
			"[钱]", "[偷笑]", "[酷]", "[衰]", "[吃惊]", "[闭嘴]", "[鄙视]", "[挖鼻屎]",
			"[花心]", "[鼓掌]", "[失望]", "[帅]", "[照相机]", "[叶子]", "[爱心传递]",
			"[奥特曼]", "[思考]", "[生病]", "[亲亲]", "[怒骂]", "[太开心]", "[懒得理你]",
			"[右哼哼]", "[左哼哼]", "[嘘]", "[委屈]", "[吐]", "[可怜]", "[打哈气]",
			"[挤眼]", "[害羞]", "[不要]", "[good]", "[弱]","[ok]", "[赞]", "[来]",
			"[耶]", "[心]", "[伤心]", "[握手]", "[猪头]", "[咖啡]", "[话筒]",
			"[月亮]", "[干杯]", "[萌]", "[礼物]", "[互粉]", "[蜡烛]", "[绿丝带]",
			"[钟]", "[蛋糕]", "[围脖]", "[手套]", "[雪]", "[雪人]", "[温暖帽子]",
			"[微风]", };
}
