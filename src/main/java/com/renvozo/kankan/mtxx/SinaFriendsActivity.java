/*
 * Lets the user pick a friend from a name list for the signed-in Sina account. The account is the
 * userID extra or, failing that, the stored user ID, and it keys an AtQueueStore that saves
 * atQueue on pause. A background LoadFriendsCacheRunnable fills the list on create and again on
 * every resume. The search box, clear button, back button and list clicks are handled by separate
 * listener classes.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.AtQueue;
import com.renvozo.kankan.tools.AtQueueStore;
import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.R;

import java.util.Timer;

public class SinaFriendsActivity extends Activity
{
	EditText searchEdit;
	private Button cancelButton;
	private Button backButton;
	ListView friendsList;
	AtQueue atQueue;
	String[] atNames;
	String[] friendNames;
	String[] displayNames;
	WeiboShare shareAccount;
	Handler handler;
	String queryText;
	String currentText;
	String accessToken;
	int searchCount;
	String userId;
	ArrayAdapter listAdapter;
	AtQueueStore friendsHelper;
	AccountPrefs accountHelper;
	private String loginUserId;
	InputMethodManager inputMethodManager;
	boolean loading;
	private final int requestCode;

	public SinaFriendsActivity()
	{
		loading = false;
		searchCount = 0;
		requestCode = 3;
		atQueue = new AtQueue();
		atNames = new String[]
		{ "" };
		handler = new FriendsHandler(this);
	}

	/**
	 * Runs FriendsInputTimerTask after 300 ms.
	 */
	static void scheduleDelayTask(SinaFriendsActivity activity)
	{
		new Timer().schedule(new FriendsInputTimerTask(activity), 300L);
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.weibo_friends);
		this.searchEdit = ((EditText) findViewById(R.id.friends_search));
		this.cancelButton = ((Button) findViewById(R.id.friends_cancel_search));
		this.friendsList = ((ListView) findViewById(R.id.friends_list));
		this.backButton = ((Button) findViewById(R.id.friends_ok));
		this.accountHelper = new AccountPrefs(this);
		loginUserId = getIntent().getStringExtra("userID");
		// An empty or missing extra falls back to the user ID stored under WeiboShare.prefName.
		if (loginUserId == null || loginUserId.equalsIgnoreCase(""))
			loginUserId = AccountPrefs.getUserId(WeiboShare.prefName);
		this.friendsHelper = new AtQueueStore(loginUserId);
		// The adapter starts on a one-element array holding an empty string, so the list first
		// shows a single blank row.
		this.displayNames = new String[]
		{ "" };
		this.listAdapter = new ArrayAdapter(this,
				R.layout.weibo_friends_item, this.displayNames);
		this.friendsList.setAdapter(listAdapter);
		this.friendsList.setOnItemClickListener(new FriendItemClickListener(this, (byte) 0));
		this.searchEdit.addTextChangedListener(new KeywordTextWatcher(this));
		this.cancelButton.setOnClickListener(new ClearKeywordListener(this, (byte) 0));
		this.backButton.setOnClickListener(new CancelFriendsListener(this, (byte) 0));
		// Because onResume follows onCreate, a first launch starts this loader twice.
		new Thread(new LoadFriendsCacheRunnable(this, (byte) 0)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Back closes with RESULT_CANCELED and an empty intent. The menu key is consumed and
		// ignored, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		else if (keyCode != KeyEvent.KEYCODE_MENU)
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onPause()
	{
		// Saving before super.onPause writes the queue each time the screen leaves the foreground.
		this.friendsHelper.save(this.atQueue);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		new Thread(new LoadFriendsCacheRunnable(this, (byte) 0)).start();
	}
}
