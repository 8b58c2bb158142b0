/*
 * Click handler that empties the search box and puts the recent-name list from atNames back on the
 * friends list.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;
import android.widget.ArrayAdapter;

import com.renvozo.kankan.R;

final class ClearKeywordListener implements View.OnClickListener {
    final SinaFriendsActivity activity;

    private ClearKeywordListener(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    ClearKeywordListener(SinaFriendsActivity activity, byte tag) {
        this(activity);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener
     * #onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        activity.searchEdit.setText("");
        // Blanking slot 0 clears the '@keyword' row that KeywordTextWatcher writes into
        // displayNames.
        activity.displayNames[0] = "";
        // A new adapter is built on each click, so the list wraps whatever array atNames holds at
        // this moment.
        activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.atNames);
        activity.friendsList.setAdapter(activity.listAdapter);
    }
}
