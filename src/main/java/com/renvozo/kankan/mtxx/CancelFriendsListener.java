/*
 * Click handler that closes SinaFriendsActivity with RESULT_CANCELED and an empty Intent, so the
 * caller gets a result without a "name" extra.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class CancelFriendsListener implements View.OnClickListener {
    final SinaFriendsActivity activity;

    private CancelFriendsListener(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is unused; this constructor only delegates to the private one.
     */
    CancelFriendsListener(SinaFriendsActivity activity, byte tag) {
        this(activity);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener
     * #onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
