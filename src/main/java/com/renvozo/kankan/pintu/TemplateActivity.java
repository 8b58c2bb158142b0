/*
 * Runs the collage editing screen of an Android app. The screen loads layout formats and frame
 * decorations through StyleResources and pushes the chosen ones into a PuzzleFrame. After each
 * format, frame or style change it rebuilds the PicItem cell geometry in the shared PicSlot that
 * PintuTouchListener edits. Results from picker activities and the static skipCode decide, in
 * onResume, whether to rebuild, reapply or restore the collage on background tasks and handler
 * messages. The selected format, frame and texture live in static fields and are also saved
 * through ExceptionPrefs, so skipCode 7 can restore them. onCreate must bind views and load the
 * lists before onResume dispatches, and isBusy stops back-key and result handling from
 * overlapping.
 */
package com.renvozo.kankan.pintu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.MTBaseActivity;
import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.operate.CrashReporter;
import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.tools.MaterialList;
import com.renvozo.kankan.tools.ShakeDetector;
import com.renvozo.kankan.tools.ToastView;
import com.mt.mtxx.image.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Puzzle screen: lays the chosen pictures out in a format and a frame.
 */
public class TemplateActivity extends MTBaseActivity {

    /** Native library for image operations */
    static {
        // Runs once when the class is first loaded, so the native image library is in place before
        // onCreate or any task runs; if the library is missing, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("mtimage-jni");
    }
    
    /**
     * One-based position of the current format among those available for the current picture
     * count, shown as "formatIndex/formatCount"; it goes back to 1 whenever the selection is reset
     * or the picture count changes.
     */
    static int formatIndex = 1;
    /**
     * Tells onResume what to do next. This class sets 1 after a picture is picked, 2 or 0 after
     * the picture picker returns, 3 after a style is chosen, 4 when the style picker returns -1,
     * and 7 when the saved list size is -1. It is reset to 0 on release and destroy.
     */
    public static int skipCode = 0;
    
    private final String logTag = "TemplateActivity";
    
    /**
     * Holds the loaded format, frame and bitmaps; every relayout below reads cell rects and scales
     * back from it.
     */
    PuzzleFrame template = new PuzzleFrame();
    String picPath;
    /**
     * Passed to PintuTouchListener once in bindViews; relayouts replace its pieces array rather
     * than the object, so the listener keeps seeing the current cells.
     */
    final PicSlot templateData = new PicSlot();
    
    /**
     * Current frame and texture paths plus whether the frame came from configReader; changeFrame
     * saves the paths to prefs and onResume restores them for skipCode 7.
     */
    static String framePath = "";
    static boolean isGeneratedFrame = false;
    static String texturePath = "";
    static String formatPath = "";
    
    
	/**
	 * Picture count for which formatPath was chosen, or -1 when none was; comparing it with the
	 * live count tells whether the saved format still fits.
	 */
	public static int picAccount = -1;
	PintuTouchListener touchListener;
    
    public static boolean isReady = false;
    
    private final int initialState = 0;
    
    private final int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    
    /**
     * Number of formats available for the current picture count, from refreshFormatCount.
     */
    int formatCount = 0;
    
    /**
     * formatPaths is indexed by picture count, each element a String[] of format paths; in
     * frameConfigs, element 0 holds frame paths and element 1 the texture paths at the same
     * indices.
     */
    ArrayList formatPaths;
    ArrayList frameConfigs;
    
    StyleResources formatLoader = new StyleResources();
    
    /**
     * Created lazily in changeFrame, sized by frameCount; frame ids at or past frameCount are
     * looked up in it.
     */
    private com.renvozo.kankan.tools.MaterialList configReader = null;
    
	/**
	 * Both stay -1 until loadFormats or a relayout fills them from the loaded lists.
	 */
	private int formatListSize = -1;
	private int frameCount = -1;
    
    /**
     * Set while a result, a resume or the back key is being handled, so a second back press is
     * swallowed instead of starting a second teardown.
     */
    boolean isBusy = false;
    
	/**
	 * Frame id last returned by the style picker (request 2), saved as "mFrameId" and restored for
	 * skipCode 7.
	 */
	int styleId = 0;
	
    private com.renvozo.kankan.tools.ToastView sensorHelper;
    private com.renvozo.kankan.tools.ShakeDetector shakeDetector;
    
    
    
    // UI Components
    
    private Button backButton;
    private Button doneButton;
    private Button replacePicButton;
    private Button rotateButton;
    private Button flipHorizontalButton;
    private Button flipVerticalButton;
    private Button prevFormatButton;
    private Button nextFormatButton;
    private ImageButton closeButton;
    
    private TextView indexText;
    
    private ImageView canvasImage;
    
   ImageView previewImage;
   
   RelativeLayout imageArea;
   
    public RelativeLayout pieceToolbar;
    
    private RelativeLayout bottomLayout;
    
    Animation animation;
    
    /**
     * Receives messages 261 and 258 from onResume; it holds this activity as its constructor
     * argument.
     */
    Handler handler = new TemplateHandler(this);
       
