/*
 * When its callback method a() is invoked, shows a short toast using the owning UpdatePrompt's
 * context.
 */
package com.renvozo.kankan;

import android.widget.Toast;

import com.umeng.a.a;

final class DownloadCallback implements a {
    final UpdatePrompt owner;

    DownloadCallback(UpdatePrompt owner) {
        this.owner = owner;
    }

    public final void a() {
        Toast.makeText(this.owner.context, "已下载", Toast.LENGTH_SHORT).show();
    }
}
