/*
 * Shows the delete confirmation dialog for the folder at info.position. Confirming hands the same
 * context-menu info to DeleteConfirmListener, which posts the deletion; cancelling does nothing.
 */
package com.renvozo.kankan;

import android.app.AlertDialog;
import android.widget.AdapterView;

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
    new AlertDialog.Builder(activity).setTitle(R.string.warning).setMessage(R.string.suredel).setPositiveButton(R.string.details_ok, new DeleteConfirmListener(this, info)).setNegativeButton(R.string.multiselect_cancel, new CancelDeleteListener(this)).show();
  }
}