    /**
     * Resolves picPath from a picker result. It first queries the content resolver and reads
     * column 1 of the first row; if that file is missing it finishes the activity, shows a toast
     * and returns false. Without a cursor it takes the URI path and accepts it only by its last
     * three characters. The result is true only when picPath ends up non-empty, so a null intent
     * falls back to whatever path an earlier call left.
     */
    private boolean loadPicFromIntent(Intent data){
	
		if (data != null) {
        	
        	Uri uri = data.getData();
        	
        	ContentResolver cr = getContentResolver();
        	
           	Cursor cursor = cr.query(uri, null, null, null, null);
            
        	if(cursor!= null){
        		cursor.moveToFirst();
        		// Column index 1 of the first row is taken as the file path, with no check on the
        		// column's name.
        		picPath = cursor.getString(1);

        		File tempfile = new File(picPath);
        		if(!tempfile.exists()){
        			finish();
        			Toast.makeText(this, "\u52a0\u8f7d\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
        			return false;
        		}

        		try {
        			
					System.gc();
					
				} catch (Exception e) {
				
					DebugLog.logException(e);
				}

        	}
        	else{
        		if(uri != null){
        			picPath = uri.getPath();
			
        			String pathMessage = "mGetPicPath=" + picPath;
        			DebugLog.trace();
        	
					// Paths of four characters or fewer are rejected before the suffix check, so
					// the substring below always has three characters to take.
					if (picPath.length() <= 4) {
						return false;
					}
    		
					// The last three characters decide the type: "/d/a.jpeg" gives "peg" and
					// "/d/a.PNG" gives "PNG", both accepted by the case-insensitive test.
					String tail = picPath.substring(
							picPath.length() - 3, picPath.length());
        	
					String typeMessage = "file type is " + tail;
					DebugLog.trace();
        	
					if (tail.equalsIgnoreCase("bmp")
							|| tail.equalsIgnoreCase("jpg")
							|| tail.equalsIgnoreCase("peg")
							|| tail.equalsIgnoreCase("png")
							|| tail.equalsIgnoreCase("mtd")) {
        		
						try {
							System.gc();
						} catch (Exception e) {
							DebugLog.logException(e);
						}
					} else {
						Toast.makeText(this, "\u65e0\u6cd5\u52a0\u8f7d\u8be5\u56fe\u7247!",
								Toast.LENGTH_SHORT).show();
						return false;
					}        			
        		}
        	}
        }// if (data != null)
    	boolean ret = true;
    	if (picPath == null || picPath.equalsIgnoreCase("")) {
			ret = false;
		}else{
			DebugLog.trace();
		}
		
		return ret;
    }
    
    /**
     * Clears the static format selection and saves picAccount -1 so a later restore also sees no
     * chosen format; onDestroy and the back key both call it.
     */
    public static void resetSelection(){
    	formatIndex = 1;
		picAccount = -1;
		formatPath = "";
		ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount);
    
    }

    /**
     * Finds every control and attaches its click listener, then creates the single touch listener.
     * Everything sits in one try block, so a missing view stops the remaining bindings and is only
     * logged.
     */
    private void bindViews(){
    	

		try {
			
			// The layout ids do not match what the buttons do (for example, flip rotates), so
			// each field is named for its listener's action.
			backButton = (Button) findViewById(R.id.reset);
			backButton.setOnClickListener(new ResetClickListener(this, (byte) 0));

			doneButton = (Button) findViewById(R.id.share);
			doneButton.setOnClickListener(new ShareClickListener(this, (byte) 0));

			replacePicButton = (Button) findViewById(R.id.shuffle);
			replacePicButton
					.setOnClickListener(new PickImageClickListener(this, (byte) 0));

			rotateButton = (Button) findViewById(R.id.flip);
			rotateButton
					.setOnClickListener(new RotateClickListener(this, (byte) 0));

			flipHorizontalButton = (Button) findViewById(R.id.rotate);
			flipHorizontalButton
					.setOnClickListener(new ShuffleClickListener(this, (byte) 0));

			flipVerticalButton = (Button) findViewById(R.id.zoom);
			flipVerticalButton
					.setOnClickListener(new OperateClickListener(this, (byte) 0));

			closeButton = (ImageButton) findViewById(R.id.close);
			closeButton
					.setOnClickListener(new BitmapToggleListener(this, (byte) 0));

			prevFormatButton = (Button) findViewById(R.id.frame);
			prevFormatButton
					.setOnClickListener(new PreviousFormatListener(this, (byte) 0));

			nextFormatButton = (Button) findViewById(R.id.water_mark);
			nextFormatButton
					.setOnClickListener(new NextFormatListener(this, (byte) 0));

			previewImage = (ImageView) findViewById(R.id.operate_image);

			canvasImage = (ImageView) findViewById(R.id.tu_image);

			imageArea = (RelativeLayout) findViewById(R.id.result_layout);

			pieceToolbar = (RelativeLayout) findViewById(R.id.kk_picture);

			// Shows "index/count" of the available formats
			indexText = (TextView) findViewById(R.id.counter);

			bottomLayout = (RelativeLayout) findViewById(R.id.bottom_toolbar_layout);
			
		// The listener gets both image views, the shared templateData and template, and the
		// handler, so touches edit the same cells that the relayout methods rebuild.
		touchListener = new PintuTouchListener(canvasImage, previewImage, templateData, template, handler, this);

        
		// Bind touch events for manipulating puzzle pieces
		previewImage.setOnTouchListener(touchListener);
		
		} catch (Exception e) {
			DebugLog.logException(e);
		}
    
    }
    
