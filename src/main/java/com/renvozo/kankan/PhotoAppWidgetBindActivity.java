/*
 * Stores bitmaps passed in the launching intent as the photos of the given app widgets and redraws
 * those widgets, showing no UI of its own. The ids and the bitmap list are paired by index. Each
 * pair is written to PhotoWidgetDatabase before PhotoAppWidgetProvider.buildRemoteViews reads it
 * back.
 */
package com.renvozo.kankan;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.renvozo.kankan.mtxx.DebugLog;

import java.util.ArrayList;

public class PhotoAppWidgetBindActivity extends MTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() below only schedules the close, so the rest of onCreate still runs.
        super.onCreate(savedInstanceState);
        // 需要在'在activity 的 onCreate中finish'
        finish();

        // 处理extras
        Bundle extras = getIntent().getExtras();
        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        ArrayList<Bitmap> bitmaps = extras.getParcelableArrayList("com.renvozo.kankan.appwidgetbitmaps");

        // A missing array or list, or a length mismatch, leaves the database and every widget
        // untouched.
        if (appWidgetIds == null || bitmaps == null || appWidgetIds.length != bitmaps.size()) {
            DebugLog.trace();
            return;
        }

        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // DB
        PhotoWidgetDatabase photoWidgetDb = new PhotoWidgetDatabase(this);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            // DB
            photoWidgetDb.setPhoto(appWidgetId, bitmaps.get(i));

            RemoteViews views = PhotoAppWidgetProvider.buildRemoteViews(this, appWidgetId, photoWidgetDb);

            widgetManager.updateAppWidget(new int[] {
                appWidgetId
            }, views);
        }

        photoWidgetDb.close();
    }
}
