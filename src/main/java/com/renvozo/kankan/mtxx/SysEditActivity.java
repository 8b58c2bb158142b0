/*
 * Settings screen for the picture save folder and the linked Sina, Renren, Tencent and Qzone
 * accounts. onCreate reads the save path from the private set preferences, binds the views and
 * gives each button its own listener class. onResume then refreshes each account row from
 * AccountPrefs, showing either the screen name with a logout label or a placeholder with a login
 * label. A chosen folder comes back through onActivityResult, and the Back key first leaves the
 * detail layout before it closes the screen.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.StorageUtils;
import com.renvozo.kankan.tools.ToastView;
import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.R;

public class SysEditActivity extends MTBaseActivity
{
	TextView sinaNameView;
	TextView renrenNameView;
	public TextView qzoneNameView;
	public SharedPreferences.Editor prefsEditor;
	InputMethodManager inputMethodManager;
	private int savedValue;
	private int picSetting;
	private final boolean enabled = true;
	private String tencentUser = "";
	String sinaUser;
	String renrenUser;
	String qzoneUser;
	ProgressBar progressBar;
	TextView savePathView;
	String savePath;
	public static boolean sdCardChanged = false;
	Button sinaButton;
	Button renrenButton;
	/**
	 * tencentButton and tencentNameView are static and reassigned by each onCreate, so they refer
	 * to the views of the latest instance.
	 */
	static Button tencentButton;
	Button qzoneButton;
	AccountPrefs accountHelper;
	public static TextView tencentNameView;
	RelativeLayout mainLayout;
	RelativeLayout detailLayout;
	private Button backButton;
	private Button cancelButton;
	private Button confirmButton;
	EditText nameEdit;
	EditText pwdEdit;
	String pendingPassword;
	String pendingUsername;
	ToastView toaster;
	static Message pendingMessage;
	final Handler handler;

	public SysEditActivity()
	{
		handler = new SysEditHandler(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request 281 with result code 4096 carries a new savePath extra; it is shown without
		// the mount prefix.
		if ((requestCode == 281) && (resultCode == 4096))
		{
			this.savePath = intent.getStringExtra("savePath");
			String displayPath = StorageUtils.stripMntPrefix(this.savePath);
			this.savePathView.setText(displayPath);
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.weibo_account);
		System.gc();
		this.savePathView = ((TextView) findViewById(R.id.saved_path));
		// The preferences are private to the app. With no value stored, the app directory is used.
		this.savePath = getSharedPreferences("set",
				MODE_PRIVATE).getString("savePath",
				ShareState.mtkkDirPath);
		String displayPath = StorageUtils.stripMntPrefix(this.savePath);
		this.savePathView.setText(displayPath);
		this.savePathView.setOnClickListener(new OpenFolderClickListener(this));
		this.mainLayout = ((RelativeLayout) findViewById(R.id.user));
		this.detailLayout = ((RelativeLayout) findViewById(R.id.user_account_detail_content));
		this.backButton = ((Button) findViewById(R.id.weibo_logout));
		this.nameEdit = ((EditText) findViewById(R.id.et_username));
		this.pwdEdit = ((EditText) findViewById(R.id.et_password));
		this.sinaNameView = ((TextView) findViewById(R.id.sina_name));
		this.renrenNameView = ((TextView) findViewById(R.id.renren));
		this.sinaButton = ((Button) findViewById(R.id.switch_user));
		this.renrenButton = ((Button) findViewById(R.id.switch_renren_user));
		this.cancelButton = ((Button) findViewById(R.id.clear));
		this.confirmButton = ((Button) findViewById(R.id.sure));
		this.progressBar = ((ProgressBar) findViewById(R.id.user_account_detail_progressbar));
		tencentButton = ((Button) findViewById(R.id.switch_tencent_user));
		tencentNameView = ((TextView) findViewById(R.id.tx));
		this.qzoneButton = ((Button) findViewById(R.id.switch_qzone_user));
		this.qzoneNameView = ((TextView) findViewById(R.id.qzone));
		this.inputMethodManager = ((InputMethodManager) this.nameEdit.getContext().getSystemService("input_method"));
		this.backButton.setOnClickListener(new FinishClickListener(this));
		this.backButton.setOnTouchListener(new TouchHighlightListener(this));
		this.sinaButton.setOnClickListener(new SinaAuthClickListener(this));
		this.renrenButton.setOnClickListener(new RenrenAuthClickListener(this));
		this.cancelButton.setOnClickListener(new HideInputClickListener(this));
		this.confirmButton.setOnClickListener(new AccountLoginClickListener(this));
		tencentButton.setOnClickListener(new TencentAuthClickListener(this));
		this.qzoneButton.setOnClickListener(new QzoneAuthClickListener(this));
		DebugLog.markStep();
		ExceptionPrefs.install(this);
		this.toaster = new ToastView(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.toaster = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Back finishes only from the main layout. From the detail layout it shows the main layout
		// again and hides the detail. Menu is consumed, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (this.mainLayout.getVisibility() == View.VISIBLE)
				finish();
			else
			{
				this.mainLayout.setVisibility(View.VISIBLE);
				this.detailLayout.setVisibility(View.INVISIBLE);
			}
		else if (keyCode != KeyEvent.KEYCODE_MENU)
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onPause()
	{
		// The pic setting is written under the savaPic key only when it differs from savedValue,
		// and prefsEditor must be set by then.
		if (savedValue != this.picSetting)
		{
			this.prefsEditor.putInt("savaPic", this.picSetting);
			this.prefsEditor.commit();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The AccountPrefs helper is constructed if missing, before the static lookups below.
		if (this.accountHelper == null)
			this.accountHelper = new AccountPrefs(this);
		// Each account is read in its own try, so an error for one is logged and the remaining
		// rows still refresh.
		try
		{
			sinaUser = AccountPrefs.getScreenName(WeiboShare.prefName);
			if ((sinaUser != null) && (sinaUser != ""))
			{
				this.sinaNameView.setText(sinaUser);
				this.sinaButton.setText("注销");
			}
			else
			{
				// The "..." placeholder with a login label marks an account with no stored screen
				// name.
				this.sinaNameView.setText("...");
				this.sinaButton.setText("登录");
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		try
		{
			renrenUser = AccountPrefs.getScreenName("renren");
			if ((renrenUser != null) && (renrenUser != ""))
			{
				this.renrenNameView.setText(renrenUser);
				this.renrenButton.setText("注销");
			}
			else
			{
				this.renrenNameView.setText("...");
				this.renrenButton.setText("登录");
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		try
		{
			tencentUser = AccountPrefs.getScreenName("Tencent");
			if ((tencentUser != null) && (tencentUser != ""))
			{
				tencentNameView.setText(tencentUser);
				tencentButton.setText("注销");
			}
			else
			{
				tencentNameView.setText("...");
				tencentButton.setText("登录");
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		try
		{
			// Qzone counts as signed in by its token, not its screen name. A non-empty token shows
			// whatever screen name is stored, even null.
			String token = AccountPrefs.getToken("Qzone");
			if ((token != null) && (!token.equalsIgnoreCase("")))
			{
				qzoneUser = AccountPrefs.getScreenName("Qzone");
				this.qzoneNameView.setText(qzoneUser);
				this.qzoneButton.setText("注销");
			}
			else
			{
				this.qzoneNameView.setText("...");
				this.qzoneButton.setText("登录");
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}
}