    /**
     * Loads both lists and records formatListSize and the number of asset frames (the length of
     * frameConfigs element 0). Returns 1 on success and -1 if any step throws; onCreate and every
     * onResume call it.
     */
    private int loadFormats(){
    	
    	if(formatLoader == null){

        	formatLoader = new StyleResources();
    	}
		try {
	    	//Load layout formats
			formatPaths = formatLoader.loadPatternCategories(this);
		
	    	//Load frame decorations
			frameConfigs = formatLoader.loadStyleCategories(this);
	    	
	    	formatListSize = formatPaths.size();
	    	frameCount = ((String[])frameConfigs.get(0)).length;
	    	
		} catch (Exception e) {
 		
			DebugLog.logException(e);
			
			return -1;
		}
		return 1;
    }
    
    /**
     * Makes the result area and bottom toolbar visible again, after a fresh layout has been
     * started.
     */
    private void showPanels(){
    	imageArea.setVisibility(View.VISIBLE);
    	bottomLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Recomputes how many formats fit the current picture count and updates the "index/count"
     * label. When the count differs from picAccount the index restarts at 1: after resetSelection,
     * with picAccount -1 and 3 pictures, the label reads "1/N". The index and count are saved for
     * the skipCode 7 restore. The method returns -1 on every path.
     */
    public final int refreshFormatCount() {
  
    	try {
			int picAmount = PuzzleState.picPaths.size();
	    	
			if (picAmount <= 0) {
				DebugLog.markSegment();
				
				return -1;
			}

			if(formatPaths == null){

				formatPaths = formatLoader.loadPatternCategories(this);
			}
			
			if(formatListSize <= 0){
				formatListSize = formatPaths.size();
			}
			
			
		
			// The count comes from formatLoader for this picture count, so adding or removing a
			// picture changes the range the format buttons step through.
			formatCount = formatLoader.getStringArraySize(picAmount,
					formatPaths);
			
			if(picAccount != picAmount){
				formatIndex = 1;
			}
			
			indexText.setText(formatIndex + "/" + formatCount);
			ExceptionPrefs.saveInt("mAvailableFormatIndex", formatIndex);
			ExceptionPrefs.saveInt("mAvailableFormatNumber", formatCount);
	    	
			String message = "mAvailableFormatIndex=" + formatIndex;
			DebugLog.trace();

		} catch (Exception e) {
			
			DebugLog.logException(e);
		}
		return -1;
    }

    /**
     * Switches the frame and rebuilds the cells. Negative ids are clamped to 0. Ids below
     * frameCount index the asset lists; larger ids go to configReader at id - frameCount. For
     * example, with 10 asset frames, id 12 selects configReader entry 2 and sets isGeneratedFrame.
     * Each existing picture is then reloaded into its cell by list position, and pieces are
     * rebuilt from the new frame's cell count.
     */
    public final void changeFrame(int id) {
    
    	try{
   	
    	int picAmount = PuzzleState.picPaths.size();
    	
    	if (picAmount > 0) {
    		
    		String message = "changeFrame id is " + id;
    		DebugLog.trace();
    		
    		if(id < 0){
    			id = 0;
    			DebugLog.markSegment();		
    		}

			if(frameConfigs == null){
			
		    	if (formatLoader == null) {
		    		
		        	formatLoader = new StyleResources();
				}   
		    	
		    	frameConfigs = formatLoader.loadStyleCategories(this);
				
			}
			
			if(frameCount <= 0){
				frameCount = ((String[])frameConfigs.get(0)).length;
			}
			
			if(configReader == null){
				// Created only once, with the frameCount known at that moment; later changes to
				// frameCount do not resize it.
				configReader = new MaterialList("/sdcard/MTXX/.material/config/1004.config", frameCount);
				
			}
			
			if (id < frameCount) {
				isGeneratedFrame = false;
				framePath =((String[])frameConfigs.get(0))[id];
				texturePath =((String[])frameConfigs.get(1))[id];
				template.changeFrame(framePath,
						texturePath, getAssets(), false);
			} else {		
				isGeneratedFrame = true;
				framePath = configReader.getMaterialPath(id - frameCount);
				texturePath = configReader.getDiwenPath(id - frameCount);
				template.changeFrame(framePath, texturePath, getAssets(), true);				
			}
			
			ExceptionPrefs.saveString("mChoesedFramePath", framePath);
			ExceptionPrefs.saveString("mChoesedTexturePath", texturePath);
			
			for (int i = 0; i < picAmount; ++i) {
				String targetPath = (String) PuzzleState.picPaths.get(i);
				File file = new File(targetPath);
				if(file.exists()){
					template.loadFrameAt(targetPath,
							i);
				}else{
					String missingMessage = "DataPingTu.mPicList.get(" + i + ") is null";
					DebugLog.markSegment();
				}
			}
			
			// The touch listener's current item is cleared and pieces nulled before the rebuild,
			// so no stale PicItem from the old frame is edited meanwhile.
			touchListener.mCurrentItem = null;
			templateData.pieces = null;
			templateData.cellCount = template.frame.cellCount;
			PicItem[] pieces = new PicItem[templateData.cellCount];

			for (int i = 0; i < templateData.cellCount; i++) {
				// Each piece takes its outer bounds from getRectAt, its scale from getScaleAt and
				// its offset from the top-left of getInnerRect for the same cell.
				Rect rect = template.getRectAt(i);
				PicItem localMyPicItem = new PicItem(rect.left, rect.top,
						rect.width(), rect.height());
				localMyPicItem.doubleScale = template.getScaleAt(i);
				Rect rect2 = template.getInnerRect(i);
				localMyPicItem.translateX = rect2.left;
				localMyPicItem.translateY = rect2.top;
				pieces[i] = localMyPicItem;
			}
			
			
			templateData.pieces = pieces;
			
		} else {
			DebugLog.markSegment();
		}
    	
    	} catch (Exception e) {
			
			DebugLog.logException(e);
		}
    }
    
    /**
     * Rebuilds the whole collage from a format, frame and texture file, loading any missing lists
     * and creating the PuzzleFrame if needed. It reloads every existing picture by position and
     * rebuilds pieces from the new cell count. It also copies the frame bitmap into templateData.
     * Returns false only when the picture list is empty.
     */
    public final boolean applyTemplate(String formatFile, String frameFile, String textureFile){
    	
    	try{
    		
        	String formatMessage = "setBanshi formatPath=" + formatFile;
        	DebugLog.trace();
    	
        	if (PuzzleState.picPaths.size() <= 0) {
				DebugLog.markSegment();
				
				return false;
			}

			int picAmount = PuzzleState.picPaths.size();
			
			if(formatPaths == null){
		    	
				if(formatLoader == null){
				
		        	formatLoader = new StyleResources();
				}
				
				formatPaths = formatLoader.loadPatternCategories(this);
				
			}
			
			if(frameConfigs == null){
				
				frameConfigs = formatLoader.loadStyleCategories( this);
				
			}
			
			if(template == null){
				
				template = new PuzzleFrame();
				
			}
			
			// These loads run in this order: format, texture, frame, then a reload that
			// re-centres the frame.
			template.loadFrameAndCenter(formatFile, getAssets(), false, true);
			
			template.loadFrameWithFlag(textureFile, isGeneratedFrame);
			
			template.loadFrameFromAssets(frameFile, getAssets(), isGeneratedFrame);
			
			template.reloadFrameAndCenter(true, getAssets());
			
			String amountMessage = "setBanshi picAmount is "+picAmount;
			DebugLog.trace();
			
			// A missing file leaves its cell unfilled and is only logged; later indices still load
			// into their own cells.
			for (int i = 0; i < picAmount; ++i) {
				String targetPath = (String) PuzzleState.picPaths.get(i);
				File file = new File(targetPath);
				if(file.exists()){	
					template.loadFrameAt(targetPath,
							i);
				}else{
					String missingMessage = "DataPingTu.mPicList.get(" + i + ") is null";
					DebugLog.markSegment();
				}
			}
			
			String rectMessage = "setBanshi mOptTemplate.getRectNum() is " + template.frame.cellCount;
			DebugLog.trace();

			templateData.cellCount = template.frame.cellCount;
			
			String countMessage = "mTemplateData.mTemplateItemPicDataCount is"
					+ templateData.cellCount;
			DebugLog.trace();
			
			PicItem[] pieces = new PicItem[templateData.cellCount];

			for (int i = 0; i < templateData.cellCount; i++) {
				Rect rect = template.getRectAt(i);
				PicItem localMyPicItem = new PicItem(rect.left, rect.top,
						rect.width(), rect.height());
				localMyPicItem.doubleScale = template.getScaleAt(i);
				Rect rect2 = template.getInnerRect(i);
				localMyPicItem.translateX = rect2.left;
				localMyPicItem.translateY = rect2.top;
				pieces[i] = localMyPicItem;
			}

			// As the code stands, the template's offsetX and offsetY are stored into
			// templateData.selectedIndex and templateData.frameCount.
			templateData.selectedIndex = template.offsetX;
			templateData.frameCount = template.offsetY;
			templateData.pieces = pieces;
			templateData.setBitmap(template.getFrameBitmap());
			   
	    	String doneMessage = "setBanshi2 formatPath=" + formatFile;
	    	DebugLog.trace();
			
			return true;
    	
    	} catch (Exception e) {

			DebugLog.logException(e);
		}

    	
    	return true;
    }
    
    /**
     * Loads the format at 1-based index for the current picture count: with 3 pictures and index 2
     * it reads formatPaths.get(3)[1]. It records picAccount and formatPath in prefs, reloads the
     * pictures and rebuilds pieces. Returns 1 on success and -1 when there are no pictures or a
     * step throws.
     */
    public final int chooseStyle(int index) {
    	
    	try{
        	int picAmount = PuzzleState.picPaths.size();
        	
        	if (picAmount > 0) {
        		
    			
        		if(formatPaths == null){
    		    	
    				formatPaths = formatLoader.loadPatternCategories(this);
    				
    			}

        		// Recording the picture count here is what lets refreshFormatCount and onResume
        		// case 6 tell whether this format still matches the list.
        		picAccount = picAmount;
        		ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount);
    			
    			formatPath = ((String[])formatPaths.get(picAmount))[index - 1];
    			ExceptionPrefs.saveString("mChoesedFormatPath", formatPath);
    			String message = "style choose path is" + formatPath;
    			DebugLog.trace();
    			template.loadStyleFromAssets(formatPath, getAssets());
    			
				for (int i = 0; i < picAmount; ++i) {
					String targetPath = (String) PuzzleState.picPaths.get(i);
					File file = new File(targetPath);
					if(file.exists()){					
						template.loadFrameAt(targetPath,i);
					}else{
						String missingMessage = "DataPingTu.mPicList.get(" + i + ") is null";
						DebugLog.markSegment();
					}
				}
 			
				// The piece count is the existing templateData.cellCount, not one re-read from the
				// new style, so this relies on the cell count set by an earlier layout.
				PicItem[] pieces = new PicItem[templateData.cellCount];

				for (int i = 0; i < templateData.cellCount; i++) {
					Rect rect = template.getRectAt(i);
					PicItem localMyPicItem = new PicItem(rect.left, rect.top,
							rect.width(), rect.height());
					localMyPicItem.doubleScale = template.getScaleAt(i);
					Rect rect2 = template.getInnerRect(i);
					localMyPicItem.translateX = rect2.left;
					localMyPicItem.translateY = rect2.top;
				
					
					// Only this rebuild calls initializeMatrix on each new piece; changeFrame and
					// applyTemplate do not.
					localMyPicItem.initializeMatrix();
					
					pieces[i] = localMyPicItem;
				}
				
				templateData.pieces = pieces;
				
				
				
            	return 1;
            	
        	}else{
        		DebugLog.markSegment();
			}   		
	
		} catch (Exception e) {
 		
			DebugLog.logException(e);
		}    	
		
    	return -1;
    }
    
