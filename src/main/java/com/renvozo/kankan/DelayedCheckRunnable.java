package com.renvozo.kankan;

/**
 * Waits out the rest of a two-second window from startTime, then updates views on the handler.
 */
final class DelayedCheckRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;

  DelayedCheckRunnable(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Busy-waits until more than two seconds have passed since startTime
    do
    {
      // lastLoadTime is overwritten on every pass; it ends just past startTime plus 2000 ms.
      activity.lastLoadTime = System.currentTimeMillis();
    }
    while (activity.lastLoadTime - activity.startTime <= 2000L);
    activity.handler.post(new ViewVisibilityRunnable(this));
  }
}
