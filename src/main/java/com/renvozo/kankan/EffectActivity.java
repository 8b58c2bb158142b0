/*
 * Shows one image from a folder album above an effect grid, with buttons to save-and-share or
 * close. onCreate takes the image URI from saved state or the launching intent, wires both buttons
 * and builds the download dialog. onStart scans the folder of the "filepath" extra, finds the
 * matching MediaFile, then decodes, scales and shows it and attaches the grid. Saving runs on its
 * own thread guarded by saveInProgress, and network checks report to the handler. A downloaded apk
 * in saveDir is offered for install through a notification, and onStop keeps the current item's
 * URI and drops the album.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renvozo.kankan.tools.NetworkUtils;
import com.renvozo.kankan.tools.ToastView;

import java.io.File;
import java.util.ArrayList;

public class EffectActivity extends MTBaseActivity
    implements View.OnClickListener
{

  /**
   * Folder MTKK under the external storage root, set in the static initializer; the install
   * notification looks for the apk file here.
   */
  static final String saveDir;
  /**
   * Mutable ARGB_8888 copy of sourceBitmap that is handed to effectView; it is recycled before
   * each reload.
   */
  Bitmap workBitmap;
  EffectView effectView;
  EffectGridAdapter adapter;
  EffectGridView gridView;
  /**
   * Position of currentItem in album; onStart clamps it to the last index and onStop uses it to
   * pick the URI to keep.
   */
  int currentIndex;
  Button saveButton;
  Button closeButton;
  AlertDialog downloadDialog;
  Context baseContext;
  PopupWindow popupWindow;
  MediaBucket album;
  /**
   * Decoded image already scaled to the display; workBitmap is copied from it.
   */
  Bitmap sourceBitmap;
  ToastView helper;
  Uri imageUri;
  MediaFile currentItem;
