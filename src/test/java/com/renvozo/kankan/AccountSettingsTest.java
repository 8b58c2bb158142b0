/*
 * Checks the account settings screen, reached as a user reaches it: the folder list's setup
 * button, then the settings screen's account entry, then SysEditActivity rebuilt from the intent
 * the settings screen started. Logins seeded in AccountPrefs must show per site and, once logged
 * out, stay empty for later openings. Sina and Qzone sign in through a web page started with
 * justLogin, while Renren opens a form in place. The save-folder chooser must refuse an empty
 * name, make a new folder and hand it back as the save path. setUp gives each test an empty card
 * and points ShareState.mtkkDirPath at its MTKK folder.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.share.weibo.WeiboShare;
import com.renvozo.kankan.mtxx.ChooseFolderActivity;
import com.renvozo.kankan.mtxx.QzoneWebViewActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.mtxx.SinaWebViewActivity;
import com.renvozo.kankan.mtxx.SysEditActivity;
import com.renvozo.kankan.tools.AccountPrefs;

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

/** The account settings, opened from their entry on the settings screen, and the save-folder chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest {
    /**
     * The emulated card's root, kept so tests can make folders on it and build expected paths.
     */
    private File card;

    @Before
    public void setUp() {
        card = EmulatedDevice.insertEmptyCard();
        // the save folder as the app sets it when it starts
        ShareState.mtkkDirPath = card + "/MTKK/";
    }

    /** Starts the app, opens the settings from the folder list's settings button and taps the account entry. */
    private static Activity openFromSettings() throws Exception {
        // Each call starts a new folder list and a new accounts screen, so a second call shows
        // what that screen reads from storage after the first one changed it.
        GalleryPickerActivity list = EmulatedDevice.startFolderList();
        list.findViewById(R.id.setup_button).performClick();
        GallerySettingsActivity settings = EmulatedDevice.openSettings(shadowOf(list).getNextStartedActivity());
        EmulatedDevice.tapPreference(settings, R.string.setting_account);
        // Tapping the entry only records the started intent; the screen is then built from it with
        // setup, which takes it through create, start and resume.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SysEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SysEditActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Works for buttons too, since Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginsKeptByTheSitesShowAndEachLogsOut() throws Exception {
        // as the sign-ins store them
        new AccountPrefs(RuntimeEnvironment.getApplication());
        // Sina is kept under WeiboShare.prefName and Renren also gets a user; in each case the
        // screen name is what the screen shows.
        AccountPrefs.setToken(WeiboShare.prefName, "sina-token");
        AccountPrefs.setScreenName(WeiboShare.prefName, "微博用户");
        AccountPrefs.setUser("renren", "me@renren.example");
        AccountPrefs.setScreenName("renren", "人人用户");
        AccountPrefs.setScreenName("Tencent", "腾讯用户");
        AccountPrefs.setToken("Qzone", "qzone-token");
        AccountPrefs.setScreenName("Qzone", "空间用户");

        Activity accounts = openFromSettings();

        assertEquals(ShareState.mtkkDirPath, text(accounts, R.id.saved_path));
        assertEquals("微博用户", text(accounts, R.id.sina_name));
        assertEquals("人人用户", text(accounts, R.id.renren));
        assertEquals("腾讯用户", text(accounts, R.id.tx));
        assertEquals("空间用户", text(accounts, R.id.qzone));
        // Logout buttons in the same order as the names above; each reads 注销 while logged in and
        // turns to 登录 after its click.
        int[] buttons = { R.id.switch_user, R.id.switch_renren_user, R.id.switch_tencent_user, R.id.switch_qzone_user };
        for (int id : buttons) {
            assertEquals("注销", text(accounts, id));
            accounts.findViewById(id).performClick();
            assertEquals("登录", text(accounts, id));
        }
        // The Sina name turns to "..." at once; the other sites are checked on a reopened screen.
        assertEquals("...", text(accounts, R.id.sina_name));

        // A new instance reads stored state, so this proves the logouts were saved and not only
        // shown.
        Activity again = openFromSettings();
        for (int id : new int[] { R.id.sina_name, R.id.renren, R.id.tx, R.id.qzone }) {
            assertEquals("...", text(again, id));
        }
    }

    @Test
    public void loginOpensTheSitesSignInPageOrRenrensFormWhichRefusesEmptyFields() throws Exception {
        Activity accounts = openFromSettings();

        // After each click the test waits for the dialog to close before it reads the started
        // intent.
        accounts.findViewById(R.id.switch_user).performClick();
        EmulatedDevice.waitForDialogToClose();
        Intent sina = shadowOf(accounts).getNextStartedActivity();
        assertEquals(SinaWebViewActivity.class.getName(), sina.getComponent().getClassName());
        assertTrue(sina.getBooleanExtra("justLogin", false));

        accounts.findViewById(R.id.switch_qzone_user).performClick();
        EmulatedDevice.waitForDialogToClose();
        Intent qzone = shadowOf(accounts).getNextStartedActivity();
        assertEquals(QzoneWebViewActivity.class.getName(), qzone.getComponent().getClassName());
        assertTrue(qzone.getBooleanExtra("justLogin", false));

        // Renren shows its form on the same screen and hides the user row; the looper is idled so
        // that posted view changes take effect.
        accounts.findViewById(R.id.switch_renren_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.user_account_detail_content).getVisibility());
        assertEquals(View.INVISIBLE, accounts.findViewById(R.id.user).getVisibility());
        ((EditText) accounts.findViewById(R.id.et_username)).setText("me@renren.example");
        accounts.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal comes as a custom toast, so EmulatedDevice's check is used instead of
        // ShadowToast's text match.
        assertTrue(EmulatedDevice.showedCustomToast("用户名或者密码不能为空"));
        // Clearing closes the form, and the button still offers login because nothing was saved.
        accounts.findViewById(R.id.clear).performClick();
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.user).getVisibility());
        assertEquals("登录", text(accounts, R.id.switch_renren_user));
    }

    @Test
    public void saveFolderChooserRefusesAnEmptyNameMakesAFolderAndSetsItAsTheSavePath() throws Exception {
        // Two folders on the card, so the chooser's list starts with exactly two rows.
        new File(card, "DCIM").mkdirs();
        new File(card, "MTKK").mkdirs();
        Activity accounts = openFromSettings();

        accounts.findViewById(R.id.saved_path).performClick();
        // The chooser is started for a result; the request keeps its intent so the result can be
        // handed back to the accounts screen at the end.
        ShadowActivity.IntentForResult request = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(ChooseFolderActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChooseFolderActivity.class, request.intent).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.folderlist);
        // The chooser opens at the card's root, shown with a trailing slash.
        assertEquals(card + "/", text(chooser, R.id.textview_path));
        assertEquals(2, folders.getAdapter().getCount());

        chooser.findViewById(R.id.btn_choosefolder_newfolder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        // An empty name is refused with the toast about forbidden characters, although none was
        // typed, and no row is added.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("文件名中不能包含|\\/:*?\"<>中的任一字符"));
        assertEquals(2, folders.getAdapter().getCount());

        chooser.findViewById(R.id.btn_choosefolder_newfolder).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid name makes the folder on disk and adds a third row to the list.
        assertTrue(new File(card, "Trips").isDirectory());
        assertEquals(3, folders.getAdapter().getCount());

        // the new folder's row is open: its "set as save path" button
        View row = folders.getChildAt(2);
        assertEquals("Trips", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.chooseBtn).performClick();

        // Save paths end with a slash, like the mtkkDirPath set in setUp.
        String chosen = card + "/Trips/";
        assertTrue(chooser.isFinishing());
        assertTrue(ShadowToast.showedToast("保存路径：" + chosen));
        // The choice is stored in the "set" preferences under savePath, which the reopened screen
        // reads at the end.
        assertEquals(chosen, RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE)
                .getString("savePath", null));
        // The two activities were built separately, so the result code and intent are handed back
        // to the accounts screen by hand.
        assertEquals(4096, shadowOf(chooser).getResultCode());
        shadowOf(accounts).receiveResult(request.intent, 4096, shadowOf(chooser).getResultIntent());
        assertEquals(chosen, text(accounts, R.id.saved_path));
        // A fresh screen shows the same path, read back from storage rather than from the
        // delivered result.
        assertEquals(chosen, text(openFromSettings(), R.id.saved_path));
    }
}
