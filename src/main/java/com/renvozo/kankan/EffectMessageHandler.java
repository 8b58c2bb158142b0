/*
 * Handler for EffectActivity that acts only on message code 262, showing the network error dialog
 * from NetworkUtils with arg1 passed through; every message then goes on to the base Handler.
 */
package com.renvozo.kankan;

import android.os.Handler;

import com.renvozo.kankan.tools.NetworkUtils;

final class EffectMessageHandler extends Handler {
    final EffectActivity activity;

    EffectMessageHandler(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(android.os.Message message) {
        switch (message.what) {
            default:
                break;
            case 262:
                NetworkUtils.showNetworkErrorDialog(activity, message.arg1);
                break;
        }
        super.handleMessage(message);
    }
}
