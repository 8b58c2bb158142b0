/*
 * Runs a user search for the typed keyword off the UI thread. It marks the activity as loading and
 * loads the token and user id from AccountPrefs when they are missing. It then passes queryText to
 * searchAtUsers and hands the names to the UI thread through activity.handler. Message 1 asks
 * FriendsHandler to rebuild the list, and message 2 asks for a fresh run when the keyword changed
 * during the search.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

import com.mt.share.weibo.WeiboShare;

import java.util.ArrayList;

final class FriendsFetchRunnable implements Runnable {
    final SinaFriendsActivity activity;

    private FriendsFetchRunnable(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    FriendsFetchRunnable(SinaFriendsActivity activity, byte tag) {
        this(activity);
    }

    @Override
    public final void run() {
        // A run that starts while another is loading returns at once; the running one catches up
        // through its message 2 check.
        if (!activity.loading) {
            try {
                activity.loading = true;
                String log = "atThread=======  atTest = " + activity.currentText + " keyTest = " + activity.queryText;
                DebugLog.trace();
                // currentText records the exact String this run searches for; FriendsHandler
                // compares it with queryText to drop stale results.
                activity.currentText = activity.queryText;
                if (activity.accessToken == null || activity.userId == null) {
                    activity.accessToken = activity.accountHelper.getToken(WeiboShare.prefName);
                    activity.userId = activity.accountHelper.getUserId(WeiboShare.prefName);
                }
                activity.shareAccount = WeiboShare.getInstance(activity.getApplicationContext());
                ArrayList<String> friendList = activity.shareAccount.searchAtUsers(activity.accessToken, activity.queryText);
                final String[] names = friendList.toArray(new String[friendList.size()]);
                // friendNames is assigned by a runnable posted to the same handler before message
                // 1 is sent, so the queue order sets it before message 1 is handled.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.friendNames = names;
                    }
                });
                String numText = "friends.length-->" + names.length;
                DebugLog.trace();
                log = "atThread  atTest = " + activity.currentText + " keyTest = " + activity.queryText;
                DebugLog.trace();
                activity.searchCount++;
                log = "atThread Runnable counts" + activity.searchCount;
                DebugLog.trace();
                Message m = new Message();
                m.what = 1;
                activity.handler.sendMessage(m);
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                // loading is cleared in finally, before the keyword check, so the run started by
                // message 2 is not turned away, even after a failed search.
                activity.loading = false;
                // the keyword changed while searching, so search again
                if (activity.currentText != activity.queryText) {
                    Message m = new Message();
                    m.what = 2;
                    activity.handler.sendMessage(m);
                }
            }
        }
    }
}
