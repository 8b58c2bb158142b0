/*
 * Scroll callback for GalleryPickerActivity: when the reported state is 0 and the bottom container
 * is visible, it sets the container to GONE and starts the activity's menu animation, stretched to
 * 500 ms.
 */
package com.renvozo.kankan;

import android.view.View;
import android.view.animation.Animation;

final class ToolbarVisibilityListener implements ScrollListener {
    final GalleryPickerActivity activity;

    ToolbarVisibilityListener(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int scrollState) {
        if (scrollState == 0 && activity.bottomContainer.getVisibility() == View.VISIBLE) {
            Animation animation = activity.loadMenuAnimation();
            animation.setDuration(500L);
            activity.bottomContainer.setVisibility(View.GONE);
            activity.bottomContainer.startAnimation(animation);
        }
    }
}
