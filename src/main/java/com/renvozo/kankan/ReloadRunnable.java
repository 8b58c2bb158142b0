/*
 * Runnable that calls activity.showHintToast when run, for posting to a handler.
 */
package com.renvozo.kankan;

final class ReloadRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;

  ReloadRunnable(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showHintToast();
  }
}
