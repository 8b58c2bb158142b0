/*
 * Prepares the picker's first list from the stored queue of recent names. With no stored queue, it
 * shows a single blank row and starts a search. A stored queue that loads as null is cleared and
 * deleted. When the loaded queue gives no array, it is cleared, deleted and a search starts.
 * Adapters are built here and attached by FriendsHandler on message 3.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;
import android.widget.ArrayAdapter;

import com.renvozo.kankan.R;
import com.renvozo.kankan.tools.AtQueue;
import com.renvozo.kankan.tools.AtQueueStore;

final class LoadFriendsCacheRunnable implements Runnable {
    final SinaFriendsActivity activity;

    private LoadFriendsCacheRunnable(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    LoadFriendsCacheRunnable(SinaFriendsActivity activity, byte tag) {
        this(activity);
    }

    @Override
    public final void run() {
        if (!AtQueueStore.exists2()) {
            DebugLog.trace();
            // One blank slot that KeywordTextWatcher later fills with the '@keyword' row; tapping
            // it does nothing.
            activity.displayNames = new String[1];
            activity.displayNames[0] = "";
            activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.displayNames);
            Message m = new Message();
            m.what = 3;
            activity.handler.sendMessage(m);
            new Thread(new FriendsFetchRunnable(activity, (byte) 0)).start();
        } else {
            AtQueue atQ = AtQueueStore.load();
            if (atQ == null) {
                DebugLog.trace();
                // A stored queue that fails to load is dropped both in memory and on storage; no
                // adapter or search is started on this path.
                activity.atQueue.clear();
                AtQueueStore.delete();
            } else {
                DebugLog.trace();
                // The loaded queue replaces atQueue, so names added later by
                // FriendItemClickListener go into it.
                activity.atQueue = atQ;
                String queueText = "after readQueue:mSize=" + activity.atQueue.size + " mFront=" + activity.atQueue.front + " mRear=" + activity.atQueue.rear + " mArrayData" + activity.atQueue.data;
                DebugLog.trace();
                String[] atArr = activity.atQueue.toArray();
                String arrText = "getStrArray=" + atArr;
                DebugLog.trace();
                if (atArr != null) {
                    activity.atNames = atArr;
                    activity.listAdapter = new ArrayAdapter<String>(activity, R.layout.friend_line_layout, activity.atNames);
                    Message m = new Message();
                    m.what = 3;
                    activity.handler.sendMessage(m);
                } else {
                    // When toArray gives null, the queue is discarded in the same way and a search
                    // fills the list instead.
                    activity.atQueue.clear();
                    AtQueueStore.delete();
                    new Thread(new FriendsFetchRunnable(activity, (byte) 0)).start();
                }
            }
        }
    }
}
