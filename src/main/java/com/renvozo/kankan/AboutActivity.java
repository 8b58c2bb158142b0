package com.renvozo.kankan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.kankan.tools.ToastView;

/**
 * 关于界面：版本信息、检查更新和意见反馈。
 */
public class AboutActivity extends MTBaseActivity {
	/** NetworkCheckThread and FeedbackThread post these to the handler. */
	static Message message;
	static Message pendingMessage;

	AboutHandler handler;
	InputMethodManager inputMethodManager;
	ToastView notifier;
	/** The about page (about_mainView) and the feedback form (about_advanceView). */
	View mainView;
	View feedbackView;
	View progressView;
	/** Feedback text and contact way inputs. */
	EditText contentInput;
	EditText contactInput;
	/** Feedback text (with the device details appended) and contact way to send. */
	String adviseContents;
	String adviseContactWays;
	/** True while a feedback is being sent; clicks on send are ignored then. */
	boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		handler = new AboutHandler(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		notifier = new ToastView(this);

		mainView = findViewById(R.id.about_mainView);
		feedbackView = findViewById(R.id.about_advanceView);
		progressView = findViewById(R.id.aboutadviseProgress);
		contentInput = (EditText) findViewById(R.id.aboutadviseContent);
		contactInput = (EditText) findViewById(R.id.aboutadviseContactWay);

		TextView versionText = (TextView) findViewById(R.id.about_version);
		try {
			versionText.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		findViewById(R.id.closeAbout).setOnClickListener(new FinishOnClickListener2(this));
		findViewById(R.id.about_advance).setOnClickListener(new AboutActivityClickListener(this));
		findViewById(R.id.aboutadviseSendBtn).setOnClickListener(new FeedbackClickListener(this));
		findViewById(R.id.aboutcheckUpdate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 检查更新，结果由 AboutUpdateListener 提示
				com.umeng.a.b.a(new AboutUpdateListener(AboutActivity.this));
				com.umeng.a.b.b(AboutActivity.this);
			}
		});
		findViewById(R.id.aboutadrisereturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 从意见反馈返回关于页面
				mainView.setVisibility(View.VISIBLE);
				feedbackView.setVisibility(View.GONE);
				// Closes the keyboard that the feedback input may have opened.
				inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Puts the feedback form in its input state before it is shown.
	 */
	final void prepareFeedbackForm() {
		progressView.setVisibility(View.GONE);
		// sendFeedback disables the inputs, so they are enabled again before the form is reused.
		resetState();
		contentInput.requestFocus();
	}

	/**
	 * Makes both inputs editable again.
	 */
	final void resetState() {
		contentInput.setEnabled(true);
		contentInput.setFocusableInTouchMode(true);
		contactInput.setEnabled(true);
		contactInput.setFocusableInTouchMode(true);
	}

	final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * The network is available: locks the inputs and sends the feedback on FeedbackThread.
	 */
	final void sendFeedback() {
		// The inputs stay locked while the thread sends, until resetState runs.
		contentInput.setEnabled(false);
		contactInput.setEnabled(false);
		new FeedbackThread(this).start();
	}
}
