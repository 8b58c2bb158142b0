/*
 * Positive button of the delete confirmation: rather than deleting inline, it posts a
 * DeleteFolderRunnable to the activity's handler, so the list and database change on a later
 * handler pass.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;
import android.widget.AdapterView;

final class DeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final DeleteConfirmDialogRunnable parent;
  private final AdapterView.AdapterContextMenuInfo info;

  DeleteConfirmListener(DeleteConfirmDialogRunnable parent, AdapterView.AdapterContextMenuInfo info)
  {
    this.parent = parent;
    this.info = info;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    parent.activity.handler.post(new DeleteFolderRunnable(this, info));
  }
}
