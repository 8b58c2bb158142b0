/*
 * Posted by DelayedCheckRunnable once its two-second wait ends: it redisplays an invisible
 * progress bar and, if the loading view is still visible, hides it and makes the grid and list
 * focusable.
 */
package com.renvozo.kankan;

import android.view.View;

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
    // Only a progress bar hidden with INVISIBLE is shown again; GONE stays gone.
    if ((parent.activity.progressBar != null) && (parent.activity.progressBar.getVisibility() == View.INVISIBLE))
      parent.activity.progressBar.setVisibility(View.VISIBLE);
    // Focus is restored only when the loading view was still visible at this point.
    if (parent.activity.loadingView.getVisibility() == View.VISIBLE)
    {
      parent.activity.loadingView.setVisibility(View.GONE);
      parent.activity.gridView.setFocusable(true);
      parent.activity.listView.setFocusable(true);
    }
  }
}
