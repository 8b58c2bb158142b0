package com.renvozo.kankan.mtxx;

import com.mt.share.net2.TencentWeiboApi;

import java.io.IOException;

/**
 * Background request that follows a fixed account using the shared client.
 */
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
        // Calling Thread.run here does nothing because no Runnable was passed in.
        super.run();
        try {
            // The instance is discarded; only the static addFriend call is used.
            new TencentWeiboApi();
            TencentWeiboApi.addFriend(SharePicToTencentActivity.shareClient, "demo_official");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
