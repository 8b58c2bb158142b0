/*
 * Runnable that calls activity.showNoSdCardView when run, the same as RefreshListRunnable.
 */
package com.renvozo.kankan;

final class UpdateListRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;

  UpdateListRunnable(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showNoSdCardView();
  }
}
