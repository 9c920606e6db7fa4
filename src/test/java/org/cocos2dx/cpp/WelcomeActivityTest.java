/*
 * Robolectric tests for the welcome screen's start flow. Every launch shows a prompt, and pressing
 * its try button runs an update check whose thread posts back to the main thread. The check either
 * opens the package installer for a finished download or starts AppActivity, depending on marker
 * files such as def.txt and ok.txt. The helpers write those files into the app's files dir and
 * wait for the intent that was started. Further tests call installOrMove and refreshContentInfo
 * directly on a launched screen.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import aaa.cocos.aaa.R;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.custom.Configure;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.utils.SoInstall;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The trailing slash lets relative names such as app_5_3/ok.txt join directly into paths.
     */
    private final String files = app.getFilesDir().getAbsolutePath() + "/";

    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps each authority's roots in a static map, and every test has a new files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and needs setAccessible, and getDeclaredField throws
        // NoSuchFieldException if the library lacks that field.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void launchShowsPromptOnceThenStartsGameAndCloses() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds whichever activity the launcher intent names, and the cast fails if that is not
        // WelcomeActivity.
        WelcomeActivity activity = (WelcomeActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        pressTry();
        assertGameStarted();
        idle();
        // Once the game has started and posted work has run, the welcome screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingUpdateWithPackageOpensInstallerInsteadOfGame() throws Exception {
        // def.txt names app_5_3, newer than the app, ok.txt marks the download as complete, and
        // gm.apk is the package to install.
        write("def.txt", "app_5_3");
        write("app_5_3/ok.txt", "");
        write("app_5_3/d/gm.apk", "apk");
        launch();

        assertInstaller(nextStarted(), "app_5_3/d/gm.apk");
        idle();
        // The installer replaces the game, so nothing else starts afterwards.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateCheckStartsGameAndKeepsOrRemovesMarkers() throws Exception {
        // No "app_" prefix, or fewer than two fields: def.txt is deleted.
        for (String def : new String[] {"5_3", "app_4"}) {
            write("def.txt", def);
            launch();
            assertGameStarted();
            assertFalse(new File(files + "def.txt").exists());
        }
        // The app's own version: nothing is pending and def.txt stays.
        write("def.txt", "app_4_3");
        launch();
        assertGameStarted();
        assertTrue(new File(files + "def.txt").exists());
        // A newer version without ok.txt, then with ok.txt but no package: both markers go.
        write("def.txt", "app_5_3");
        launch();
        assertGameStarted();
        assertFalse(new File(files + "def.txt").exists());
        write("def.txt", "app_5_3");
        write("app_5_3/ok.txt", "");
        launch();
        assertGameStarted();
        assertFalse(new File(files + "def.txt").exists());
        assertFalse(new File(files + "app_5_3/ok.txt").exists());
    }

    @Test
    public void installOrMoveInstallsPackageOrStoresLibraryAndStartsGame() throws Exception {
        // Pressing try in launch() has already started the game, and consuming that intent leaves
        // the queue empty for the later checks.
        WelcomeActivity activity = launch();
        assertGameStarted();

        write("gm.apk", "apk");
        activity.installOrMove(files + "gm.apk", true);
        assertInstaller(nextStarted(), "gm.apk");

        Configure.updateInfo.soVersion = 7;
        // false needs no path: it stores soVersion 7 and starts the game, and the read-back
        // defaults to 0 so a missing write fails.
        activity.installOrMove(null, false);
        assertGameStarted();
        assertEquals(7, app.getSharedPreferences(SoInstall.PREFS, Context.MODE_PRIVATE)
                .getInt(SoInstall.KEY_SO_VERSION, 0));
    }

    @Test
    public void refreshContentInfoShowsPanelWithTruncatedPercentage() throws Exception {
        WelcomeActivity activity = launch();
        Configure.updateInfo.apkInfo = "app update";
        Configure.updateInfo.soInfo = "library update";

        // 42.9 is truncated to 42 for both the label and the bar, and true selects apkInfo as the
        // title.
        activity.refreshContentInfo(42.9f, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_root).getVisibility());
        assertEquals("app update", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals("42%", ((TextView) activity.findViewById(R.id.text_percentage)).getText().toString());
        assertEquals(42, ((ProgressBar) activity.findViewById(R.id.pb_percentage)).getProgress());

        activity.refreshContentInfo(42.9f, false);
        // false selects soInfo instead.
        assertEquals("library update", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
    }

    /** Starts the welcome screen and presses the prompt's try button, as every launch must. */
    private WelcomeActivity launch() {
        // setup() runs the lifecycle through onResume, which shows the prompt that pressTry
        // answers.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pressTry();
        return activity;
    }

    private void pressTry() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The next activity started, waiting while the update check's thread posts to the main thread. */
    private Intent nextStarted() throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, then returns null so the
        // caller's assertion fails rather than hanging.
        for (int i = 0; i < 500; i++) {
            idle();
            // getNextStartedActivity consumes the intent, so each start is seen only once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(10);
        }
        return null;
    }

    private void assertGameStarted() throws InterruptedException {
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }

    private void assertInstaller(Intent started, String path) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The authority is the package name plus .fileprovider, and the path after /files/ is
        // relative to the app's files dir.
        assertEquals("content://aaa.cocos.aaa.fileprovider/files/" + path, started.getData().toString());
        // The flags must be exactly these two, so any extra flag fails.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void write(String name, String text) throws IOException {
        File file = new File(files + name);
        // Creating parent dirs lets nested names like app_5_3/d/gm.apk be written, and FileWriter
        // replaces an existing def.txt.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
