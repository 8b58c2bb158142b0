/*
 * Thread with its own Looper that frees the shared preview bitmap, then checks the isErrorRestart
 * flag; if it is set, the flag is cleared and CrashReporter restores into the activity.
 * Looper.loop() then keeps the thread processing messages.
 */
package com.renvozo.kankan;

import android.os.Looper;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.operate.CrashReporter;
import com.renvozo.kankan.operate.ExceptionPrefs;

final class ErrorRestartThread extends Thread
{
  final GalleryPickerActivity activity;

  ErrorRestartThread(GalleryPickerActivity activity, String name)
  {
    super(name);
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // prepare() must precede loop() and lets handlers be created on this thread.
    Looper.prepare();
    if ((ShareState.previewBitmap != null) && (!ShareState.previewBitmap.isRecycled()))
    {
      ShareState.previewBitmap.recycle();
      ShareState.previewBitmap = null;
      System.gc();
    }
    boolean bool = ExceptionPrefs.getBoolean("isErrorRestart");
    if (bool)
    {
      ExceptionPrefs.clearFlag("isErrorRestart");
      String str = "GalleryPickerActivity->onResume->data from spre:canReduction=" + ExceptionPrefs.getBoolean("canReduction") + " isErrorRestart=" + bool;
      DebugLog.trace();
      CrashReporter.getInstance().restore(activity);
    }
    DebugLog.checkStartTime();
    Looper.loop();
  }
}
