/*
 * Runs the free-form puzzle screen, where the ViewFreedom canvas's puzzleEngine draws the chosen
 * pictures over a background. The background can be a built-in image, a downloaded material or a
 * photo. onCreate wires the buttons and loads the frame and border lists, then builds the material
 * list from them. onResume reloads those lists and reads the saved style, background id and photo
 * path from ExceptionPrefs; it enables saving and shake switching only while PuzzleState.picPaths
 * holds pictures. onActivityResult applies a background pick (request 121) or a new picture set
 * (request 1). State is shared through PuzzleState and the static styleId, backViewId and
 * photoPath.
 */
package com.renvozo.kankan.pintu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.kankan.EffectGridView;
import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.operate.CrashReporter;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.tools.ShakeDetector;
import com.renvozo.kankan.tools.SimpleMaterialList;
import com.renvozo.kankan.tools.ToastView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class FreedomActivity extends MTBaseActivity
{
	/**
	 * Style id given to every new picture set in onActivityResult; it is always 0.
	 */
	private final int mode = 0;
	
	/**
	 * Persisted in ExceptionPrefs under "mStyleId", "mBackViewId" and "sPhotoPath". backViewId -1
	 * means photoPath is used as the background.
	 */
	public static int styleId = 0;
	public static int backViewId = 0;
	public static String photoPath = null;
	
	private ToastView mToast; 
	ViewFreedom freedomView;
	private Button btnBack, btnSave, btnStylePrev, btnStyleNext;
	private TextView txtTitle;
	
	StyleGridAdapter styleAdapter;
	EffectGridView gridStyle;
	
	private ShakeDetector mShakeDetector;
	
	ArrayList formatList;
	ArrayList backgroundList;
	private StyleResources dataHelper = new StyleResources();
	boolean bWaiting = false;
	boolean saving = false; 
	public String pathName;
	
	/**
	 * Downloaded background materials; their ids start after the built-in backgrounds counted in
	 * backgroundList.
	 */
	SimpleMaterialList materialList = null; 
	/**
	 * FreedomHandler is given this activity, so messages it handles can act on the screen.
	 */
	final Handler handler = new FreedomHandler(this); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DebugLog.trace();
				
	    setContentView(R.layout.freedom);
	    
	    btnBack = (Button) findViewById(R.id.btnBackFreedom);
	    btnBack.setOnClickListener(new SaveClickListener(this));
	    
	    freedomView = (ViewFreedom) findViewById(R.id.ViewFreedom);

	    btnSave = (Button) findViewById(R.id.btnFreedomStart);
	    btnSave.setOnClickListener(new FreedomStartListener(this));
	    
	    btnStylePrev = (Button) findViewById(R.id.btnFreedomPrev);
	    btnStylePrev.setOnClickListener(new StylePrevClickListener(this));
	    
	    btnStyleNext = (Button) findViewById(R.id.btnFreedomNext);
	    btnStyleNext.setOnClickListener(new StyleNextClickListener(this));
	    
	    txtTitle = (TextView) findViewById(R.id.txtFreedomTitle);	    
	    loadPicLists();
	    // loadPicLists must run first: backgroundList.size() is passed on as the count of built-in
	    // backgrounds that come before downloaded materials.
	    materialList = new SimpleMaterialList("/sdcard/MTXX/.material/config/1005.config", backgroundList.size());
	    // A weak reference lets PuzzleState reach this screen without keeping it alive after it is
	    // destroyed.
	    PuzzleState.freedomViewRef = new WeakReference(this); 
		
		mShakeDetector = new ShakeDetector(this);
		
		// 摇一摇换图功能需要SDK版本大于4，模拟器上不启用
		if (ShareState.sdkVersion > Build.VERSION_CODES.DONUT && !Build.MODEL.equalsIgnoreCase("sdk"))
		{
			mShakeDetector.addListener(new FreedomSwitchCallback(this, (byte) 0));
		}
				
		// Counter key matches the preference name under which backViewId is saved.
		ExceptionPrefs.resetCounter("mBackViewId");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		DebugLog.trace();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clears the pending picture-change flag; shake detection stops so no switch fires while
		// the screen is hidden.
		PuzzleState.picsChanged = 0;
		mShakeDetector.stopListening();
		DebugLog.trace();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		
			try 
			{
				// selectedPics receives a copy of the current pictures before picPaths is emptied,
				// so the selection survives leaving this screen.
				PuzzleState.selectedPics.clear();
				PuzzleState.selectedPics = (Vector) PuzzleState.picPaths.clone();
				PuzzleState.picPaths.clear();
				
				// Stores tab id 1 in the shared PinTuTabActivity editor before this screen closes.
				PinTuTabActivity.editor.putInt("tabID", 1);
				PinTuTabActivity.editor.commit();
				SealFolderStore.saveSealFolders();
				PuzzleState.picsChanged = 0;
				
				// The canvas image is cleared before finish so it is not kept after leaving.
				refreshView();
				finish();
				return true;
			}
			catch (Exception e)
			{
				// On an exception the switch breaks out, so super.onKeyDown still handles the back
				// key.
				DebugLog.logException( e);
			}
			break;
	    case KeyEvent.KEYCODE_MENU:
	    	
	    	// The menu key is consumed and does nothing.
	    	return true;
	    }
		
		return super.onKeyDown(keyCode, event);
	}
					
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		
		DebugLog.trace();
		
		String msg = "DataPingTu.mPicList.size()=" + PuzzleState.picPaths.size();	
		DebugLog.trace();
		
		freedomView.invalidate();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		DebugLog.trace();
	}
	
	@Override
	protected void onResume()
	{	
		super.onResume();
		
		mToast = new ToastView(this);
		
		// The lists are rebuilt on every resume; materialList keeps the built-in count taken in
		// onCreate.
		loadPicLists();
	    
		// With no pictures the style arrows are hidden and save is greyed out.
		if (PuzzleState.picPaths.size() == 0)
	    {
	    	btnStylePrev.setVisibility(View.GONE);
			btnStyleNext.setVisibility(View.GONE);
			
	    	btnSave.setTextColor(Color.GRAY);
	    }
	    else if (PuzzleState.picPaths.size() > 0)
	    {
	    	btnStylePrev.setVisibility(View.VISIBLE);
			btnStyleNext.setVisibility(View.VISIBLE);
	    	
	    	btnSave.setTextColor(Color.WHITE);
	    	
	    	// The saved values win; the current static values serve only as defaults when nothing
	    	// is stored.
	    	styleId = ExceptionPrefs.getInt("mStyleId", styleId);
			backViewId = ExceptionPrefs.getInt("mBackViewId", backViewId);
			photoPath = ExceptionPrefs.getString("sPhotoPath");
			
			String msg = "FreedomActivity->setView->mStyleId=" + styleId + " mBackViewId=" + backViewId + " sPhotoPath=" + photoPath;		
			DebugLog.trace();
	    }
		
		// Saving and shake switching are allowed only while at least one picture is loaded.
		if (PuzzleState.picPaths.size() > 0)
		{
			btnSave.setClickable(true);
			mShakeDetector.startListening();
		}
		else
		{
			btnSave.setClickable(false);
			mShakeDetector.stopListening();
		}
		
		String msg = "Freedom onResume DataPingTu.isChangePic=" + PuzzleState.picsChanged;
		DebugLog.trace();
		
		// Resetting dirty before invalidate makes the next draw show the current engine state;
		// cancelled is also cleared for later work.
		freedomView.puzzleEngine.dirty = false;
		freedomView.invalidate();
		PuzzleState.cancelled = false;
		
		// A pending crash report from an earlier restart is sent in the background.
		if (CrashReporter.checkAndClearRestart( this))
		{
			CrashReporter.getInstance().reportInBackground( this);
		}
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// A new adapter is attached each time the activity starts, before the grid gets its click
		// listener.
		styleAdapter = new StyleGridAdapter(getLayoutInflater());
	    gridStyle = (EffectGridView) this.findViewById(R.id.grdFreedomStyles);
		gridStyle.setAdapter(styleAdapter);
		gridStyle.setOnItemClickListener(itemClickListener);		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		DebugLog.trace();		
	}
	
	/**
	 * Returns 1 after both lists load and -1 if loading throws. On failure the lists keep their
	 * previous contents.
	 */
	private int loadPicLists()
	{		
		try
		{
			// Recreates the helper if it is missing, so the loads below always have one.
			if (dataHelper == null)
			{
				dataHelper = new StyleResources();
			}
			
			formatList = dataHelper.loadFrameCategories( this);
			backgroundList = dataHelper.loadBorderCategories( this);
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
			return -1;
		}
		
		return 1;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlgRet = null;
		switch (id)
		{
		// Dialog 0 asks whether to discard the picture; yes runs ClearConfirmListener and no runs
		// DismissDialogListener2.
		case 0:
			AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
			builderExit.setTitle("确定放弃该图片?");
			builderExit.setPositiveButton(R.string.msg_yes, new ClearConfirmListener(this));  
			builderExit.setNegativeButton(R.string.msg_no, new DismissDialogListener2(this));  
			dlgRet = builderExit.create();
			break;
		}
		return dlgRet;
	}
	
	/** 处理Activity返回的响应 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		try
		{
			switch (requestCode)
			{  
			case 121:
				// A "backAlbums" result with RESULT_OK is passed up unchanged and this screen
				// closes.
				if (resultData.getExtras().getBoolean("backAlbums", false))
				{
					if (resultCode == RESULT_OK)
					{
						setResult(RESULT_OK, resultData);
						finish();
					}
				}
				else
				{
					if (resultData != null)
					{
						int nextViewId = resultData.getIntExtra("freedomStyle", 0);
						
						// Id -1 means a photo was picked: its path from "picPath" is saved and
						// drawn as the background.
						if (nextViewId == -1)
						{
							backViewId = nextViewId;
							photoPath = resultData.getStringExtra("picPath");
							
							ExceptionPrefs.saveInt("mBackViewId", backViewId);
							ExceptionPrefs.saveString("sPhotoPath", photoPath);
							
							freedomView.puzzleEngine.setBackgroundPhoto(photoPath);				
							freedomView.puzzleEngine.dirty = false;
							freedomView.invalidate();
							PuzzleState.cancelled = false;
						}
						else if (backViewId != nextViewId)
						{
							backViewId = nextViewId;
							ExceptionPrefs.saveInt("mBackViewId", backViewId);
							
							String materialPath = null;
							
							// Ids below backgroundList.size() are built-in; the next getMaterialCount()
							// ids map to materials, e.g. 5 albums and id 7 gives material 2.
							if (nextViewId <= backgroundList.size() + materialList.getMaterialCount())
							{
								// A built-in id indexes backgroundList, whose row's first string
								// is passed to setImage; other ids go to setTexture with the
								// material path.
								if (nextViewId < backgroundList.size())
								{
									String[] strPic = (String[]) backgroundList.get(nextViewId);
									materialPath = strPic[0];
									freedomView.puzzleEngine.setImage(materialPath);
								}
								else if (nextViewId <= backgroundList.size() + materialList.getMaterialCount())
								{
									materialPath = materialList.getMaterialPath(nextViewId - backgroundList.size());
									freedomView.puzzleEngine.setTexture(materialPath);
								}
								
								freedomView.puzzleEngine.dirty = false;
								freedomView.invalidate();
								PuzzleState.cancelled = false;
							} 
						}
					}
				}
				break;
				
			case 1:
				// Only a result carrying mSameLast == 1 is applied to the picture list.
				int bSameLast = resultData.getIntExtra("mSameLast", 0);
	
				if (bSameLast != 1)
				{
					break;
				}
				
				String[] megerPath = resultData.getStringArrayExtra("picpath");
				
				if (megerPath.length > 0)
				{
					// Paths are compared in order, ignoring case; if every one matches (e.g.
					// [a.jpg, B.jpg] against [A.jpg, b.jpg]) the set is unchanged and nothing
					// reloads.
					if (megerPath.length == PuzzleState.picPaths.size())
					{
						int nSameNum = 0;
						
						for (int i = 0; i < megerPath.length; i++)
						{
							if (megerPath[i].equalsIgnoreCase((String) PuzzleState.picPaths.get(i)))
							{
								nSameNum++;
							}
						}
						
						if (nSameNum == megerPath.length)
						{
							break;
						}
					}
					
					// A new set resets the style to 0 and saves it; after the list is replaced,
					// old sprites are released before startWork rebuilds the canvas.
					styleId = mode;
					
					ExceptionPrefs.saveInt("mStyleId", styleId);
					PuzzleState.picPaths.clear();
					
					for (int i = 0; i < megerPath.length; i++)
					{
						PuzzleState.picPaths.add(megerPath[i]);
						
						String msg = "Freedom i=" + i + " path=" + megerPath[i];
						DebugLog.trace();
					}
					
					freedomView.puzzleEngine.releaseSprites();
					freedomView.startWork();
				}
				break;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Clicks in the style grid go to BackgroundItemClickListener, attached in onStart.
	 */
	AdapterView.OnItemClickListener itemClickListener = new BackgroundItemClickListener(this);
    
    /**
     * Always returns true after clearing the canvas.
     */
    public final boolean refreshView()
    {
    	freedomView.clearImage();
    	return true;
    }
    
    /**
     * The native image library loads when the class initializes, before any instance runs.
     */
    static
	{    
    	System.loadLibrary("mtimage-jni");
    }
}
