package com.renvozo.kankan;

/**
 * Runs on the handler after the delay: shows progress and hides the loading view.
 */
final class ViewVisibilityRunnable
  implements Runnable
{
  final DelayedCheckRunnable parent;

  ViewVisibilityRunnable(DelayedCheckRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    // Only a progress bar hidden with INVISIBLE (4) is shown again; GONE stays gone.
    if ((parent.activity.progressBar != null) && (parent.activity.progressBar.getVisibility() == 4))
      parent.activity.progressBar.setVisibility(0);
    if (parent.activity.loadingView.getVisibility() == 0)
    {
      parent.activity.loadingView.setVisibility(8);
      // Both views get focus back once the loading view is gone.
      parent.activity.gridView.setFocusable(true);
      parent.activity.listView.setFocusable(true);
    }
  }
}
