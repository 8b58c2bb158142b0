/*
 * Forwards context-menu creation for the folder views to
 * GalleryPickerActivity.createFolderContextMenu, passing the menu and its info but not the clicked
 * view.
 */
package com.renvozo.kankan;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuCreateListener
  implements View.OnCreateContextMenuListener
{
  final GalleryPickerActivity activity;

  ContextMenuCreateListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    activity.createFolderContextMenu(paramContextMenu, paramContextMenuInfo);
  }
}
