/*
 * Started as a thread, it checks network availability off the calling thread and reports back by
 * sending a Message to the about screen's handler. The message's what is 274 when a network is
 * available and 275 otherwise. The message is also kept in the static
 * AboutActivity.pendingMessage, which each run overwrites.
 */
package com.renvozo.kankan;

import android.os.Message;

import com.renvozo.kankan.web.NetworkUtils;

final class NetworkCheckThread extends Thread {
    final FeedbackClickListener owner;
	
	NetworkCheckThread(FeedbackClickListener feedbackclicklistener) {
        owner = feedbackclicklistener;
    }
	
	public final void run() {
        if(NetworkUtils.isNetworkAvailable())
        {
            AboutActivity.pendingMessage = new Message();
            AboutActivity.pendingMessage.what = 274;
            owner.activity.handler.sendMessage(AboutActivity.pendingMessage);
        } else
        {
            AboutActivity.pendingMessage = new Message();
            AboutActivity.pendingMessage.what = 275;
            owner.activity.handler.sendMessage(AboutActivity.pendingMessage);
        }
    }
}
