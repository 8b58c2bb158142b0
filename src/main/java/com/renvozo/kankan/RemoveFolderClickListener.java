/*
 * Click handler for the delete buttons in the selected-pictures strip: finds the child row holding
 * the clicked button, removes it and the matching entry of PuzzleState.selectedPics, and updates
 * the count label.
 */
package com.renvozo.kankan;

import android.view.View;

import com.renvozo.kankan.pintu.PuzzleState;

final class RemoveFolderClickListener
  implements View.OnClickListener
{
  final GalleryPickerActivity activity;

  RemoveFolderClickListener(GalleryPickerActivity paramGalleryPickerActivity)
  {
    this.activity = paramGalleryPickerActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    for (int i = 0; i < activity.selectedThumbsLayout.getChildCount(); i++)
    {
      View localView = activity.selectedThumbsLayout.getChildAt(i);
      // Child index i doubles as the list index, so the strip and selectedPics must stay in the
      // same order.
      if (localView.findViewById(R.id.btn_del) == paramView)
      {
        activity.selectedThumbsLayout.removeView(localView);
        PuzzleState.selectedPics.remove(i);
        activity.selectedCountText.setText(String.valueOf(PuzzleState.selectedPics.size()));
      }
    }
  }
}
