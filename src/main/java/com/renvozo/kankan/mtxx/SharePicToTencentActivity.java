/*
 * Shares one picture with a text message to a Tencent account. onCreate binds the views, builds a
 * full-size preview dialog from ShareState.previewBitmap and posts message 4099 to a
 * ShareTencentHandler; cancel and over-length cases also reach that handler as message codes.
 * Sending goes through startUpload, which checks textLength against a 140 limit and replaces any
 * earlier task and timer before starting a new TencentSendTask. The draft is kept in the static
 * savedText so it outlives one instance, and isProcessing keeps clicks and key presses from being
 * handled while one is already in progress.
 */
package com.renvozo.kankan.mtxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.share.net2.TencentUser;
import com.renvozo.kankan.R;

import java.util.Timer;

public class SharePicToTencentActivity
		extends MTBaseActivity
		implements View.OnClickListener, View.OnTouchListener
{
	RelativeLayout rootLayout;
	final ShareTencentHandler handler;
	TencentSendTask uploadTask;
	int selectionEnd;
	EditText contentEdit;
	TextView hintView;
	private TextView accountLabel;
	private Button backButton;
	private Button sendButton;
	ImageView picView;
	TencentProgressDialog uploadDialog;
	Timer timer;
	InputMethodManager inputMethodManager;
	int selectionStart;
	/**
	 * Static, so one TencentUser client is shared by every instance of this screen.
	 */
	public static TencentUser shareClient = new TencentUser();
	ToastView toaster;
	/**
	 * Read from the justShare extra and echoed back in the result intent when Back is pressed.
	 */
	boolean justShare;
	String textBeforeEdit;
	String filePath;
	/**
	 * While set, saveText leaves savedText untouched.
	 */
	boolean textLocked;
	int textLength;
	Dialog picDialog;
	private Bitmap previewBitmap;
	private final String hashtagText;
	public int shareState;
	/**
	 * Static draft text written by saveText and put back into the editor by restoreText.
	 */
	public static String savedText;

	public SharePicToTencentActivity()
	{
		hashtagText = "  #示例相册Android版#";

		// Built in the constructor, before onCreate, so it exists when onCreate posts its first
		// message.
		handler = new ShareTencentHandler(this, (byte) 0);
		msgSend = 4098;
		msgInit = 4099;
		msgSendOk = 4100;
		msgSendFail = 4101;
		msgTimeout = 4102;
		msgRetry = 4103;
		msgProgress = 4104;
		msgDone = 4105;
		msgCancel = 4112;
		msgError = 4113;
		msgCountdown = 4114;
		msgLimit = 4115;
		msgCharLimit = 4116;
		requestCode = 278;
		uploadTask = null;
		isProcessing = false;
		// 300000 ms is five minutes.
		timeoutMillis = 300000;
		textLocked = false;
		shareState = 0;
		filePath = null;
	}

	/**
	 * Shows a non-cancelable timeout alert whose button is handled by DialogDismissListener; the
	 * result is 1 whether or not the dialog could be shown.
	 */
	private int showTimeoutDialog(Context context)
	{
		try
		{
			new AlertDialog.Builder(context).setTitle("分享图片")
					.setMessage("   发送超时")
					.setPositiveButton("确定", new DialogDismissListener(this, (byte) 0))
					.setCancelable(false).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * A null name counts as empty. With a name the alert offers a follow button, whose
	 * ShareConfirmListener gets a newline followed by the name, plus a cancel button; without one
	 * it offers a single confirm button. Always returns 1.
	 */
	final int showSuccessDialog(Context context, String name)
	{
		String nameStr = name;
		try
		{
			if (nameStr == null)
				nameStr = "";
			AlertDialog.Builder viewBuilder = new AlertDialog.Builder(
					context).setTitle("分享图片").setMessage(
					"   发送成功! " + nameStr);
			if (!nameStr.equalsIgnoreCase(""))
			{
				viewBuilder.setPositiveButton("关注", new ShareConfirmListener(this,
						"\n" + nameStr));
				viewBuilder.setNeutralButton("取消", new RetryClickListener(this));
			}
			else
			{
				viewBuilder.setPositiveButton("确定", new ShareConfirmListener(this, nameStr));
			}
			viewBuilder.setCancelable(false);
			viewBuilder.setCancelable(false).create().show();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return 1;
	}

	/**
	 * Static bridge so other classes in the package can reach the private showTimeoutDialog.
	 */
	static int openTimeoutDialog(SharePicToTencentActivity activity, Context context)
	{
		return activity.showTimeoutDialog(context);
	}

	/**
	 * Counts each character outside 0x00 to 0xff as two and every other character as one, by
	 * replacing each such character with two asterisks and taking the length: two Latin letters
	 * plus one Chinese character give 4. Null gives 0.
	 */
	public static int byteLength(String text)
	{
		int i = 0;
		if (text != null)
			try
			{
				i += text.replaceAll("[^\\x00-\\xff]", "**").length();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return i;
	}

	/**
	 * Same shape as the timeout alert, with the failure message; also returns 1 unconditionally.
	 */
	final int showFailureDialog(Context context)
	{
		try
		{
			DialogDismissListener dismissListener = new DialogDismissListener(this, (byte) 0);
			new AlertDialog.Builder(context).setTitle("分享图片")
					.setMessage("   发送失败")
					.setPositiveButton("确定", dismissListener).setCancelable(false)
					.create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Nothing happens while the progress dialog is showing, so a second send cannot overlap the
	 * first. Returns true only when a new TencentSendTask was started.
	 */
	private boolean startUpload()
	{
		boolean started = false;
		try
		{
			if ((this.uploadDialog == null) || (!this.uploadDialog.isShowing()))
				if (textLength > 140)
				{
					// Over the limit, the excess goes to the handler in arg1 of message 4116 and
					// nothing is sent: textLength 150 posts arg1 10.
					int overLength = textLength - 140;
					Message msg = new Message();
					msg.what = 4116;
					msg.arg1 = overLength;
					handler.sendMessage(msg);
				}
				else
				{
					// The previous task is cancelled and its timer stopped before both are
					// dropped, so at most one upload task is referenced at a time.
					if (this.uploadTask != null)
					{
						this.uploadTask.cancel(true);
					}
					if (this.timer != null)
					{
						this.timer.cancel();
					}
					this.timer = null;
					this.uploadTask = null;
					System.gc();
					uploadDialog = new TencentProgressDialog(this, this);
					DebugLog.markBegin();
					this.uploadTask = new TencentSendTask(this, (byte) 0);
					uploadTask.execute();
					started = true;
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return started;
	}

	static void saveText(SharePicToTencentActivity activity)
	{
		if (!activity.textLocked)
		{
			savedText = activity.contentEdit.getText().toString();
		}
	}

	/**
	 * Scales the shared preview to fit a square of 50 times ShareState.scaleFactor (scaleFactor
	 * 1.5 gives 75 by 75) for the thumbnail. If no usable bitmap comes back, the screen finishes
	 * and shows a load-failed toast.
	 */
	static void loadThumbnail(SharePicToTencentActivity activity)
	{
		try
		{
			Bitmap bitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap,
					(int) (ShareState.scaleFactor * 50.0F), (int) (ShareState.scaleFactor * 50.0F), false);
			if ((bitmap != null) && (!bitmap.isRecycled()))
			{
				activity.picView.setImageBitmap(bitmap);
			}
			else
			{
				activity.finish();
				activity.toaster.showMessage("图片加载失败", Toast.LENGTH_SHORT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null or whitespace-only draft is replaced by the default hashtag text. Returns false only
	 * if an exception was thrown.
	 */
	public final boolean restoreText()
	{
		boolean restored = false;
		try
		{
			this.contentEdit.requestFocus();
			if ((savedText != null) && (!savedText.trim().equalsIgnoreCase("")))
				this.contentEdit.setText(savedText);
			else
				this.contentEdit.setText("  #示例相册Android版#");
			restored = true;
		}
		catch (Exception e)
		{
		}
		return restored;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only result code 0 with a data intent is used. A non-null name extra is inserted at the
		// cursor as a mention (name bob inserts "@bob "), then KeyboardShowTask is scheduled at
		// once on a new Timer.
		if ((intent != null) && (resultCode == 0))
		{
			String str = intent.getStringExtra("name");
			if (str != null)
				this.contentEdit.getText().insert(
						this.contentEdit.getSelectionStart(), "@" + str + " ");
			new Timer().schedule(new KeyboardShowTask(this), 0L);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view)
	{
		// isProcessing is set before dispatch and cleared in every branch, so a click that arrives
		// while another is being handled is ignored.
		String logMessage = "onClick isProcessing " + this.isProcessing;
		DebugLog.trace();
		if (!this.isProcessing)
		{
			this.isProcessing = true;
			Message msg;
			switch (view.getId())
			{
			default:
				DebugLog.trace();
				this.isProcessing = false;
				break;
			case R.id.share_weibo_pic:
				if (this.picDialog != null)
					this.picDialog.show();
				this.isProcessing = false;
				break;
			case R.id.weibo_share_weibo_small:
				try
				{
					// startUpload catches its own exceptions, so the flag below is always reset
					// after it returns.
					startUpload();
					this.isProcessing = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.send_cancel:
				// Cancel posts message 4098, the same code the Back key sends.
				msg = new Message();
				msg.what = 4098;
				handler.sendMessage(msg);
				this.isProcessing = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.weibo_share);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			filePath = getIntent().getExtras().getString("filepath");
			justShare = extras.getBoolean("justShare", false);
		}
		try
		{
			// View lookup and preview setup have their own try, so a failure there is printed and
			// listener wiring still runs.
			try
			{
				this.rootLayout = ((RelativeLayout) findViewById(R.id.send_head));
				this.backButton = ((Button) findViewById(R.id.send_cancel));
				this.picView = ((ImageView) findViewById(R.id.share_weibo_pic));
				this.contentEdit = ((EditText) findViewById(R.id.send_at));
				this.hintView = ((TextView) findViewById(R.id.send_head_text));
				this.sendButton = ((Button) findViewById(R.id.weibo_share_weibo_small));
				this.accountLabel = ((TextView) findViewById(R.id.weibo_count));
				new AccountPrefs(this);
				String account = AccountPrefs.getScreenName("Tencent");
				this.accountLabel.setText(account);
				// The Tencent screen name is shown on one line, cut at seven ems with a trailing
				// ellipsis.
				this.accountLabel.setSingleLine();
				this.accountLabel.setMaxEms(7);
				this.accountLabel.setEllipsize(TextUtils.TruncateAt.END);
				this.picDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
				this.picDialog.setContentView(R.layout.weibo_show_pic);
				ImageView picImage = (ImageView) this.picDialog.findViewById(R.id.weibo_show_pic);
				// The display-sized preview is kept in previewBitmap so onDestroy can recycle it.
				this.previewBitmap = BitmapUtils.scaleToFit(ShareState.previewBitmap,
						ShareState.displayWidth, ShareState.displayHeight, false);
				picImage.setImageBitmap(this.previewBitmap);
				picImage.setOnClickListener(new DismissPopupListenerTencent(this));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				this.backButton.setOnClickListener(this);
				this.sendButton.setOnClickListener(this);
				this.picView.setOnClickListener(this);
				this.contentEdit.addTextChangedListener(new WeiboTextWatcher(this));
				this.sendButton.setOnTouchListener(this);
				this.backButton.setOnTouchListener(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 4099;
			this.handler.sendMessage(msg);
			this.toaster = new ToastView(this);
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.toaster = null;
		// Frees the display-sized preview made in onCreate.
		BitmapUtils.recycleBitmap(previewBitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			// While another action is in progress the key goes straight to default handling. Back
			// posts 4098 and sets result code 911 carrying justShare. Every path ends in
			// super.onKeyDown, so Back still gets the platform's default handling.
			if (this.isProcessing)
			{
				return super.onKeyDown(keyCode, event);
			}
			this.isProcessing = true;
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
			{
				Message message = new Message();
				message.what = 4098;
				handler.sendMessage(message);
				
				isProcessing = false;
				Intent intent = new Intent();
				intent.putExtra("justShare", justShare);
				setResult(911, intent);
				break;
			}
			case KeyEvent.KEYCODE_MENU:
				this.isProcessing = false;
				break;
			default:
				isProcessing = false;
				DebugLog.trace();
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Returns false so the touch is not consumed and the buttons' click handling still runs.
		event.getAction();
		try
		{
			view.getId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch-down that reaches the activity while the preview dialog is showing closes that
		// dialog and clears picDialog.
		if ((this.picDialog != null) && (this.picDialog.isShowing()))
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				this.picDialog.dismiss();
				this.picDialog = null;
			}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * These codes match the literals used in this class: 4098 on cancel or Back, 4099 from
	 * onCreate, 4116 for over-length text.
	 */
	private final int msgSend;

	private final int msgInit;

	private final int msgSendOk;

	private final int msgSendFail;

	private final int msgTimeout;

	private final int msgRetry;

	private final int msgProgress;

	private final int msgDone;

	private final int msgCancel;

	private final int msgError;

	public final int msgCountdown;

	private final int msgLimit;

	private final int msgCharLimit;

	private final int requestCode;

	/**
	 * Re-entry guard shared by onClick and onKeyDown.
	 */
	public boolean isProcessing;

	private final int timeoutMillis;
}
