package com.renvozo.kankan;

import android.view.View;

final class UnhideClickListener implements View.OnClickListener {

    final HiddenAdapter adapter;
    private final int position;

    UnhideClickListener(HiddenAdapter adapter, int position) {
        this.adapter = adapter;

        this.position = position;
    }

    public final void onClick(View v) {
        // hideFlag blocks a second unhide until the refresh has run. The check keeps position
        // below size, so get stays in range.
        if (!HideActivity.hideFlag && position >= 0 && position < adapter.activity.adapter.items.size() &&
                adapter.activity.adapter.items.size() > 0) {
            HideActivity.hideFlag = true;

            adapter.activity.thumbnailDb.setFolderHidden(((HiddenItem)
                    adapter.activity.adapter.items.get(position)).path, 0);

            // The item is removed before the refresh is posted, so the list shrinks on the next
            // draw.
            adapter.activity.adapter.items.remove(position);
            adapter.activity.handler.post(new UnhideRefreshRunnable(this));
        }
    }
}