    /**
     * Clears both image views before releasing the template and the touch listener, so neither
     * view is left showing released bitmaps. It resets skipCode to 0 and always returns true.
     */
    public final boolean releaseResources() {
    	
    	DebugLog.trace();
    	
    	canvasImage.setImageBitmap(null);
    	previewImage.setImageBitmap(null);
    	
		template.release();
		
		touchListener.release();
		
		TemplateActivity.skipCode = 0;
		String message = "release mSkipCode " + TemplateActivity.skipCode;
		DebugLog.trace();
		
		 System.gc();	  
		
		return true;
	}
    
    /**
     * Commits the listener's current item before anything is freed. The views are cleared before
     * the recycle calls because an ImageView drawing a recycled Bitmap throws. The template bitmap
     * and frame canvas bitmap are then recycled, and the listener is released last.
     */
    public final void recycleBitmaps() {
		touchListener.commitItem();
		DebugLog.traceEnd();
		canvasImage.setImageBitmap(null);
		previewImage.setImageBitmap(null);
		BitmapUtils.recycleBitmap(template.bitmap);
		BitmapUtils.recycleBitmap(template.frame.canvasBitmap);
		touchListener.release();	
		DebugLog.traceEnd();
	}
    
    /**
     * Routes picker results while isBusy is held. Request 121 either forwards a "backAlbums" OK
     * result to the parent and finishes, or reapplies the template on a thread. Request 1 loads
     * the picked picture, request 2 applies a chosen frame, and request 3 handles a changed
     * picture list. A null intent for request 121 throws inside the try, is logged, and isBusy is
     * cleared at the end.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try{
			
		isBusy = true;
		
		String resultMessage = "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode;
		DebugLog.trace();
		
		if(121 == requestCode){
			if(data.getExtras().getBoolean("backAlbums", false)){
				if(resultCode == RESULT_OK){
					getParent().setResult(RESULT_OK, data);
					finish();	
					
				}
				return;			
			}
			
			// The return after each started task skips the final isBusy reset, so isBusy stays
			// true while the task runs.
			new Thread(new ApplyTemplateTask(this)).start();
			
			return;
		}
		
		
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				TemplateActivity.skipCode = 1;

				String skipMessage = "mSkipCode=" + TemplateActivity.skipCode;
				DebugLog.trace();

				// A failed path lookup clears isBusy and starts no task; skipCode is already 1 by
				// then.
				if (!loadPicFromIntent(data)) {
					isBusy = false;
					return;
				}
				
				new Thread(new LoadPicTask(this)).start();
				return;
			}// if (resultCode == RESULT_OK){

		}// if (requestCode == 1){                                         
		else if (requestCode == 2) {  
			
			if (data != null) {
				
				// The default is 2 if the extra is absent. A value of -1 means no frame was
				// chosen: skipCode 4 is set and no task starts, and styleId keeps its old value,
				// which is still saved below.
				int index = data.getIntExtra("style", 2);
	
				TemplateActivity.skipCode = 3;

				String frameMessage = "frame id is" + styleId;
				DebugLog.trace();
				
				if(index != -1){
					
					styleId = index;				
					
					new Thread(new PicProcessTask(this, styleId, 0)).start();
					
				} else {
					TemplateActivity.skipCode = 4;
					isBusy = false;
				}
				
				
				ExceptionPrefs.saveInt("mFrameId", styleId);

				String styleMessage = "templateActivity->onActivityResult->mStyleId="+styleId;
				DebugLog.trace();
				return;
			}

		} else if (requestCode == 3) {

			
			if (data != null) {

				int sameLast = data.getIntExtra("mSameLast", 0);
				String sameMessage = "onActivityResult add pic mSameLast is" + sameLast;
				DebugLog.trace();

				// With skipCode 0 and sameLast 1, the selection is reset and the list replaced,
				// with no further checks.
				if (TemplateActivity.skipCode == 0) {	

					if (sameLast == 1) {
						formatPath = "";
						picAccount = -1;
						ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount); 
						formatIndex = 1;

						PuzzleState.setPicPaths(data.getStringArrayExtra("picpath"));

						isBusy = false;
						return;
					}
				} else {
				
					// sameLast 2 only marks skipCode 2, so onResume decides later from
					// PuzzleState.picsChanged.
					if (2 == sameLast) {
						
						TemplateActivity.skipCode = 2;
						
						isBusy = false;
						
						return;
					} else if (1 == sameLast) {				
						
						String path[] = data.getStringArrayExtra("picpath");
						// m is ANDed with 1 or 0 per position and stays 1 only if every returned
						// path equals the current one ignoring case; current [a, b] against
						// returned [a, c] ends with m = 0 and a reset.
						int m = 1;
						
						if (path.length > 0){
														
							if (path.length == PuzzleState.picPaths
									.size()){
																
								// m stays 1 only if every returned path matches the current list
								for (int i = 0; i < path.length; i++) {
									
									boolean sameFlag = false;
									
									if (path[i].equalsIgnoreCase((String) PuzzleState.picPaths.get(i))){
										
										sameFlag = true;
										
									}
									
									if(sameFlag){
										
										m &= 1;
										
									}else{
										
										m &= 0;
										
									}
									
								}
								
								if(m == 1){
									
									isBusy = false;

									return;
									
								}
													
							}
					
							// Reached when the lengths differ or any path differs: the format
							// choice is dropped, the list replaced and skipCode set to 0 so
							// onResume rebuilds from scratch. An empty returned array skips this
							// and only logs.
							formatPath = "";
							picAccount = -1;
							ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount);
							formatIndex = 1;

							PuzzleState.setPicPaths(data.getStringArrayExtra("picpath"));
						
							TemplateActivity.skipCode = 0;
							
							isBusy = false;
							
							return;		
							
						}
						
					}  
				}

				String sizeMessage = "DataPingTu.mPicList.size()" + PuzzleState.picPaths.size();
				DebugLog.trace();
				
			}// if (data != null){

		}} catch (Exception e) {
			
			DebugLog.logException(e);
		}
	
		// Every path that does not return early ends here, including after a logged exception.
		isBusy = false;
		
	}// protected void onActivityResult

    /**
     * Caches screen metrics once, sets the bitmap format, binds views and loads the lists, then
     * sets up animation and shake detection; the whole body is one try, so a failure partway is
     * only logged.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try{
    	
    
    	super.onCreate(savedInstanceState);
    
		setContentView(R.layout.app_freedom);

		// Metrics are read only when a cached value is zero; workHeight leaves 100 pixels below
		// the working area.
		if ((ShareState.displayWidth == 0) || (ShareState.displayHeight == 0)|| (ShareState.scaleFactor == 0.0F)) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
    		display.getMetrics(metrics);
    		ShareState.displayWidth = metrics.widthPixels;
    		ShareState.displayHeight = metrics.heightPixels;
    		ShareState.workWidth = ShareState.displayWidth;
    	    ShareState.workHeight = (ShareState.displayHeight - 100);
    		ShareState.scaleFactor = metrics.density;
    		
    		String message = "JointActivity onCreate MyData.nScreenW=" + ShareState.displayWidth + " MyData.nScreenH=" + ShareState.displayHeight + " MyData.nDensity=" + ShareState.scaleFactor;
    		DebugLog.markBegin();

    	}
    	
    	// Screens 320 pixels wide or narrower use RGB_565 at 2 bytes per pixel instead of
    	// ARGB_8888 at 4, halving bitmap memory: a 320-pixel-wide screen gets RGB_565.
    	if(ShareState.displayWidth <= 320){
    		PuzzleState.bitmapConfig = Bitmap.Config.RGB_565;	
    	}else{
    		PuzzleState.bitmapConfig = Bitmap.Config.ARGB_8888;	
    	}

		bindViews();
		
		loadFormats();                 
		
		
		// A weak reference lets other classes reach this activity without keeping it alive after
		// it is destroyed.
		PuzzleState.templateViewRef = new WeakReference<TemplateActivity>(this);	        

		animation = AnimationUtils.loadAnimation(this, R.anim.zoom_scale);
		
		shakeDetector = new ShakeDetector(this);

		// Shake-to-change-format is attached only above API level DONUT and when Build.MODEL is
		// not "sdk".
		if(ShareState.sdkVersion > Build.VERSION_CODES.DONUT && !Build.MODEL.equalsIgnoreCase("sdk")){

			shakeDetector.addListener(new ShakeFormatListener(this, (byte) 0));
		}
		
		ExceptionPrefs.resetCounter("mFrameId");
		
		
		} catch (Exception e) {
			
			DebugLog.logException(e);
		}
}
    
    /**
     * Dialog 0 asks for confirmation, with ResetDialogListener on OK and DismissDialogListener on
     * cancel; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch(id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("\u786e\u5b9a\u653e\u5f03\u8be5\u56fe\u7247?");
                builder.setPositiveButton(R.string.alert_dialog_ok, new ResetDialogListener(this));
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DismissDialogListener(this));
                dialog = builder.create();
                break;
        }
        return dialog;
    }

	/**
	 * The static selection outlives this instance, so it is cleared here and the next instance
	 * starts with skipCode 0 and no chosen format.
	 */
	@Override
	protected void onDestroy() {
		
		TemplateActivity.skipCode = 0;
		resetSelection();
		
		super.onDestroy();

		DebugLog.trace();
	}

