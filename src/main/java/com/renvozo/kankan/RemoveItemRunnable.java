/*
 * Removes the adapter item at the context-menu position and refreshes; unlike
 * DeleteFolderRunnable, it leaves the thumbnail database and files untouched.
 */
package com.renvozo.kankan;

import android.widget.AdapterView;

final class RemoveItemRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final AdapterView.AdapterContextMenuInfo info;

  RemoveItemRunnable(GalleryPickerActivity activity, AdapterView.AdapterContextMenuInfo info)
  {
    this.activity = activity;
    this.info = info;
  }

  @Override
  public final void run()
  {
    activity.folderAdapter.items.remove(info.position);
    activity.folderAdapter.refresh();
  }
}
