/*
 * Downloads an APK from the given URL on this thread into a file named xiuxiu.apk under
 * EffectActivity.saveDir, replacing any earlier copy. While copying, it updates the activity's
 * notification with id 0 to show a percentage that rises in steps of 5. Once both streams are
 * closed, it calls the activity's showInstallNotification. It relies on the activity's
 * notification, notificationManager and pendingIntent being set up before the thread starts.
 */
package com.renvozo.kankan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

final class ApkDownloadThread extends Thread {
    private final String url;
    final EffectActivity activity;

    ApkDownloadThread(EffectActivity activity, String s) {
        this.activity = activity;
        url = s;
    }

    @Override
    public final void run() {
        try {
            URLConnection connection = (new URL(url)).openConnection();
            OutputStream output = null;
            // getContentLength returns -1 when the server sends no length; -1 / 20 is then 0 in
            // integer division, so every read that returns data triggers a progress update.
            int contentLength = connection.getContentLength();
            InputStream input = connection.getInputStream();
            if (input != null) {
                File file = new File(EffectActivity.saveDir, "xiuxiu.apk");
                if (file.exists())
                    file.delete();
                output = new FileOutputStream(file);
                byte buffer[] = new byte[1024];
                // The first update shows 5% because DownloadClickListener has already posted 0%.
                int percent = 5;
                int bytesSinceUpdate = 0;
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead == -1)
                        break;
                    output.write(buffer, 0, bytesRead);
                    // Example: with 100000 bytes the threshold is 5000, so an update fires after
                    // five 1024-byte reads (5120 bytes), which gives about 19 updates in all.
                    bytesSinceUpdate += bytesRead;
                    // Advance the notification by 5% after every twentieth of the content
                    if (bytesSinceUpdate > contentLength / 20) {
                        String progress = (new StringBuilder(String.valueOf(percent))).append("%").toString();
                        activity.notification.setLatestEventInfo(activity, "下载进度", progress, activity.pendingIntent);
                        activity.notificationManager.notify(0, activity.notification);
                        percent += 5;
                        bytesSinceUpdate = 0;
                    }
                }
            }
            output.close();
            input.close();
            // Reached only after a complete copy; an IOException raised earlier skips the install
            // notification and only prints its stack trace.
            activity.showInstallNotification();
        }
        catch (ClientProtocolException clientprotocolexception) {
            clientprotocolexception.printStackTrace();
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

}
