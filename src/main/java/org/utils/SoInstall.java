/*
 * Stores the downloaded native library's version in private shared preferences, with public names
 * so readers use the same ones.
 */
package org.utils;

import android.content.Context;

public class SoInstall {
    public static final String PREFS = "so_install";
    public static final String KEY_SO_VERSION = "so_version";

    /** Stores the version of the native library that has just been downloaded. */
    public static void saveNewSoVersion(int soVersion) {
        // apply() writes in the background.
        SystemUtils.getCurApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_SO_VERSION, soVersion).apply();
    }
}
