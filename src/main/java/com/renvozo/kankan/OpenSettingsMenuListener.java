/*
 * Opens GallerySettingsActivity through an explicit intent when its menu entry is chosen,
 * returning true so the click counts as handled.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.MenuItem;

final class OpenSettingsMenuListener implements MenuItem.OnMenuItemClickListener {
    final ViewImageActivity activity;
	
	OpenSettingsMenuListener(ViewImageActivity activity) {
        this.activity = activity;
    }
	
	public final boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent();
        intent.setClass(activity, GallerySettingsActivity.class);
        activity.startActivity(intent);
        return true;
    }
}
