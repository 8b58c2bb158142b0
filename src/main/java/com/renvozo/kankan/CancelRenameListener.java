/*
 * Negative-button handler of the overwrite prompt during a rename; it performs no action, so the
 * file stays untouched.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class CancelRenameListener
  implements DialogInterface.OnClickListener
{
  final FileRenameListener parent;

  CancelRenameListener(FileRenameListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
