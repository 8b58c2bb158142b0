/*
 * Removes a picture from the puzzle strip when its delete button is clicked, keeping selectedPics,
 * the grid selection and the count label in step.
 */
package com.renvozo.kankan;

import android.view.View;

import com.renvozo.kankan.pintu.PuzzleState;

import java.io.File;

final class RemoveImageClickListener implements View.OnClickListener {
    final ImageGalleryActivity galleryActivity;

    RemoveImageClickListener(ImageGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    public final void onClick(View view) {
        for (int i = 0; i < this.galleryActivity.galleryLayout.getChildCount(); i++) {
            View childView = this.galleryActivity.galleryLayout.getChildAt(i);
            // Child i of the layout and entry i of selectedPics must be the same picture, since
            // one index serves both.
            if (childView.findViewById(R.id.btn_del) == view) {
                this.galleryActivity.galleryLayout.removeView(childView);
                // Only a picture whose parent directory matches the current folder, ignoring case,
                // is also unselected in the grid; it is read before remove(i) drops it.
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