    /**
     * Back first closes the piece toolbar if it is showing and restores the preview to
     * templateData.bitmap. Otherwise, unless busy, it saves tab 0, moves the picture list into
     * selectedPics, releases resources and finishes. The menu key is consumed, and other keys or a
     * logged exception go to the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {    
        	try{
				if (pieceToolbar.isShown()) {

					// While busy the toolbar branch returns false, leaving the key unhandled,
					// whereas the branch below consumes it.
					if (isBusy) {
						return ret;
					}

					DebugLog.traceEnd();

					isBusy = true;

					pieceToolbar.setVisibility(View.GONE);

					PinTuTabActivity.showIndicators();

					previewImage.setImageBitmap(templateData.bitmap);

					DebugLog.traceEnd();

					isBusy = false;

					return true;
				} else if (isBusy) {
					return true;
				}
				
				isBusy = true;
				
				PinTuTabActivity.editor.putInt("tabID",0);
    			PinTuTabActivity.editor.commit();
    
    			PuzzleState.picsChanged = 0;
    			PuzzleState.selectedPics.clear();       			
    			// The list is cloned before picPaths is cleared, so selectedPics keeps the
    			// pictures for the next selection screen.
    			PuzzleState.selectedPics = (Vector)PuzzleState.picPaths.clone();
    			PuzzleState.picPaths.clear();
    	
    			releaseResources();
			
    			resetSelection();
    			
    			SealFolderStore.saveSealFolders();

    			finish();
				
    			isBusy = false;
    			

				return true;
				
        	}catch (Exception e) {

				DebugLog.logException(e);
			}
        	
        	
        }else if (keyCode == KeyEvent.KEYCODE_MENU){
         	
        	return true;
        }
        
        ret = super.onKeyDown(keyCode, event);
           
        
        return ret;
 
    }
	
    /**
     * Stops shake detection while the screen is hidden and clears picsChanged, so only a change
     * made after this pause counts in onResume case 2.
     */
    @Override  
    protected void onPause() { 
    	
		super.onPause();
		
		PuzzleState.picsChanged = 0;
		
		shakeDetector.stopListening();
    }
	
	
    @Override
    protected void onRestart() {
    	
    	super.onRestart();
    	
		DebugLog.trace();        	
    }

