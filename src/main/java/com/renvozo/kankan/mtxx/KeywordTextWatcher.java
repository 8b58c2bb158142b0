/*
 * Reacts to every edit of searchEdit by storing the text as queryText. Blank text brings back the
 * recent atNames list. Other text shows a single '@keyword' row from displayNames and starts a
 * FriendsFetchRunnable.
 */
package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.renvozo.kankan.R;

public final class KeywordTextWatcher implements TextWatcher {
    final SinaFriendsActivity activity;

    public KeywordTextWatcher(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher
     * #afterTextChanged(android.text.Editable)
     */
    @Override
    public final void afterTextChanged(Editable s) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher
     * #beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher
     * #onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit stores a new String, which FriendsHandler and FriendsFetchRunnable compare by
        // reference to detect that the keyword changed.
        activity.queryText = activity.searchEdit.getText().toString();
        String log = "keyTest=" + activity.queryText + (activity.queryText == " ") + (activity.queryText.equals(" "));
        DebugLog.trace();
        // trim() makes input that is only spaces count as empty, so no search starts for it.
        if (activity.queryText.trim().length() <= 0) {
            activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.atNames);
            activity.friendsList.setAdapter(activity.listAdapter);
        } else {
            // Slot 0 is overwritten in place, so displayNames must already hold at least one
            // element; LoadFriendsCacheRunnable creates a one-slot array when no queue is stored.
            activity.displayNames[0] = "@" + activity.queryText;
            activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.displayNames);
            activity.friendsList.setAdapter(activity.listAdapter);
            // A thread starts on every edit; one that finds loading set returns at once.
            new Thread(new FriendsFetchRunnable(activity, (byte) 0)).start();
        }
    }
}
