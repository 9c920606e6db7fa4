/*
 * Portrait splash screen that reads app_tag and app_receiver_key from the manifest metadata and
 * registers a receiver that finishes it on a broadcast with that action. It then checks on a
 * background thread for a pending update recorded in def.txt under the app's files directory.
 * Depending on that record, it starts an installer for a downloaded APK or starts AppActivity and
 * broadcasts to close itself. refreshContentInfo and installOrMove are public entry points, and
 * every UI change is posted through runOnUiThread.
 */
package org.cocos2dx.cpp;

import aaa.cocos.aaa.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasarel.project.ApkEditorLoader;

import java.io.File;

import org.custom.Configure;
import org.custom.UpdateInfo;
import org.utils.ApkInstall;
import org.utils.SoInstall;
import org.utils.SystemUtils;

public class WelcomeActivity extends AppCompatActivity {

    private LinearLayout ly_root;
    private TextView text_title,text_percentage;
    private ProgressBar pb_percentage;
    private boolean blApkCheck;
    public static final int REQUEST_CODE_INSTALL_APP = 999;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    MyReceiver receiver;
    /**
     * Static so other classes can read the metadata; assigned once per onCreate.
     */
    public static Bundle bundle;
    public static String app_tag;
    public static String app_receiver_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        // Only the first of these calls shows a dialog; the rest return at once because the static
        // flag is set once show() has run.
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_main);
        ApkEditorLoader.load(this);
        ApkEditorLoader.load(this);
        blApkCheck = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SystemUtils.setvisibleTitle(this, true);
        ly_root = findViewById(R.id.ly_root);
        text_title = findViewById(R.id.text_title);
        text_percentage = findViewById(R.id.text_percentage);
        pb_percentage = findViewById(R.id.pb_percentage);
        // Stays hidden until refreshContentInfo reports progress.
        ly_root.setVisibility(View.GONE);
        Log.i("888888888888", "info == bbbbbbbb");
        ApplicationInfo info = null;
        try {
            info = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bundle = info.metaData;
        app_tag = bundle.getString("app_tag");
        app_receiver_key = bundle.getString("app_receiver_key");

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The action is the metadata value, so the broadcast sent by closeWelcomeActivity with the
        // same action reaches this receiver and finishes the activity.
        filter.addAction(app_receiver_key);
        registerReceiver(receiver, filter);

        // Lets installOrMove reach this activity through Configure.getWelcomeActivity().
        Configure.setWelcomeActivity(this);

        // Runs the def.txt check off the main thread; its outcomes post back to the UI thread.
        test_install();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the launch in enterGameActivity.
        if(requestCode == 0 && resultCode == RESULT_OK){
             finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void closeWelcomeActivity() {
        Intent intent = new Intent();
        intent.setAction(app_receiver_key);
        sendBroadcast(intent);
    }

    public void installOrMove(String filePathName, boolean be_apk){
        Log.i(app_tag, "switch activity to cocos. ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ly_root.setVisibility(View.GONE);
                // be_apk selects installing the given file; otherwise the new so version from
                // Configure.updateInfo is saved before entering the game.
                if(be_apk) {
                    ApkInstall.installNormal(Configure.getWelcomeActivity(), filePathName);
                    Log.i("888888888888", "info == nnnnnnnnnnn   install");
                }else {
                    SoInstall.saveNewSoVersion(Configure.updateInfo.soVersion);
                    enterGameActivity();
                }
            }
        });
    }

    public void enterGameActivity()
    {
        Log.i(app_tag, "switch activity to cocos. ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ly_root.setVisibility(View.GONE);
                Intent intent = new Intent(WelcomeActivity.this, AppActivity.class);
                // Request code 0 is what onActivityResult matches on.
                startActivityForResult(intent,0);
                WelcomeActivity.this.overridePendingTransition(0, 0);
                // The broadcast reaches MyReceiver, which finishes this activity right after
                // AppActivity starts.
                closeWelcomeActivity();
            }
        });
    }

    public void refreshContentInfo(float percentage, boolean be_apk) {
        UpdateInfo updateInfo = Configure.updateInfo;
        // The cast truncates, so 42.9 becomes 42, shown as "42%" and used as the bar progress.
        final int intPercen = (int) percentage;
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              ly_root.setVisibility(View.VISIBLE);
                              if (be_apk) {
                                  text_title.setText(updateInfo.apkInfo);
                              } else {
                                  text_title.setText(updateInfo.soInfo);
                              }
                              text_percentage.setText(Integer.toString(intPercen) + "%");
                              pb_percentage.setProgress(intPercen);
                          }
                      });
    }

    private long getAppVersionName() {
        // The fixed version 4 is compared with the number stored in def.txt.
        return Integer.parseInt( "4" );
    }

    private void removeFile(String path){
        File file = new File(path);
        // Only regular files are deleted; missing paths and directories are left alone.
        if( file.isFile() )
            file.delete();
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private void test_install(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeOrInstall();
            }
        }).start();

    }

    /**
     * Decides between installing a downloaded APK and starting the game. Example: def.txt holding
     * "app_5_x" gives parts ["5","x"]; 5 differs from 4, so it looks for app_5_x/ok.txt under the
     * files directory. If that file and d/gm.apk both exist, the installer starts; otherwise the
     * records are removed and the game starts.
     */
    public void removeOrInstall(){
        final String baseDir = SystemUtils.getCurApplication().getFilesDir().getAbsolutePath() + "/";
        //def.txt 配置文件路径
        String defPath = baseDir + "def.txt";
        String strDef = SystemUtils.readFileData(defPath);
        // def.txt 自更新信息文件存在
        if(!strDef.isEmpty()){
            // Records without "app_" are discarded.
            if(strDef.indexOf("app_") == -1){
                removeFile(defPath);
            }else {
                // Skips the first four characters, which are "app_" when the record starts with
                // it; the first part is the version.
                String[] arrDef = strDef.substring(4, strDef.length()).split("_"); //首位为app版本号
                // A record with fewer than two parts carries no update directory name and is
                // discarded.
                if(arrDef.length <2) {
                    removeFile(defPath);
                }else {
                    int oldVersionName = Integer.parseInt(arrDef[0]);
                    int apkVersionName = (int)getAppVersionName();
                    // Equal versions mean the update is already in place; def.txt is kept and the
                    // game starts.
                    if (oldVersionName != apkVersionName ) {
                        String okPath = baseDir + strDef + "/ok.txt";
                        File file = new File(okPath);
                        // Without ok.txt the download is treated as incomplete, so both records
                        // are removed.
                        if(!file.isFile() ) {
                            removeFile(defPath);
                            removeFile(okPath);
                            enterGameActivity();
                            return;
                        }else {
                            final String filePathName = baseDir + strDef + "/d/gm.apk";
                            file = new File(filePathName);
                            if (file.isFile()) {
                                // The installer starts on the UI thread, and the return below
                                // skips enterGameActivity so the splash stays while the install
                                // runs.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("ffffffffff", "info == fffffffffffffff   install" + filePathName);
                                        ApkInstall.installNormal(WelcomeActivity.this, filePathName);
                                    }
                                });
                                return;
                            }
                            // ok.txt exists but gm.apk does not, so both records are cleared and
                            // the game starts.
                            removeFile(defPath);
                            removeFile(okPath);
                        }
                    }
                }
            }
        }
        enterGameActivity();
    }
}