    /**
     * Reloads the lists, then, when pictures exist, enables the done button and acts on skipCode.
     * With no pictures the done button is greyed and disabled. Crash reporting at the end runs
     * only when no branch returned early, which happens for skipCodes 1, 2, 3, 5 and 7.
     */
    @Override
	protected void onResume() {
    	isBusy = true;
    	
		super.onResume();
		sensorHelper = new ToastView(this);
		
		String resumeMessage = "onResume mSkipCode="+TemplateActivity.skipCode+" mTest="+PuzzleState.selectCount;
		DebugLog.trace();
		
		String changeMessage = "onResume DataPingTu.isChangePic="+PuzzleState.picsChanged;
		DebugLog.trace();
		
		int mTest = ExceptionPrefs.getInt("DataPingTu.mPicList.size", 0);
		
		// A saved list size of -1 forces the restore branch for skipCode 7.
		if(mTest == -1){
			TemplateActivity.skipCode = 7;
		}
		
		// Views and the touch listener stay as bound in onCreate: a new listener here would lose
		// the selected cell that LoadPicTask still reads after the picker returns.
		
		loadFormats();


		isBusy = false;
		
		int picAmount = PuzzleState.picPaths.size();

		if(picAmount > 0){			
			
			shakeDetector.startListening();
			
			doneButton.setTextColor(Color.WHITE);
			doneButton.setClickable(true) ;
			
			
			// Message 261 goes out for skipCodes 4, 0 and 5 before the branch below; skipCode 4
			// also sends 258.
			if(TemplateActivity.skipCode == 4|| TemplateActivity.skipCode == 0 || TemplateActivity.skipCode == 5){
				
				Message m = new Message();
				m.what = 261;
				handler.sendMessage(m);
			}
			
			if(TemplateActivity.skipCode == 4){


			    Message m = new Message();
				
				m.what = 258;
				
				handler.sendMessage(m);
				
				isBusy = false;
								
			}else if(TemplateActivity.skipCode == 3){
				// skipCode 3 returns with isBusy still true while the frame task from
				// onActivityResult runs.
				return;
			}    			
			else if(TemplateActivity.skipCode == 1){
				
				isBusy = false;
				
				return;

			}else if(TemplateActivity.skipCode == 2){
				
				isBusy = true;
				
				// Only a picture change since the last pause triggers a full rebuild; otherwise
				// the existing layout is kept and isBusy cleared.
				if(PuzzleState.picsChanged == 1){

					formatPath = "";
					picAccount = -1;
					ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount);
					formatIndex = 1;
					
					TemplateActivity.skipCode = 0;
					
					Message m = new Message();
					m.what = 261;
					handler.sendMessage(m);
					
					new Thread(new InitTemplateTask(this)).start();
					
					showPanels();
					PuzzleState.cancelled = false;
					
					return;
					
	            }else{
	            	isBusy = false;
	            	return;
				}    			

								
            } else if(TemplateActivity.skipCode == 5){
            	return;
            } else if(TemplateActivity.skipCode == 6){
            
            	// The saved format is kept only if it was chosen for the current picture count:
            	// picAccount 3 with 4 pictures rebuilds from scratch, while 4 with 4 reapplies it
            	// via ApplyTemplateTask.
            	if(picAccount <= 0||picAccount != picAmount){
            				
    				template.release();

        			formatIndex = 1;
    				formatPath = "";
    				picAccount = -1;
    				ExceptionPrefs.saveInt("mChoesedPicAccount", picAccount);
    				
    				TemplateActivity.skipCode = 0;
    				
            		new Thread(new InitTemplateTask(this)).start();
            		
            		showPanels();
            		
            	}else{
            	
            		new Thread(new ApplyTemplateTask(this)).start();
            		
            	}

            	
            }else if(TemplateActivity.skipCode == 0){
            
            	new Thread(new InitTemplateTask(this)).start();
     
            	showPanels();
            	
            	PuzzleState.cancelled = false;
            	
            }else if(7 == TemplateActivity.skipCode){

            	// Restores the selection saved by refreshFormatCount, changeFrame, chooseStyle and
            	// onActivityResult before rebuilding with InitTemplateTask.
            	framePath = ExceptionPrefs.getString("mChoesedFramePath");
            	texturePath = ExceptionPrefs.getString("mChoesedTexturePath");
            	formatPath = ExceptionPrefs.getString("mChoesedFormatPath");

            	formatCount = ExceptionPrefs.getInt("mAvailableFormatNumber", -1);
            	formatIndex = ExceptionPrefs.getInt("mAvailableFormatIndex", 1);
            	picAccount = ExceptionPrefs.getInt("mChoesedPicAccount", -1);
				styleId = ExceptionPrefs.getInt("mFrameId", 0);
            	
            	String pathMessage = "TemplateActivity->onResume->mChoesedFramePath=" + framePath+" mChoesedTexturePath="+texturePath+"  mChoesedFormatPath="+formatPath + " mStyleId="+styleId;
            	DebugLog.trace();
            	String indexMessage = "TemplateActivity->onResume->mAvailableFormatIndex=" + formatIndex+"  mAvailableFormatNumber="+formatCount + " mAvailableFormatIndex="+formatIndex+ " mChoesedPicAccount="+picAccount;
            	DebugLog.trace();
            	
            	Message m = new Message();
				m.what = 261;
				handler.sendMessage(m);
            	
            	new Thread(new InitTemplateTask(this)).start();
            	
            	showPanels();
            	
            	PuzzleState.cancelled = false;

            	return;
            }else{
            	DebugLog.trace();
            	isBusy = false; 
           }
		}else{
			
			doneButton.setTextColor(0xff888888);
			doneButton.setClickable(false) ;
			
			
			isBusy = false; 

		}

	    // The crash check runs after the layout work has been started.
	    if(CrashReporter.checkAndClearRestart(this)){
	    	
	    	CrashReporter.getInstance().reportInBackground(this);
	    	
	    }   	
		    	
	}
    
    
    @Override
    protected void onStart() {
    	
		DebugLog.trace();   
		
        super.onStart(); 
    }
    
    /**
     * Only logs after the superclass call; no resources are released here.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	DebugLog.trace();   
    }
    

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
