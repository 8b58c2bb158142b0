/*
 * Opens the folder at the tapped grid position by passing the adapter position to
 * activity.openFolder; the view and row id are not used.
 */
package com.renvozo.kankan;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener
  implements AdapterView.OnItemClickListener
{
  final GalleryPickerActivity activity;

  GridItemClickListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    activity.openFolder(paramInt);
  }
}
