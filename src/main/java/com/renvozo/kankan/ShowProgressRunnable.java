/*
 * Looks up and shows the loading progress bar only when none is held; later runs do nothing until
 * HideProgressAddItemRunnable clears the field.
 */
package com.renvozo.kankan;

import android.view.View;
import android.widget.ProgressBar;

final class ShowProgressRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;

  ShowProgressRunnable(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (activity.progressBar == null)
    {
      activity.progressBar = ((ProgressBar)activity.findViewById(R.id.loadprogress));
      activity.progressBar.setVisibility(View.VISIBLE);
    }
  }
}
