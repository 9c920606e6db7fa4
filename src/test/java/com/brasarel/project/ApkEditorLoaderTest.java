/*
 * Robolectric tests for ApkEditorLoader. They expect its prompt to appear at most once until the
 * prompt's negative (try) button is pressed, and checkApkExist to report only installed packages.
 */
package com.brasarel.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApkEditorLoaderTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void promptShowsOnceUntilTryIsPressed() {
        ApkEditorLoader.load(null); // fails to build and is swallowed, leaving no prompt up
        // A second load while the prompt is still up must not add a dialog.
        ApkEditorLoader.load(activity);
        ApkEditorLoader.load(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Pressing try clears the shown state, so the next load adds a second dialog.
        pressTry();
        ApkEditorLoader.load(activity);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        pressTry();
    }

    private void pressTry() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's posted work before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkApkExistFindsOnlyInstalledPackages() {
        // The test app's own package is always installed, and null or empty names must give false
        // rather than throw.
        assertTrue(ApkEditorLoader.checkApkExist(activity, activity.getPackageName()));
        assertFalse(ApkEditorLoader.checkApkExist(activity, "no.such.app"));
        assertFalse(ApkEditorLoader.checkApkExist(activity, null));
        assertFalse(ApkEditorLoader.checkApkExist(activity, ""));
    }
}
