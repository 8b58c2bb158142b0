/*
 * Drives the app's crash path from end to end under Robolectric. A helper kills a thread with an
 * IllegalArgumentException thrown from a constructor, while a security manager refuses the process
 * exit that the crash handler asks for. The tests then read what was recorded in the
 * ExceptionScene preferences, or reopen the app with the StandIn server running. The first test
 * checks the record itself. The other two start StandIn only after the crash, reopen the launcher
 * or the collage screen, and run the main looper until one debug report has arrived.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renvozo.kankan.operate.ExceptionPrefs;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.TemplateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * A crash is recorded with the screen it happened on; at the next start the screen comes back
 * and the report reaches the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {
    @Before
    public void setUp() {
        EmulatedDevice.insertEmptyCard();
        // The app reads its crash record through a field that outlives one test's application.
        ExceptionPrefs.prefs = null;
    }

    @After
    public void tearDown() {
        // Cleared again so that a later test does not read this test's preferences through the
        // static field.
        ExceptionPrefs.prefs = null;
    }

    /**
     * A thread dies of an exception thrown in a constructor. The app's crash handler records it
     * and then ends the process, which is refused here so that the test lives on.
     */
    private static void crash() throws InterruptedException {
        // The thread sets no handler of its own, so its uncaught exception goes to the default
        // handler, which here is the app's crash handler, and that handler runs on this thread
        // before it ends.
        Thread thread = new Thread("crashing") {
            public void run() {
                // A negative capacity makes ArrayList's constructor throw IllegalArgumentException
                // with the message Illegal Capacity: -1, which the assertions below expect.
                new ArrayList<Object>(-1);
            }
        };
        // Both checkPermission overloads allow everything, so exit is the only operation this
        // manager refuses.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkPermission(Permission permission, Object context) {
            }

            public void checkExit(int status) {
                // Throwing here turns the handler's exit call into an exception on the dying
                // thread, so the JVM that runs the tests keeps going.
                throw new SecurityException("the crash handler ended the process: " + status);
            }
        });
        try {
            thread.start();
            // join returns only after the handler has run on that thread, so the record is written
            // before any assertion reads it.
            thread.join();
        } finally {
            // Removed even if join is interrupted, so later tests run without a security manager.
            System.setSecurityManager(null);
        }
    }

    /** The template collage screen in its tab screen, as the tab screen's TabHost starts it. */
    private static TemplateActivity openCollage() {
        PinTuTabActivity tab = Robolectric.buildActivity(PinTuTabActivity.class).setup().get();
        ActivityController<TemplateActivity> collage = Robolectric.buildActivity(TemplateActivity.class,
                new Intent().setClass(tab, TemplateActivity.class));
        // Gives the screen the tab screen as its parent, as it would have under the TabHost.
        shadowOf(collage.get()).setParent(tab);
        return collage.setup().get();
    }

    @Test
    public void crashRecordsTheScreenAndTheStack() throws Exception {
        AboutActivity about = EmulatedDevice.openAbout();

        crash();

        SharedPreferences scene = about.getSharedPreferences("ExceptionScene", Context.MODE_PRIVATE);
        // Each boolean is read with a false default, so these pass only if the handler wrote the
        // key as true.
        assertTrue(scene.getBoolean("isErrorRestart", false));
        assertTrue(scene.getBoolean("canReduction", false));
        assertEquals(AboutActivity.class.getName(), scene.getString("className", null));
        // The recorded title holds the simple class name and the message, while the report sent
        // later keeps only the name.
        assertEquals("IllegalArgumentException: Illegal Capacity: -1", scene.getString("errorTitle", null));
        assertTrue(scene.getString("errorInfo", "").contains("at java.base/java.util.ArrayList.<init>("));
    }

    @Test
    public void nextLauncherStartReopensTheScreenAndSendsTheReport() throws Exception {
        EmulatedDevice.openAbout();
        crash();
        // Started after the crash, so the only report it can receive is the one sent at the next
        // start.
        StandIn.start();
        try {
            final Activity launcher = EmulatedDevice.startLauncher();
            // Both conditions are polled in one loop, so neither is asserted before the app's
            // threads have brought it about.
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return shadowOf(launcher).peekNextStartedActivity() != null
                            && StandIn.received("debug").size() == 1;
                }
            });

            assertEquals(AboutActivity.class.getName(),
                    shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            assertEquals("IllegalArgumentException", StandIn.received("debug").get(0).getProperty("errortitle"));
            // With true as the default, this passes only if the key is present and false, which
            // means the restart flag was cleared.
            assertFalse(launcher.getSharedPreferences("ExceptionScene", Context.MODE_PRIVATE)
                    .getBoolean("isErrorRestart", true));
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void collageScreenBackAfterACrashSendsTheReportWithItsConstructorFrame() throws Exception {
        // The first opening makes the collage screen the one that the crash records.
        openCollage();
        crash();
        StandIn.start();
        try {
            // Here it is reopening the collage screen, not the launcher, that sends the pending
            // report.
            openCollage();
            EmulatedDevice.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return StandIn.received("debug").size() == 1;
                }
            });

            Properties report = StandIn.received("debug").get(0);
            assertEquals("kkandroid", report.getProperty("software"));
            assertEquals("IllegalArgumentException", report.getProperty("errortitle"));
            // The sent stack text has an underscore after at, where the recorded text has a space.
            assertTrue(report.getProperty("errorcode").contains("at_java.base/java.util.ArrayList.<init>("));
            // The position is the crashing thread's run frame in this class, with no digits:
            // neither the anonymous class's number nor the line number appears.
            assertEquals("com.renvozo.kankan.CrashReportTest$.run(CrashReportTest.java:)",
                    report.getProperty("bugposition"));
        } finally {
            StandIn.stop();
        }
    }
}
