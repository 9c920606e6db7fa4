/*
 * Shows a non-cancelable alert with a "continue" button and an exit button, at most once at a
 * time, and checks whether a package is installed. A static flag makes repeated load calls do
 * nothing while a dialog is open, and either button clears it again.
 */
package com.brasarel.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class ApkEditorLoader {
    /**
     * Set only after show() returns and cleared by either button, so a new dialog can appear only
     * after the previous one is answered.
     */
    private static boolean hasPopedWnd = false;
	public static void load(Context context )
	{
		load(context,"3F5481DDCCDE86465194DD096FE7DCBC");
	}
	public static void load(Context context, String strUuid )
	{
		try
		{
			if( hasPopedWnd ) return;
            new AlertDialog.Builder(context).setTitle("提示").setCancelable(false)
                    .setMessage("您正在运行的程序是由“安卓修改大师”反编译生成，未付费用户生成的应用会弹出本提示窗口，您需要现在就升级“安卓修改大师”的VIP会员吗（请注意：如果已经是VIP用户，请重新反编译并修改本APP）？")
                    .setNegativeButton("试用一下", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hasPopedWnd = false;
							dialog.dismiss();
						}
					}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hasPopedWnd = false;
                            // System.exit ends the process, so the dismiss call after it is not
                            // reached.
                            System.exit(0);
							dialog.dismiss();
						}
			}).create().show();
			// Any exception or error while building or showing is swallowed before this line,
			// leaving the flag false so the next call tries again.
			hasPopedWnd = true;
		}catch( Exception|Error ex)
		{

		}
	}

    /**
     * Yields true only when the package manager resolves the name; null or empty names and any
     * lookup exception, such as an unknown package, yield false.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
