/*
 * Menu item handler that opens the new-folder dialog rooted at the external storage directory's
 * absolute path and returns whatever showNewFolderDialog reports.
 */
package com.renvozo.kankan;

import android.os.Environment;
import android.view.MenuItem;

final class StoragePickMenuListener
  implements MenuItem.OnMenuItemClickListener
{
  final GalleryPickerActivity activity;

  StoragePickMenuListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    return activity.showNewFolderDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath());
  }
}
