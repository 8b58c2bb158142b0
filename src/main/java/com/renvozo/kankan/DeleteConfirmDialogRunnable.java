package com.renvozo.kankan;

import android.app.AlertDialog;
import android.widget.AdapterView;

/**
 * Shows the delete confirmation for the folder at info.position.
 */
final class DeleteConfirmDialogRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final AdapterView.AdapterContextMenuInfo info;

  DeleteConfirmDialogRunnable(GalleryPickerActivity activity, AdapterView.AdapterContextMenuInfo info)
  {
    this.activity = activity;
    this.info = info;
  }

  @Override
  public final void run()
  {
    // Title, message and button texts come from resource ids.
    new AlertDialog.Builder(activity).setTitle(2131230849).setMessage(2131230850).setPositiveButton(2131230824, new DeleteConfirmListener(this, info)).setNegativeButton(2131230847, new CancelDeleteListener(this)).show();
  }
}
