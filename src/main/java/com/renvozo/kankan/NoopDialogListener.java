/*
 * Dialog button listener whose click performs no action, so the button only closes the dialog.
 */
package com.renvozo.kankan;

import android.content.DialogInterface;

final class NoopDialogListener
  implements DialogInterface.OnClickListener
{
  final GalleryPickerActivity activity;

  NoopDialogListener(GalleryPickerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
