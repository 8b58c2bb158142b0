/*
 * Writes resolved location text into a details view held weakly. Non-empty text fills the location
 * value, empty text hides the location row, and a view that has been collected is skipped.
 */
package com.renvozo.kankan;

import android.view.View;

import java.lang.ref.WeakReference;

final class ViewTextUpdater implements TextCallback {
    WeakReference viewRef;

    public ViewTextUpdater(WeakReference weakReference) {
        this.viewRef = weakReference;
    }

    @Override
    public final void onAddressResolved(String newText) {
        // Once the view has been garbage-collected, get returns null and the update is dropped.
        View view = (View) this.viewRef.get();
        if (view != null) {
            if (!newText.equals("")) {
                MenuActions.setDetailText(view, newText, R.id.details_location_value);
            } else {
                MenuActions.hideDetailRow(view, R.id.details_location_row);
            }
        }
    }
}
