/*
 * Runs the photo-joining screen, where the PuzzleFrameBuilder jointRenderer joins
 * PuzzleState.picPaths inside the frame and texture chosen by styleId. onResume loads the style
 * categories and the downloaded-material config, then restores styleId. It then starts one of
 * several background tasks, chosen by whether the pictures changed. onActivityResult reloads the
 * view after new pictures (request 1) or a style pick (request 2). Leaving through back or the
 * switch button stores tab 2, sets picsChanged to 1, recycles bitmaps and finishes. Saving runs
 * ImageProcessTask on its own thread, guarded by saving.
 */
package com.renvozo.kankan.pintu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.operate.CrashReporter;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.tools.MaterialList;
import com.renvozo.kankan.tools.ToastView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class JointActivity extends MTBaseActivity implements
		View.OnClickListener
{

	private final int mode = 0;

	/**
	 * Set to 1 or 2 by the last handled result request and reset to 0 on pause.
	 */
	private int resultState = 0;
	private ArrayList styleList;
	/**
	 * Downloaded styles; their ids start after the built-in count passed to it in onResume.
	 */
	private MaterialList styleConfig = null;
	private final StyleResources dataHelper = new StyleResources();

	/**
	 * Saved under "styleID"; -1 means no style, and no work starts with that value.
	 */
	public static int styleId = 0;
	public static int index = 0;
	public RelativeLayout rootLayout;

	public boolean ready = false;
	public GridViewOpen gridView;

	public PuzzleFrameBuilder jointRenderer;

	private Button backButton;
	private Button btnJointSave;
	private String[] picPaths;
	

	String framePath;

	String texturePath;
	/**
	 * Up to nine weak bitmap references that recycleBitmaps frees.
	 */
	final WeakReference[] bitmapRefs = new WeakReference[9];
	boolean saving = false;

	final Handler handler = new JointHandler(this);
	private ToastView mToast = null;

	static
	{
		System.loadLibrary("mtimage-jni");
	}

	/**
	 * Pictures last sent to a reload; onResume compares against it to decide whether work is
	 * needed.
	 */
	static Vector lastPicPaths = new Vector();	
	public static Vector jointPicPaths = new Vector();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.joint);
		rootLayout = ((RelativeLayout) findViewById(R.id.joint_layout));
		backButton = (Button) findViewById(R.id.joint_switch);
		gridView = ((GridViewOpen) findViewById(R.id.joint_show));

		backButton.setOnClickListener(this);

		btnJointSave = (Button) findViewById(R.id.btnJointSave);
		btnJointSave.setOnClickListener(this);

		// Screen metrics are filled only if another screen has not already set them; the work area
		// is the display height minus 100 pixels.
		if (ShareState.displayWidth == 0
				|| ShareState.displayHeight == 0
				|| ShareState.scaleFactor == 0.0f)
		{
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			ShareState.displayWidth = metrics.widthPixels;
			ShareState.displayHeight = metrics.heightPixels;
			ShareState.workWidth = ShareState.displayWidth;
			ShareState.workHeight = ShareState.displayHeight - 100;
			ShareState.scaleFactor = metrics.density;
			
			String msg = "JointActivity onCreate MyData.nScreenW=" + ShareState.displayWidth
					+ " MyData.nScreenH=" + ShareState.displayHeight
					+ " MyData.nDensity="
					+ ShareState.scaleFactor;
			
			DebugLog.markBegin();
		}

		// Screens 320 px wide or less use RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888,
		// halving bitmap memory.
		if (ShareState.displayWidth <= 320)
		{

			PuzzleState.bitmapConfig = Bitmap.Config.RGB_565;
		}
		else
		{

			PuzzleState.bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		String msg1 = "MTXXActivity1 onCreate MyData.nScreenW=" + ShareState.displayWidth
				+ " MyData.nScreenH=" + ShareState.displayHeight
				+ " MyData.nDensity="
				+ ShareState.scaleFactor;
		
		DebugLog.markEnd();		
		
		String msg = "DataPingTu.mPicList size=" + PuzzleState.picPaths.size();
				
		DebugLog.markEnd();

		// Creates the joint subfolder under the temp directory; mkdir makes only that last level.
		File jointPath = new File(ShareState.tempDir + "/joint");

		if (!jointPath.exists())
		{
			jointPath.mkdir();
		}

		// A weak reference lets PuzzleState reach this screen without keeping it alive.
		PuzzleState.jointViewRef = new WeakReference(this);

		jointRenderer = new PuzzleFrameBuilder(this);

		PuzzleState.cancelled = false;

		ExceptionPrefs.resetCounter("styleID");
	}

	/**
	 * Style ids below the built-in count index styleList rows 0 (frame) and 1 (texture); higher
	 * ids map to downloaded materials, e.g. 6 built-ins and styleId 8 gives material 2.
	 */
	private void loadCurrentPaths()
	{
		// The built-in count is the length of row 0.
		int index = ((String[]) styleList.get(0)).length;

		if (styleId < index)
		{
			framePath = ((String[]) styleList.get(0))[styleId];
			texturePath = ((String[]) styleList.get(1))[styleId];
		}
		else
		{
			framePath = styleConfig.getMaterialPath(styleId - index);
			texturePath = styleConfig.getDiwenPath(styleId - index);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlgRet = null;
		switch (id)
		{
		// Id -1 yields no dialog.
		case -1:
			break;
		// 退出
		case 0:
			AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
			builderExit.setTitle("确定放弃该图片?");
			builderExit.setPositiveButton(R.string.msg_yes, new JointExitListener(this));
			builderExit.setNegativeButton(R.string.msg_no, new JointDismissListener(this));
			dlgRet = builderExit.create();
			break;
		}

		return dlgRet;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DebugLog.trace();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// 是否退出照片拼接
		case KeyEvent.KEYCODE_BACK:
			try
			{
				PuzzleState.selectedPics.clear();
				PuzzleState.selectedPics = (Vector) PuzzleState.picPaths.clone();
				PuzzleState.picPaths.clear();
				
				// Stores tab id 2 in the shared editor before leaving.
				PinTuTabActivity.editor.putInt("tabID", 2);
				PinTuTabActivity.editor.commit();
				jointPicPaths.clear();
				SealFolderStore.saveSealFolders();
				
				// picsChanged 1 tells the next resume that the pictures changed and must be fully
				// reloaded.
				PuzzleState.picsChanged = 1; 
				// 回收bitmap并释放拼接资源
				recycleBitmaps();
				this.finish();
				return true;
			}
			catch (Exception e)
			{
				// On an exception the switch breaks out, so super.onKeyDown still handles the key.
				DebugLog.logException(e);
			}
			
			break;
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		try
		{
			String msg = "Joint onActivityResult requestCode=" + requestCode + " resultCode="
					+ resultCode;
			DebugLog.markEnd();
			DebugLog.trace();
			
			// Request 1 returns the picture picker; only mSameLast == 1 replaces the list.
			if (requestCode == 1)
			{
				resultState = 1;
				int bSameLast = resultData.getIntExtra("mSameLast", 0);
				msg = "Joint onActivityResult mSameLast=" + bSameLast;
				DebugLog.trace();

				if (bSameLast == 1)
				{
					DebugLog.trace();
					
					picPaths = resultData.getStringArrayExtra("picpath");
														
					if (picPaths.length > 0)
					{
						PuzzleState.picPaths.clear();
						
						for (int i = 0; i < picPaths.length; i++)
						{
							PuzzleState.picPaths.add(picPaths[i]);
						}
						
						lastPicPaths.clear();
						// The snapshot keeps onResume from starting a second load for the same
						// pictures.
						lastPicPaths = (Vector) PuzzleState.picPaths.clone();
						
						loadCurrentPaths();						
						// The rebuild runs on a new thread so the UI thread is not held by image
						// work.
						new Thread(new JointRebuildTask(this)).start();

						msg = "JointActivity.pathTexture=" + framePath
								+ "JointActivity.pathFrame=" + framePath;						
						DebugLog.trace();
					}
				}
			}
			else if (requestCode == 2)
			{
				if (resultData != null)
				{
					PuzzleState.cancelled = false;
					
					DebugLog.trace();
					resultState = 2;
										
					// A style of -1 is ignored. Valid ids stay below built-ins plus materials,
					// e.g. 6 + 3 allows 0 to 8.
					if (resultData.getIntExtra("style", 0) != -1)
					{
						styleId = resultData.getIntExtra("style", 0);

						int maxId = ((String[]) styleList.get(0)).length
								+ styleConfig.getMaterialCount();
						
						if (styleId < maxId && styleId != -1)
						{
							loadCurrentPaths();
							ExceptionPrefs.saveInt("styleID", styleId);
							new Thread(new JointLoadTask(this)).start();
						}
					}

				}
			}
			
			// Checked on its own after the branches above: a "backAlbums" OK result is passed up
			// and this screen closes.
			if (requestCode == 121 && resultCode == RESULT_OK)
			{
				if (resultData.getExtras().getBoolean("backAlbums", false))
				{
					setResult(RESULT_OK, resultData);
					finish();
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * ready is false while the grid adapter is detached and live bitmaps are recycled. Afterwards
	 * the renderer is released; the method always returns true.
	 */
	public final boolean recycleBitmaps()
	{
		ready = false;
		gridView.setAdapter(null);

		DebugLog.traceEnd();
		DebugLog.traceEnd();
		System.gc();

		DebugLog.traceEnd();
		DebugLog.traceEnd();
		for (int i = 0; i < 9; i++)
		{
			// A slot is recycled and cleared only if its bitmap is still reachable and not yet
			// recycled; other slots are left as they are.
			if (bitmapRefs[i] != null && bitmapRefs[i].get() != null)
			{
				if (!((Bitmap) bitmapRefs[i].get()).isRecycled())
				{
					((Bitmap) bitmapRefs[i].get()).recycle();
					bitmapRefs[i] = null;

					String msg = "_____________i=" + i;
					DebugLog.trace();

				}
			}
		}

		System.gc();
		DebugLog.traceEnd();
		ready = true;

		jointRenderer.release();

		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Same exit steps as the back key, after which the click handling ends.
		case R.id.joint_switch:
			PinTuTabActivity.editor.putInt("tabID", 2);
			PinTuTabActivity.editor.commit();
			PuzzleState.selectedPics.clear();
			PuzzleState.selectedPics = (Vector) PuzzleState.picPaths.clone();
			PuzzleState.picPaths.clear();
			jointPicPaths.clear();
			SealFolderStore.saveSealFolders();
			PuzzleState.picsChanged = 1;
			recycleBitmaps();
			finish();
			break;
		case R.id.btnJointSave:
			DebugLog.traceEnd();
			// The flag stops a second save thread while one is running; rmImageView clears it when
			// the save task ends.
			if (!saving)
			{
				saving = true;
				new Thread(new ImageProcessTask(this)).start();
			}
			break;
		}
	}

	/**
	 * Called from ImageProcessTask's worker thread once saving ends: the adapter is detached on
	 * the UI thread (message 2) and the save button is released for the next save.
	 */
	public final void rmImageView()
	{
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
		saving = false;
	}

	/**
	 * The third argument to loadFrameImages is true exactly when styleId is past the built-in
	 * count, i.e. a downloaded material.
	 */
	public final void updateJointView()
	{
		int index = ((String[]) styleList.get(0)).length;

		if (styleId < index)
		{
			jointRenderer.loadFrameImages(this.framePath, getAssets(), false);
			jointRenderer.setTexturePath(this.texturePath);
		}
		else
		{
			jointRenderer.loadFrameImages(this.framePath, this.getAssets(), true);
			jointRenderer.setTexturePath(this.texturePath);
		}
	}

	/**
	 * Passes the same built-in versus material flag to exportPieces.
	 */
	public final void updateStyleView()
	{
		int index = ((String[]) styleList.get(0)).length;

		if (styleId < index)
		{
			jointRenderer.exportPieces(getAssets(), false);
		}
		else
		{
			jointRenderer.exportPieces(getAssets(), true);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		DebugLog.trace();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		DebugLog.trace();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clears the result state and the pending-change flag when leaving.
		resultState = 0;
		PuzzleState.picsChanged = 0; 
		
		DebugLog.trace();
		
		String msg = "PicList.size" + jointPicPaths.size();
		DebugLog.trace();
	}

	@Override
	protected void onResume()
	{
		// The work below runs before super.onResume.
		mToast = new ToastView(this);
		
		System.gc();
		// Styles and the material config are rebuilt on each resume; the config takes the built-in
		// count.
		styleList = dataHelper.loadStyleCategories( this);
		styleConfig = new MaterialList("/sdcard/MTXX/.material/config/1004.config",
				((String[]) styleList.get(0)).length);
		// 准备并且开始线程
		styleId = ExceptionPrefs.getInt("styleID", styleId);

		String msg = "onResume1111111111 DataPingTu.isChangePic =" + PuzzleState.picsChanged;
		DebugLog.trace();
		
		// A pending change (picsChanged 1) forces a full reload; otherwise work runs only if the
		// picture list differs from the last rendered one.
		if (PuzzleState.picsChanged == 1)
		{
			if (PuzzleState.picPaths.size() > 0 && styleId != -1)
			{
				PuzzleState.cancelled = false;
				lastPicPaths.clear();
				lastPicPaths = (Vector) PuzzleState.picPaths.clone();
				loadCurrentPaths();
				
				new Thread(new JointReloadTask(this)).start();
				
				msg = "JointActivity.pathTexture=" + framePath
						+ "JointActivity.pathFrame=" + framePath;

				DebugLog.trace();
			}
		}
		else
		{
			if (PuzzleState.picPaths.size() > 0 && styleId != -1)
			{
				DebugLog.trace();
				loadCurrentPaths();	
				
				// Vector.equals compares elements in order. A change from the last load starts
				// JointPreviewTask; otherwise a change from jointPicPaths starts JointUpdateTask;
				// if neither list differs, no work starts.
				if (!lastPicPaths.equals(PuzzleState.picPaths))
				{
					new Thread(new JointPreviewTask(this)).start();
				}
				else
				{
					DebugLog.trace();
					if (!jointPicPaths.equals(PuzzleState.picPaths))
					{	
						new Thread(new JointUpdateTask(this)).start();
					}
				}
														
			}
		}
		
		super.onResume();
		
		// Save is enabled only when there are pictures to join.
		if (PuzzleState.picPaths.size() == 0)
		{
			btnJointSave.setTextColor(Color.GRAY);
			btnJointSave.setClickable(false);
		}
		else if (PuzzleState.picPaths.size() > 0)
		{
			btnJointSave.setTextColor(Color.WHITE);
			btnJointSave.setClickable(true);
		}
		
		DebugLog.traceEnd();
		
		// A pending crash report from an earlier restart is sent in the background.
		if(CrashReporter.checkAndClearRestart(this))
		{
			CrashReporter.getInstance().reportInBackground(this);
		}

	}
}
