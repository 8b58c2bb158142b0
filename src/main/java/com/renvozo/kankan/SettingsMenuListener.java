/*
 * Menu item handler that opens GallerySettingsActivity through an explicit intent from whichever
 * Activity is passed in, and returns true to mark the click handled.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

final class SettingsMenuListener
  implements MenuItem.OnMenuItemClickListener
{
  final Activity activity;

  SettingsMenuListener(Activity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(activity, GallerySettingsActivity.class);
    activity.startActivity(localIntent);
    return true;
  }
}
