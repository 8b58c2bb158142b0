/*
 * Turns the status passed to a() into feedback on AboutActivity: status 0 hands the response
 * object to com.umeng.a.b.a together with the activity, statuses 1, 2 and 3 each show a short
 * toast, and any other status does nothing.
 */
package com.renvozo.kankan;

import android.widget.Toast;

/**
 * 关于-检查更新Listener
 */
final class AboutUpdateListener implements com.umeng.a.e {
    final AboutActivity activity;

    AboutUpdateListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public final void a(int respStatus, com.umeng.a.f updateResponse) {
        switch (respStatus) {
            case 0: // has update
                com.umeng.a.b.a(activity, updateResponse);
                break;
            case 1: // no update
                Toast.makeText(activity, "没有更新", Toast.LENGTH_SHORT).show();
                break;
            case 2: // none wifi
                Toast.makeText(activity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                break;
            case 3: // time out
                Toast.makeText(activity, "超时", Toast.LENGTH_SHORT).show();
                break;
            default:
        }
    }
}
