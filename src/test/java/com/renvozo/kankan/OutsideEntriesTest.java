/*
 * Drives the two entry points that other apps reach: the home-screen photo widget and the web page
 * activity. The widget is driven through its bind activity, its provider's update and delete
 * broadcasts, and the database where the provider keeps one picture per widget id. The web page is
 * driven by calling its WebViewClient by hand. Widget views are read from the shadow
 * AppWidgetManager, and the loaded address and dialog state from the shadow WebView and dialog.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** What outside callers open: the home-screen photo widget and the web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutsideEntriesTest {
    /**
     * Gets the bitmap in the image view of the widget's current remote view; a cast error is
     * thrown if that view holds no BitmapDrawable.
     */
    private static Bitmap widgetPicture(AppWidgetManager manager, int id) {
        ImageView image = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.imageView);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void widgetKeepsAPicturePerIdShowsItOnUpdateAndDropsItOnDelete() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, PhotoAppWidgetProvider.class);
        // the home screen places two photo widgets
        shadowOf(manager).bindAppWidgetId(7, provider);
        shadowOf(manager).bindAppWidgetId(8, provider);
        ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
        // Two shapes, 40 x 30 and 20 x 60, so each widget's picture can be told apart by its width
        // or height alone.
        pictures.add(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        pictures.add(Bitmap.createBitmap(20, 60, Bitmap.Config.ARGB_8888));

        // Ids and pictures go in the same order, which pairs id 7 with the 40 x 30 picture and id
        // 8 with the 20 x 60 one.
        Robolectric.buildActivity(PhotoAppWidgetBindActivity.class, new Intent()
                .setClass(context, PhotoAppWidgetBindActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7, 8})
                .putParcelableArrayListExtra("com.renvozo.kankan.appwidgetbitmaps", pictures)).setup();

        assertEquals(40, widgetPicture(manager, 7).getWidth());
        assertEquals(60, widgetPicture(manager, 8).getHeight());

        // the home screen restarts with its widgets bound but not drawn, and asks for their views
        shadowOf(manager).bindAppWidgetId(7, provider);
        // After the second binding, the views checked next must come from the update broadcast
        // alone, so the pictures must be read back from what was stored, not from the bind intent.
        shadowOf(manager).bindAppWidgetId(8, provider);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7, 8}));
        // The broadcast is delivered on the main looper, so idling it runs the provider's update
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, widgetPicture(manager, 7).getHeight());
        assertEquals(20, widgetPicture(manager, 8).getWidth());

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
        // A new database handle reads what the provider kept. After the delete, id 7's picture is
        // gone, while id 8 still holds its 20-wide picture.
        PhotoWidgetDatabase kept = new PhotoWidgetDatabase(context);
        assertNull(kept.getPhoto(7));
        assertEquals(20, kept.getPhoto(8).getWidth());
        kept.close();
    }

    @Test
    public void webPageShowsItsLoadingDialogWhileThePageLoadsAndBackCloses() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("URL", "http://www.baidu.com/")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.WebView01);
        // The test plays the browser by calling the client that the activity installed; no page is
        // fetched.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());

        // the browser's part: the page starts, then finishes loading
        client.onPageStarted(web, "http://www.baidu.com/", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("网页加载中", shadowOf(loading).getTitle());
        client.onPageFinished(web, "http://www.baidu.com/");
        // Finishing the page must dismiss the same dialog that onPageStarted showed.
        assertFalse(loading.isShowing());

        page.findViewById(R.id.Button_Back).performClick();
        // The back button finishes the activity.
        assertTrue(page.isFinishing());
    }
}
