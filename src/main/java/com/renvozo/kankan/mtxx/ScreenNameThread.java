/*
 * Background thread that passes the activity's access token and uid to account.fetchScreenName and
 * posts the returned text to uiHandler as message 1.
 */
package com.renvozo.kankan.mtxx;

import android.os.Message;

final class ScreenNameThread extends Thread {
    final SinaWebViewActivity activity;

    ScreenNameThread(SinaWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String msg = activity.account.fetchScreenName(activity.accessToken, activity.uid);
        Message m = new Message();
        m.what = 1;
        m.obj = msg;
        activity.uiHandler.sendMessage(m);
    }
}
