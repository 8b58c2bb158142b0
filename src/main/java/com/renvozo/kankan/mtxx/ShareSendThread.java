/*
 * Background thread that sends TencentWeiboApi.addFriend with the shared static client and a fixed
 * account name.
 */
package com.renvozo.kankan.mtxx;

import com.mt.share.net2.TencentWeiboApi;

import java.io.IOException;

final class ShareSendThread extends Thread {
    final ShareConfirmListener listener;

    ShareSendThread(ShareConfirmListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread
     * #run()
     */
    @Override
    public final void run() {
        try {
            // The network call runs off the UI thread; an IOException is only printed, and no
            // message reports it.
            TencentWeiboApi.addFriend(SharePicToTencentActivity.shareClient, "demo_official");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
