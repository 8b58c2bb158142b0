/*
 * Startup step run on the activity: loads version info and, on first launch, creates a shortcut,
 * shows a slow-first-load toast and stores the install time. It then marks loading as finished.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.widget.Toast;

final class InstallTimeRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final String manufacturer;

  InstallTimeRunnable(GalleryPickerActivity activity, String manufacturer)
  {
    this.activity = activity;
    this.manufacturer = manufacturer;
  }

  @Override
  public final void run()
  {
    activity.initVersionInfo();
    GalleryPickerActivity.installTime = System.currentTimeMillis();
    GalleryPickerActivity.visibilityPrefs = activity.getSharedPreferences("installTime", Context.MODE_PRIVATE);
    // -1 is the default for a missing key, so only a run with no stored installTime takes the
    // first-launch branch.
    if (GalleryPickerActivity.visibilityPrefs.getLong("installTime", -1L) == -1L)
    {
      activity.createShortcut();
      Toast.makeText(activity, "首次加载图片较慢 \n之后再浏览会很快哦 ∧_∧", Toast.LENGTH_LONG).show();
      GalleryPickerActivity.visibilityPrefs.edit().putLong("installTime", GalleryPickerActivity.installTime).commit();
    }
    GalleryPickerActivity.isLoaded = true;
    GalleryPickerActivity.isLoading = false;
    // Skipped for pick actions and when the manufacturer equals the string here, ignoring case.
    if ((!activity.isPickAction()) && (!manufacturer.equalsIgnoreCase("samsung")))
    {
      com.umeng.a.b.a((com.umeng.a.a)null);
      com.umeng.a.b.b(activity);
    }
  }
}
