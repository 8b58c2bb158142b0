/*
 * Background thread that sleeps 200 ms and then runs the activity's scan; an interrupted sleep is
 * printed and the scan still runs.
 */
package com.renvozo.kankan;

final class DelayedInitThread extends Thread
{
  final GalleryPickerActivity activity;

  DelayedInitThread(GalleryPickerActivity activity, String name)
  {
    super(name);
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try
    {
      sleep(200L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    activity.runScan();
  }
}
