/*
 * Click listener whose onClick does nothing; ShareIntents hands out one shared instance of it.
 */
package com.renvozo.kankan;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
