/*
 * Sends the user to the system overlay-permission screen for this package. The choice made there
 * is what FloatWindowParamManager.checkPermission later reports.
 */
package com.sun.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FloatWindowService {

    /**
     * Opens the system screen where the user lets this app draw over other apps.
     */
    public static void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
