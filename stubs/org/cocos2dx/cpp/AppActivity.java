package org.cocos2dx.cpp;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x game screen that WelcomeActivity starts. The engine and the native
 * game behind it are not part of this project; this plain Activity lets the start screen run.
 */
public class AppActivity extends Activity {
}
