/*
 * Static state shared by the welcome screen and the updater: the screen registers itself here, and
 * updateInfo is filled before progress reaches that screen.
 */
package org.custom;

import org.cocos2dx.cpp.WelcomeActivity;

/**
 * Holds the running welcome screen and the update that the updater fills before it reports to it.
 */
public class Configure {
    private static WelcomeActivity welcomeActivity;
    public static UpdateInfo updateInfo = new UpdateInfo();

    public static void setWelcomeActivity(WelcomeActivity activity) {
        welcomeActivity = activity;
    }

    public static WelcomeActivity getWelcomeActivity() {
        return welcomeActivity;
    }
}
