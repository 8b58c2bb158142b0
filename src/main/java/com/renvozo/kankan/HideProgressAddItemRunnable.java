/*
 * Hides and forgets the loading progress bar, then appends one item to the folder adapter and
 * refreshes. Nulling progressBar lets ShowProgressRunnable look it up and show it again.
 */
package com.renvozo.kankan;

import android.view.View;

final class HideProgressAddItemRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final ImageItem item;

  HideProgressAddItemRunnable(GalleryPickerActivity activity, ImageItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    if (activity.progressBar != null)
    {
      activity.progressBar.setVisibility(View.GONE);
      activity.progressBar = null;
    }
    activity.folderAdapter.addItem(item);
    activity.folderAdapter.refresh();
  }
}
