package com.renvozo.kankan;

import android.view.View;

/**
 * The back button of WebViewActivity: closes the page.
 */
final class ButtonClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ButtonClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Ends WebViewActivity; the activity underneath comes back.
        activity.finish();
    }
}
