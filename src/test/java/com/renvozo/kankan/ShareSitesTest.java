/*
 * Tests the four sharing screens end to end. A picture on the emulated card is brought to the
 * save-and-share screen through EmulatedDevice, a site button is tapped, and the activity it
 * starts is built by hand from the recorded intent. Results between screens are passed back with
 * receiveResult, as the framework would. StandIn is started before and stopped in a finally after
 * each networked run. Its received(name) gives one Properties per kept request, whose picture
 * property names a file under StandIn.RECEIVED that is compared byte for byte with the source.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.mtxx.OauthAuthorizeWebViewActivity;
import com.renvozo.kankan.mtxx.QzoneWebViewActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.mtxx.SharePicToQzoneActivity;
import com.renvozo.kankan.mtxx.SharePicToRenrenActivity;
import com.renvozo.kankan.mtxx.SharePicToSinaActivity;
import com.renvozo.kankan.mtxx.SharePicToTencentActivity;
import com.renvozo.kankan.mtxx.SinaFriendsActivity;
import com.renvozo.kankan.mtxx.SinaWebViewActivity;
import com.renvozo.kankan.tools.AccountPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The four share sites, opened from the save-and-share screen's buttons, against the server
 * stand-in: each site's web or password sign-in, its albums and friends, and what a send leaves on
 * the site.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSitesTest {
    /** The picture that the viewer shares and the effects screen edits. */
    private File picture;

    @Before
    public void setUp() throws Exception {
        EmulatedDevice.insertEmptyCard();
        picture = EmulatedDevice.writePicture(new File(EmulatedDevice.SDCARD, "DCIM/a.jpg"), Color.RED);
        // a device's spinner tells its listener of a selection after layout, with the item's view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the spinner setting is cleared after
        // every test to keep it out of other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Taps a site's button and builds the screen that its task started. */
    private static <T extends Activity> T tapSite(Activity saveAndShare, int button, Class<T> screen)
            throws Exception {
        // The site's work is waited out with waitForDialogToClose before the intent it started is
        // read. The intent must name the expected screen, which setup then takes through create,
        // start and resume.
        saveAndShare.findViewById(button).performClick();
        EmulatedDevice.waitForDialogToClose();
        ShadowActivity.IntentForResult started = shadowOf(saveAndShare).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Does the browser's part: loads the page's sign-in URL and hands its redirect to the page client. */
    private static void signInOnThePage(WebView page) throws Exception {
        // StandIn.redirect maps the last URL the page loaded to its redirect. Both page callbacks
        // get the redirect, so the client sees it whichever one it acts on.
        String redirect = StandIn.redirect(shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, redirect, null);
        client.onPageFinished(page, redirect);
    }

    private static void waitUntilFinishing(final Activity activity) throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static AlertDialog waitForAlert(final String message) throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                // Matches only a showing dialog whose message equals the text exactly, leading
                // spaces included; the same latest dialog is returned.
                return alert != null && alert.isShowing() && message.equals(shadowOf(alert).getMessage().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitForToast(final String message) throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                return EmulatedDevice.showedCustomToast(message);
            }
        });
    }

    private static void waitForView(final Activity activity, final int id) throws Exception {
        EmulatedDevice.await(new Callable<Boolean>() {
            public Boolean call() {
                // The view must exist in the activity's layout, or the lookup fails with
                // NullPointerException.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in to Qzone from its button and gives the share screen that the sign-in opened. */
    private static SharePicToQzoneActivity signInToQzone(Activity saveAndShare, boolean onePicture) throws Exception {
        QzoneWebViewActivity signIn = tapSite(saveAndShare, R.id.meitu_save_share_button_qzone_login,
                QzoneWebViewActivity.class);
        signInOnThePage(signIn.webView);
        // This sign-in finishes before signInOnThePage returns, so it is checked at once, while
        // the other web sign-ins are waited for.
        assertTrue(signIn.isFinishing());
        assertTrue(EmulatedDevice.showedCustomToast("授权成功"));
        Intent shareIntent = shadowOf(signIn).getNextStartedActivity();
        // A single picture is passed as the filepath extra, and a selection of several goes on
        // without that extra.
        assertEquals(onePicture, shareIntent.hasExtra("filepath"));
        return Robolectric.buildActivity(SharePicToQzoneActivity.class, shareIntent).setup().get();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void sinaSignInAnAtFriendASendKeptByTheSiteAndTheFollowPromptsFollow() throws Exception {
        Activity saveAndShare = EmulatedDevice.openEdited();
        StandIn.start();
        try {
            SinaWebViewActivity signIn = tapSite(saveAndShare, R.id.meitu_save_share_button_sina_login,
                    SinaWebViewActivity.class);
            signInOnThePage(signIn.webView);
            waitUntilFinishing(signIn);
            Intent shareIntent = shadowOf(signIn).getNextStartedActivity();
            assertEquals(SharePicToSinaActivity.class.getName(), shareIntent.getComponent().getClassName());
            SharePicToSinaActivity share = Robolectric.buildActivity(SharePicToSinaActivity.class, shareIntent)
                    .setup().get();
            // The button shows the account name that the site returns after sign-in.
            assertEquals("看看微博", text(share, R.id.button_userinfo));

            share.findViewById(R.id.btn_at).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
            final SinaFriendsActivity friends = Robolectric.buildActivity(SinaFriendsActivity.class, pick.intent)
                    .setup().get();
            ((EditText) friends.findViewById(R.id.friends_search)).setText("li");
            final ListView list = (ListView) friends.findViewById(R.id.friends_list);
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    // Searching "li" gives three rows: the typed text as "@li" first, and the
                    // friend "liming" third.
                    return list.getAdapter().getCount() == 3;
                }
            });
            assertEquals("@li", ((TextView) list.getChildAt(0)).getText().toString());
            assertEquals("liming", ((TextView) list.getChildAt(2)).getText().toString());
            // Picking a friend finishes the picker, and its result adds "@liming " to the status
            // text.
            list.performItemClick(list.getChildAt(2), 2, 2);
            assertTrue(friends.isFinishing());
            shadowOf(share).receiveResult(pick.intent, shadowOf(friends).getResultCode(),
                    shadowOf(friends).getResultIntent());
            String status = text(share, R.id.shareText);
            assertTrue(status, status.contains("@liming "));

            share.findViewById(R.id.edit_send).performClick();
            // The follow prompt appears only after the send, so by then the site has kept the
            // status, trimmed, and the edited JPEG at ShareState.shareJpgPath.
            AlertDialog follow = waitForAlert("是否关注SampleViewer官方微博，及时获取最新软件资讯？");
            List<Properties> sent = StandIn.received("sina");
            assertEquals(1, sent.size());
            assertEquals(status.trim(), sent.get(0).getProperty("status"));
            assertTrue(Arrays.equals(bytes(new File(ShareState.shareJpgPath)),
                    bytes(new File(StandIn.RECEIVED, sent.get(0).getProperty("picture")))));

            // its "关注" (follow) button
            follow.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return StandIn.received("sina-follow").size() == 1;
                }
            });
            // The follow request names WeiboShare.uid, and after it the share screen finishes.
            assertEquals(WeiboShare.uid, StandIn.received("sina-follow").get(0).getProperty("followed"));
            assertTrue(EmulatedDevice.showedCustomToast("谢谢您的关注！"));
            assertTrue(share.isFinishing());
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void sinaRefusesTextOver140Words() throws Exception {
        // a login kept as the web sign-in keeps it: the button opens the share screen at once
        new AccountPrefs(RuntimeEnvironment.getApplication());
        AccountPrefs.setToken(WeiboShare.prefName, "sina-token");
        AccountPrefs.setTokenSecret(WeiboShare.prefName, "sina-token");
        SharePicToSinaActivity share = tapSite(EmulatedDevice.openEdited(), R.id.meitu_save_share_button_sina_login,
                SharePicToSinaActivity.class);
        EditText status = (EditText) share.findViewById(R.id.shareText);
        StringBuilder words = new StringBuilder();
        // 140 copies of one CJK character exactly fill the limit, so the counter reads 140/140.
        for (int i = 0; i < 140; i++) {
            words.append('字');
        }

        status.setText(words);
        assertEquals("140/140", text(share, R.id.maxlength_hint));
        // One more character is refused: the text and the counter stay as they were, and the
        // max_length toast is shown.
        status.append("a");

        assertEquals(words.toString(), status.getText().toString());
        assertEquals("140/140", text(share, R.id.maxlength_hint));
        assertTrue(EmulatedDevice.showedCustomToast(share.getString(R.string.max_length)));
    }

    @Test
    public void qzoneSignInListsTheAlbumsAndSendsThePicture() throws Exception {
        Activity saveAndShare = EmulatedDevice.openToShare();
        StandIn.start();
        try {
            SharePicToQzoneActivity share = signInToQzone(saveAndShare, true);
            assertEquals("看看空间", text(share, R.id.platform_text));
            // the site's sticker album and the phone album made for the app; the phone album is chosen
            Spinner albums = (Spinner) share.findViewById(R.id.location);
            assertEquals(2, albums.getCount());
            // The first album's name keeps its trailing space.
            assertEquals("贴图相册 ", albums.getItemAtPosition(0));
            assertEquals("手机相册", albums.getSelectedItem());

            // share_back_btn starts the upload on this screen, which the success alert then
            // confirms.
            share.findViewById(R.id.share_back_btn).performClick();
            waitForAlert("   1张图片上传成功! ");
        } finally {
            StandIn.stop();
        }
        assertTrue(ShadowToast.showedToast("发送成功!"));
        List<Properties> sent = StandIn.received("qzone");
        assertEquals(1, sent.size());
        assertEquals("手机相册", sent.get(0).getProperty("album"));
        assertEquals("  #示例应用Android版#", sent.get(0).getProperty("photodesc"));
        // openToShare sends the picture as it is, so the site keeps the original file's bytes.
        assertTrue(Arrays.equals(bytes(picture), bytes(new File(StandIn.RECEIVED, sent.get(0).getProperty("picture")))));
    }

    @Test
    public void qzoneSendsSeveralPicturesIntoTheChosenAlbum() throws Exception {
        File second = EmulatedDevice.writePicture(new File(EmulatedDevice.SDCARD, "DCIM/b.png"), Color.BLUE);
        Activity saveAndShare = EmulatedDevice.openToShareSelected(0, 1);
        // the pictures in the order in which the grid handed them on
        List<String> handedOn = new ArrayList<String>(ShareState.sharePaths);
        // Only membership is checked here; the order of the two paths is taken from the grid as it
        // handed them on.
        assertEquals(new HashSet<String>(Arrays.asList(picture.getPath(), second.getPath())),
                new HashSet<String>(handedOn));
        StandIn.start();
        try {
            SharePicToQzoneActivity share = signInToQzone(saveAndShare, false);
            assertEquals("共2张图片", text(share, R.id.preview_text));

            share.findViewById(R.id.share_back_btn).performClick();
            waitForAlert("   2张图片上传成功! ");
        } finally {
            StandIn.stop();
        }
        List<Properties> sent = StandIn.received("qzone");
        assertEquals(2, sent.size());
        // The site receives the pictures in the order the grid handed them on.
        for (int i = 0; i < 2; i++) {
            assertTrue(Arrays.equals(bytes(new File(handedOn.get(i))),
                    bytes(new File(StandIn.RECEIVED, sent.get(i).getProperty("picture")))));
        }
        Properties png = sent.get(handedOn.indexOf(second.getPath()));
        // The PNG's title keeps its .png ending, and the picture goes into the chosen phone album
        // like the JPEG.
        assertTrue(png.getProperty("title").endsWith(".png"));
        assertEquals("手机相册", png.getProperty("album"));
    }

    @Test
    public void qzoneReportsABatchAsFailedWhenAnEarlierPictureFails() throws Exception {
        EmulatedDevice.writePicture(new File(EmulatedDevice.SDCARD, "DCIM/b.png"), Color.BLUE);
        Activity saveAndShare = EmulatedDevice.openToShareSelected(0, 1);
        StandIn.start();
        try {
            SharePicToQzoneActivity share = signInToQzone(saveAndShare, false);
            // the first picture is gone when it is sent; the last one goes through
            assertTrue(new File((String) ShareState.sharePaths.get(0)).delete());
            share.findViewById(R.id.share_back_btn).performClick();
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.showedToast("网络不稳定，请稍后再试。");
                }
            });
        } finally {
            StandIn.stop();
        }
        assertEquals(1, StandIn.received("qzone").size());
    }

    @Test
    public void renrenRefusesAWrongPasswordThenSignsInAndUploadsToTheChosenAlbum() throws Exception {
        Activity saveAndShare = EmulatedDevice.openEdited();
        StandIn.start();
        try {
            SharePicToRenrenActivity share = tapSite(saveAndShare, R.id.meitu_save_share_button_renren_login,
                    SharePicToRenrenActivity.class);
            assertEquals(View.VISIBLE, share.findViewById(R.id.title_bar).getVisibility());
            ((EditText) share.findViewById(R.id.title_input)).setText("me@renren.example");
            ((EditText) share.findViewById(R.id.content_input)).setText("wrong-pass");
            share.findViewById(R.id.backBtn).performClick();
            waitForToast("用户名或者密码不正确");
            // A wrong password leaves the sign-in form showing.
            assertEquals(View.VISIBLE, share.findViewById(R.id.title_bar).getVisibility());

            ((EditText) share.findViewById(R.id.content_input)).setText("renren-pass");
            share.findViewById(R.id.backBtn).performClick();
            // After a good sign-in bottom_bar shows and the form hides; the name and albums come
            // from the site.
            waitForView(share, R.id.bottom_bar);
            assertEquals(View.GONE, share.findViewById(R.id.title_bar).getVisibility());
            // the site answers a call only with the right sig: the name and albums show the app's
            assertEquals("看看人人", text(share, R.id.text_loaction));
            Spinner albums = (Spinner) share.findViewById(R.id.album_spinner);
            assertEquals(2, albums.getCount());
            assertEquals("旅行", albums.getItemAtPosition(1));
            // Choosing album 1 sends its id, 4002, as aid in the upload.
            albums.setSelection(1);

            // delete_edit_btn sends the upload on this screen.
            share.findViewById(R.id.delete_edit_btn).performClick();
            waitForAlert("   发送成功! ");
        } finally {
            StandIn.stop();
        }
        List<Properties> sent = StandIn.received("renren");
        assertEquals(1, sent.size());
        assertEquals("4002", sent.get(0).getProperty("aid"));
        assertEquals("  #示例应用Android版#", sent.get(0).getProperty("caption"));
        assertTrue(Arrays.equals(bytes(new File(ShareState.shareJpgPath)),
                bytes(new File(StandIn.RECEIVED, sent.get(0).getProperty("picture")))));
        new AccountPrefs(RuntimeEnvironment.getApplication());
        // The signed-in name is stored under "renren" in AccountPrefs, which is created with the
        // application before its static getter is used.
        assertEquals("看看人人", AccountPrefs.getScreenName("renren"));
    }

    @Test
    public void tencentSignInWithTheVerifierASignedSendAndTheFollowPromptsFollow() throws Exception {
        Activity saveAndShare = EmulatedDevice.openEdited();
        StandIn.start();
        try {
            saveAndShare.findViewById(R.id.meitu_save_share_button_tencent_login).performClick();
            EmulatedDevice.waitForDialogToClose();
            ShadowActivity.IntentForResult authorize = shadowOf(saveAndShare).getNextStartedActivityForResult();
            assertEquals(100, authorize.requestCode);
            OauthAuthorizeWebViewActivity signIn = Robolectric.buildActivity(OauthAuthorizeWebViewActivity.class,
                    authorize.intent).setup().get();
            signInOnThePage(signIn.webView);
            waitUntilFinishing(signIn);
            assertTrue(ShadowToast.showedToast("帐号验证成功！"));

            // Even a canceled result with no data makes save-and-share start
            // SharePicToTencentActivity after the web sign-in.
            shadowOf(saveAndShare).receiveResult(authorize.intent, Activity.RESULT_CANCELED, null);
            Intent shareIntent = shadowOf(saveAndShare).getNextStartedActivity();
            assertEquals(SharePicToTencentActivity.class.getName(), shareIntent.getComponent().getClassName());
            SharePicToTencentActivity share = Robolectric.buildActivity(SharePicToTencentActivity.class,
                    shareIntent).setup().get();
            assertEquals("看看腾讯", text(share, R.id.weibo_count));

            share.findViewById(R.id.weibo_share_weibo_small).performClick();
            AlertDialog follow = waitForAlert("   发送成功! 是否关注美图看看官方微博，及时获取最新软件资讯。");
            List<Properties> sent = StandIn.received("tencent");
            assertEquals(1, sent.size());
            assertEquals("  #示例相册Android版#", sent.get(0).getProperty("content"));
            // The send carries the signed-in user along with the caption text.
            assertEquals("kankan_user", sent.get(0).getProperty("user"));

            // Here the positive button follows, whereas the other follow prompt uses its negative
            // button for that.
            follow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return StandIn.received("tencent-follow").size() == 1;
                }
            });
            assertEquals("demo_official", StandIn.received("tencent-follow").get(0).getProperty("followed"));
            assertTrue(share.isFinishing());
        } finally {
            StandIn.stop();
        }
    }
}