@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only request code 121 is handled: a RESULT_OK reply whose extras set backAlbums is passed on
    // unchanged to this activity's caller, and the activity closes.
    switch(requestCode)
    {
    case 121:
      if(resultCode == RESULT_OK)
      {
        Bundle extras1 = data.getExtras();
        if(extras1.getBoolean("backAlbums", false))
        {
          setResult(RESULT_OK, data);
          finish();
        }
      }
    }
  }
  public void onClick(View v)
  {
	  switch(v.getId())
	    {
	    case R.id.saveandshare:
	    	// The flag is set before the thread starts, so a second tap during a save does not
	    	// start another thread.
	    	if(!saveInProgress){
	    	saveInProgress = true;
	       Thread thread = new Thread(new SaveAndShareRunnable(this));
	       thread.start();
	    	}
	      break;
	    case R.id.close_button: {
	    	finish();
	    	break;
	    }
	    }
  };
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.picture_effect_activity);
    // After recreation the URI comes from the "uri" key of the saved bundle; otherwise it comes
    // from the launching intent's data.
    if(savedInstanceState != null)
      imageUri = (Uri)savedInstanceState.getParcelable("uri");
    else
      imageUri = getIntent().getData();
    effectView = (EffectView)findViewById(R.id.img_cs);
    baseContext = getBaseContext();
    closeButton = (Button)findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);
    saveButton = (Button)findViewById(R.id.saveandshare);
    saveButton.setOnClickListener(this);
    // showInstallNotification reuses this manager and notification, so it relies on onCreate
    // having run first.
    notificationManager = (NotificationManager)getSystemService("notification");
    notification = new Notification();
    helper = new ToastView(this);
    downloadDialog = (new android.app.AlertDialog.Builder(this))
    		.setTitle("立刻下载美图秀秀")
    		.setMessage("最好用的美容神器\n一秒钟让照片告别平庸")
    		.setPositiveButton("确定",positiveListener)
    		.setNegativeButton("取消", new DismissClickListener(this)).create();
  }
  /**
   * Field initializers run before onCreate, so this listener already exists when the dialog
   * builder receives it.
   */
  private final android.content.DialogInterface.OnClickListener positiveListener = 
		  new DownloadClickListener(this);
  /**
   * Starts an ApkDownloadThread for the given URL and returns at once without waiting for it.
   */
  public final void downloadFile(String url)
  {
	 ApkDownloadThread fileThread = new ApkDownloadThread(this, url);
	 fileThread.start();
  }
  public NotificationManager notificationManager = null;

  static Message message;
  boolean saveInProgress = false;

  // Returns true when the state is 1; otherwise reports the state to the handler.
  static boolean checkEnvironment(EffectActivity activity)
  {
    boolean isReady = true;
    int state = NetworkUtils.getNetworkType(activity);
    if(state != 1)
    {
      // Each call builds a new Message and keeps it in the static field; arg1 carries the network
      // state that was not 1.
      message = new Message();
      message.what = 262;
      message.arg1 = state;
      activity.handler.sendMessage(message);
      isReady = false;
    }
    return isReady;
  }
  final void showInstallNotification()
  {
    Intent localIntent = new Intent("android.intent.action.VIEW");
    // The intent opens the apk file in saveDir with the package-archive MIME type;
    // FLAG_AUTO_CANCEL removes the notification when it is tapped, and id 0 makes a later call
    // replace it.
    Uri localUri = Uri.fromFile(new File(saveDir, "xiuxiu.apk"));
    localIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
    this.pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, localIntent, 0);
    this.notification.defaults = Notification.DEFAULT_SOUND;
    this.notification.flags = Notification.FLAG_AUTO_CANCEL;
    this.notification.tickerText = "下载完成";
    this.notification.icon = R.drawable.sf_more;
    this.notification.setLatestEventInfo(this, "下载进度100%", "点击安装", this.pendingIntent);
    this.notificationManager.notify(0, this.notification);
  }

  public boolean sharePopupShown = false;
  final Handler handler = new EffectMessageHandler(this);
  private boolean loadImage(String fileName)
  {
    boolean hasImage = true;
    // Returns false only when this check fails; any exception while decoding is printed and true
    // is still returned.
    if(fileName != null && fileName != "")
    {
      try
      {
        // The result is not used; the original path is decoded below.
        fileName.substring(fileName.lastIndexOf("/")).replace(".", "T.");
        // The old bitmap is recycled before the next decode so its pixel memory is released.
        if(sourceBitmap != null&&!sourceBitmap.isRecycled())
          sourceBitmap.recycle();
        sourceBitmap = ImageStyleProcessor.decodeFileSampled(fileName, Bitmap.Config.ARGB_8888);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The decoded image is scaled against the default display's width and height in pixels.
        sourceBitmap = ImageStyleProcessor.scaleBitmap(sourceBitmap, metrics.widthPixels, metrics.heightPixels);
        if(workBitmap!=null&&!workBitmap.isRecycled())
          workBitmap.recycle();
        // copy with mutable set to true gives effectView its own bitmap, separate from
        // sourceBitmap.
        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Rotation comes from currentItem and is applied by the view, not written into the bitmap.
        effectView.setRotatedBitmap(new RotatedBitmap(workBitmap, currentItem.getRotation()), true);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    else
      hasImage = false;
    return hasImage;
  }
  @Override
  protected void onStart()
  {
    super.onStart();
    boolean shouldClosePage = false;
    // A missing URI closes the page; otherwise the item is located by the "filepath" extra, not by
    // the URI.
    if(imageUri == null)
    {
      shouldClosePage = true;
    }
    else{
      ImageScanner imageScanner;
      imageScanner = new ImageScanner();
      Bundle extras = getIntent().getExtras();
      filePath = extras.getString("filepath");
      
      if(filePath!=null){
      File file = new File(filePath);
      String dir = file.getParent();
      // The parent folder is scanned natively and only the first parsed bucket becomes album.
      String paths = jniScan.ScanFolders(dir, 1, imageScanner.scanPaths);
      ArrayList albums = imageScanner.parseFolders(paths, getContentResolver());
      if(albums!=null && !albums.isEmpty())
        album = (MediaBucket)albums.get(0);
      if(album == null){
        currentItem = null;
      }else{
      int index = album.indexOfPath(filePath);
      currentItem = album.getItem(index);
      }
      }
      if(currentItem != null){
        currentIndex = album.indexOfPath(filePath);
      }
      else
        shouldClosePage = true;
    }
    if(shouldClosePage)
    {
      finish();
    }
    else{
      // An empty album finishes the activity; an index past the end is clamped, so count 5 with
      // index 7 gives 4.
      int numberOfImages = album.getCount();
      if(numberOfImages == 0){
        finish();
        return;
      }
      if(numberOfImages <= currentIndex){
        currentIndex = numberOfImages - 1;
      }
      loadImage(currentItem.getPath());
      adapter = new EffectGridAdapter(getLayoutInflater());
      gridView = (EffectGridView)findViewById(R.id.effectgallery);
      gridView.setAdapter(adapter);
      gridView.setOnItemClickListener(itemClickListener);
      // The grid gets a fresh adapter and the shared item listener on every start, then selects
      // position 3.
      gridView.setSelection(3);
    }
  }
  @Override
  protected void onStop()
  {
    super.onStop();
    if(album != null)
    {
      MediaFile media = null;
      // For an empty album no item is looked up, and imageUri ends up null.
      if(album.getCount() != 0)
        media = album.getItem(currentIndex);
      
      if(media == null)
        imageUri = null;
      else
        imageUri = media.getUri();
      album = null;
    }
  }
  public Notification notification = null;
  public PendingIntent pendingIntent = null;
  AdapterView.OnItemClickListener itemClickListener = new EffectItemClickListener(this);
  View.OnClickListener clickListener = new ShareOptionClickListener(this);
  
  String filePath = null;
  
  /**
   * Runs once when the class is first initialized: it loads both native libraries and fixes
   * saveDir.
   */
  static
  {
    System.loadLibrary("cimage-jni");
    System.loadLibrary("android-opencv");
    saveDir = Environment.getExternalStorageDirectory() + "/MTKK/";
  }
  
}
