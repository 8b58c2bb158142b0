/*
 * Negative-button handler of the delete confirmation dialog; its click performs no action beyond
 * the dialog closing.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class CancelDeleteListener
  implements DialogInterface.OnClickListener
{
  final DeleteConfirmDialogRunnable parent;

  CancelDeleteListener(DeleteConfirmDialogRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
