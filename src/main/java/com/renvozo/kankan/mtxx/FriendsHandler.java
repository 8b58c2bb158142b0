/*
 * Handles UI-thread messages for the friend picker. Message 1 shows search results only while
 * currentText is still queryText. A non-empty friendNames gets a FriendsListAdapter, and a null or
 * empty one falls back to an ArrayAdapter over displayNames. Message 2 starts another
 * FriendsFetchRunnable, and message 3 attaches the listAdapter that LoadFriendsCacheRunnable built
 * off the UI thread.
 */
package com.renvozo.kankan.mtxx;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.renvozo.kankan.R;

final class FriendsHandler extends Handler {
    final SinaFriendsActivity activity;

    FriendsHandler(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.os.Handler
     * #handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                String log = "handle atTest = " + activity.currentText + " keyTest = " + activity.queryText;
                DebugLog.trace();
                // The references are compared, not the contents, so results are shown only if no
                // text change has stored a new String since the fetch copied it.
                if (activity.currentText == activity.queryText) {
                    boolean updateNameAdapter = activity.friendNames == null;
                    if (updateNameAdapter) {
                        DebugLog.trace();
                        activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.displayNames);
                        activity.friendsList.setAdapter(activity.listAdapter);
                    } else {
                        boolean updateAtAdapter = activity.friendNames.length > 0;
                        if (updateAtAdapter) {
                            DebugLog.trace();
                            // This adapter reads friendNames and queryText from the activity each
                            // time a row is drawn.
                            FriendsListAdapter atListAdapter = new FriendsListAdapter(activity, activity, (byte) 0);
                            activity.friendsList.setAdapter(atListAdapter);
                        } else {
                            DebugLog.trace();
                            activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.displayNames);
                            activity.friendsList.setAdapter(activity.listAdapter);
                        }
                    }
                } else {
                    // Stale results are dropped; the fetch thread's message 2 starts a search for
                    // the newer text.
                    DebugLog.trace();
                }
                break;
            }
            case 2:
                new Thread(new FriendsFetchRunnable(activity, (byte) 0)).start();
                break;
            case 3:
                // Adapters prepared on a background thread are attached here because list views
                // must be changed on the UI thread.
                activity.friendsList.setAdapter(activity.listAdapter);
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
}
