/*
 * Drives the About screen the way a user does, after setUp puts an empty emulated card in place.
 * The tests check the version line, a feedback send that StandIn records under "feedback", a send
 * with both fields empty that stays on the form, and the update check's toast. Each test opens a
 * fresh About through EmulatedDevice, so no view state carries over between tests.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** About, opened from the folder list's side panel: the version, feedback and the update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {
    @Before
    public void setUp() {
        // Runs before each test, so every test starts on a newly inserted empty card.
        EmulatedDevice.insertEmptyCard();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutActivity about = EmulatedDevice.openAbout();

        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void feedbackReachesTheServerWithItsContactAndMessage() throws Exception {
        AboutActivity about = EmulatedDevice.openAbout();
        // Switches to the feedback view that holds both inputs; after a successful send the main
        // view comes back, as the last asserts check.
        about.findViewById(R.id.about_advance).performClick();
        about.contentInput.setText("相册打开很慢");
        about.contactInput.setText("QQ 10001");

        // StandIn runs only around the send and is stopped in finally, so a wait that fails still
        // stops it before the next test.
        StandIn.start();
        try {
            about.findViewById(R.id.aboutadviseSendBtn).performClick();
            // The result does not arrive right after the click, so the test polls until the latest
            // toast shows the success text instead of asserting at once.
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() {
                    Toast toast = ShadowToast.getLatestToast();
                    // The toast has a custom view, so its text is read from R.id.message inside
                    // that view rather than from the toast itself.
                    return toast != null && toast.getView() != null && "发送意见成功".equals(
                            ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
                }
            });
        } finally {
            StandIn.stop();
        }

        List<Properties> kept = StandIn.received("feedback");
        assertEquals(1, kept.size());
        assertEquals("kkandroid", kept.get(0).getProperty("software"));
        assertEquals("1.0.1(beta)", kept.get(0).getProperty("version"));
        assertEquals("QQ 10001", kept.get(0).getProperty("contact"));
        // Only the start is compared, because the sent message has a parenthesised suffix after
        // the user's text.
        assertTrue(kept.get(0).getProperty("message").startsWith("相册打开很慢("));
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_mainView).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_advanceView).getVisibility());
    }

    @Test
    public void feedbackWithBothFieldsEmptySendsNothing() throws Exception {
        AboutActivity about = EmulatedDevice.openAbout();
        about.findViewById(R.id.about_advance).performClick();

        about.findViewById(R.id.aboutadviseSendBtn).performClick();

        // a send shows its progress before it checks the network
        assertEquals(View.GONE, about.findViewById(R.id.aboutadviseProgress).getVisibility());
        // Staying on the feedback view shows that the empty send was refused.
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_advanceView).getVisibility());
    }

    @Test
    public void checkUpdateSaysThereIsNoUpdate() throws Exception {
        AboutActivity about = EmulatedDevice.openAbout();

        about.findViewById(R.id.aboutcheckUpdate).performClick();

        assertTrue(ShadowToast.showedToast("没有更新"));
        // The update stand-in keeps About's listener for the process, as the first commit leaves it;
        // a new start of the app begins without it.
        com.umeng.a.b.a((com.umeng.a.e) null);
    }
}
