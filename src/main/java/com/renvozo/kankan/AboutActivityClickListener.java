/*
 * Switches the activity from its main view to its feedback form on a click. It prepares the form,
 * makes the feedback view visible, hides the main view and closes the soft keyboard.
 */
package com.renvozo.kankan;

import android.view.View;

/**
 * A click listener which shows the "About" view when it is activated.
 */
final class AboutActivityClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutActivityClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.prepareFeedbackForm();
        this.activity.feedbackView.setVisibility(View.VISIBLE);
        this.activity.mainView.setVisibility(View.INVISIBLE);
        // The keyboard is closed through the content input's window token, so it does not stay up
        // over the feedback form.
        this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.contentInput.getWindowToken(), 0);
    }
}
