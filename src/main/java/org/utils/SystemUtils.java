/*
 * Static helpers for the action bar, the process's Application and reading a whole text file.
 */
package org.utils;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SystemUtils {

    /** Shows or hides the screen's title (action) bar. */
    public static void setvisibleTitle(Activity activity, boolean visible) {
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        if (bar == null) return;
        if (visible) {
            bar.show();
        } else {
            bar.hide();
        }
    }

    /** The running Application, as the process's ActivityThread holds it. */
    public static Application getCurApplication() {
        try {
            // Reflection on ActivityThread.currentApplication lets callers with no Context reach
            // the Application, and any failure becomes an IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole text of the file, or "" when it is missing or unreadable. */
    public static String readFileData(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // 4096-byte reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Callers cannot tell a failure from an empty file.
            return "";
        }
    }
}
