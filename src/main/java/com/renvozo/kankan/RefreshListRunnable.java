/*
 * Runnable that calls activity.showNoSdCardView when run, for posting to a handler.
 */
package com.renvozo.kankan;

final class RefreshListRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;

  RefreshListRunnable(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showNoSdCardView();
  }
}
