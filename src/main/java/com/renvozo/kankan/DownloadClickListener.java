/*
 * Dialog button handler that starts the APK download when EffectActivity.checkEnvironment allows
 * it. If the check fails, nothing happens and the dialog stays open. Otherwise it sets up the
 * activity's notification, posts it at 0% under id 0 (the id that ApkDownloadThread later
 * updates), calls downloadFile, closes the dialog and shows a short toast.
 */
package com.renvozo.kankan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.analytics.a;

final class DownloadClickListener implements android.content.DialogInterface.OnClickListener {
    final EffectActivity activity;

    DownloadClickListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (EffectActivity.checkEnvironment(activity)) {
            Intent intent = new Intent(activity.getApplicationContext(), activity.getApplicationContext().getClass());
            // Stored on the activity because each progress update passes activity.pendingIntent
            // again.
            activity.pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
            activity.notification.sound = null;
            // Assignment replaces every other flag, so FLAG_NO_CLEAR alone keeps the progress
            // entry from being cleared by the user.
            activity.notification.flags = Notification.FLAG_NO_CLEAR;
            activity.notification.tickerText = "下载";
            activity.notification.icon = R.drawable.sf_more;
            activity.notification.setLatestEventInfo(activity, "下载进度", "0%", activity.pendingIntent);
            activity.notificationManager.notify(0, activity.notification);
            activity.downloadFile("http://download.example/app.apk");
            dialog.dismiss();
            a.b(activity, "down_xiuxiu");
            activity.helper.showMessage("正在下载彩绘工坊，请稍候...", Toast.LENGTH_SHORT);
        }
    }
}
