/*
 * Keeps home-screen photo widgets in step with PhotoWidgetDatabase: deleted widget ids lose their
 * stored photo, and each updated id gets views built from its stored bitmap. buildRemoteViews is
 * also called by PhotoAppWidgetBindActivity after it writes a photo. Each callback opens its own
 * database instance and closes it after its loop.
 */
package com.renvozo.kankan;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.renvozo.kankan.mtxx.DebugLog;

public class PhotoAppWidgetProvider extends AppWidgetProvider {

    /*
     * @see AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final PhotoWidgetDatabase photoWidgetDb = new PhotoWidgetDatabase(context);
        // database delete
        for (int appWidgetId : appWidgetIds) {
            photoWidgetDb.deletePhoto(appWidgetId);
        }
        photoWidgetDb.close();
    }

    /*
     * @see AppWidgetProvider#onUpdate(android.content.Context,
     * android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // 遍历所有的appWidgetIds
        final PhotoWidgetDatabase photoWidgetDb = new PhotoWidgetDatabase(context);
        for (int appWidgetId : appWidgetIds) {
            // Each id is updated on its own, since every widget gets views built from its own
            // photo.
            int[] appWidgetIdArr = new int[] {
                appWidgetId
            };

            RemoteViews views = buildRemoteViews(context, appWidgetId, photoWidgetDb);
            String message = "sending out views=" + views + " for id=" + appWidgetId;
            DebugLog.trace();
            appWidgetManager.updateAppWidget(appWidgetIdArr, views);
        }
        photoWidgetDb.close();
    }

    /**
     * Returns a widget_photo_layout view showing the stored bitmap, or null when the database
     * holds no photo for the id; onUpdate passes that null straight to updateAppWidget.
     */
    static RemoteViews buildRemoteViews(Context context, int appWidgetId, PhotoWidgetDatabase photoWidgetDb) {
        // database query-one
        Bitmap bitmap = photoWidgetDb.getPhoto(appWidgetId);
        if (bitmap != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_photo_layout);
            views.setImageViewBitmap(R.id.imageView, bitmap);
            return views;
        }
        return null;
    }
}
