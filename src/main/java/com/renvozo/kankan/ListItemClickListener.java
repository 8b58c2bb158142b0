/*
 * List counterpart of the grid click handler: the tapped position goes straight to
 * activity.openFolder, and the view and row id are ignored.
 */
package com.renvozo.kankan;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener
  implements AdapterView.OnItemClickListener
{
  final GalleryPickerActivity activity;

  ListItemClickListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    activity.openFolder(paramInt);
  }
}
