/*
 * Hands a downloaded app package to the system installer through a FileProvider content URI.
 */
package org.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstall {

    /** Opens Android's package installer on the app package at apkPath, shared through the app's FileProvider. */
    public static void installNormal(Context context, String apkPath) {
        // The authority must match the app's FileProvider; for example, package aaa.cocos.aaa
        // gives aaa.cocos.aaa.fileprovider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
