/*
 * Menu item handler that starts HideActivity with an explicit intent and returns true so the click
 * counts as handled.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.MenuItem;

final class HideMenuListener
  implements MenuItem.OnMenuItemClickListener
{
  final GalleryPickerActivity activity;

  HideMenuListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(activity, HideActivity.class);
    activity.startActivity(localIntent);
    return true;
  }
}
