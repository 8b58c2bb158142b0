/*
 * Drops a picture from the puzzle strip on its delete button, updating selectedPics, the grid
 * selection and the count label together.
 */
package com.renvozo.kankan;

import android.view.View;

import com.renvozo.kankan.pintu.PuzzleState;

import java.io.File;

final class RemoveImageClickListenerCopy implements View.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    RemoveImageClickListenerCopy(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(View view) {
        for (int i = 0; i < this.galleryActivity.galleryLayout.getChildCount(); i++) {
            View childView = this.galleryActivity.galleryLayout.getChildAt(i);
            // The layout child and the selectedPics entry share index i, so both lists must hold
            // the pictures in the same order.
            if (childView.findViewById(R.id.btn_del) == view) {
                this.galleryActivity.galleryLayout.removeView(childView);
                // The entry is looked up before remove(i) below; only pictures from the current
                // folder, compared case-insensitively, are removed from the grid selection.
                if (new File((String) PuzzleState.selectedPics.get(i)).getAbsoluteFile().getParent().equalsIgnoreCase(new File(this.galleryActivity.currentFolder.path).getAbsolutePath())) {
                    this.galleryActivity.selectedItems.remove(this.galleryActivity.currentFolder.getItem(this.galleryActivity.currentFolder.indexOfPath((String) PuzzleState.selectedPics.get(i))));
                    this.galleryActivity.gridView.invalidate();
                }
                PuzzleState.selectedPics.remove(i);
                this.galleryActivity.galleryCountText.setText(new StringBuilder(String.valueOf(PuzzleState.selectedPics.size())).toString());
            }
        }
    }
}
