/*
 * From Android 6 on, the answer follows the user's choice on the screen that
 * FloatWindowService.requestPermission opens.
 */
package com.sun.floatwindow.basefloat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatWindowParamManager {

    /**
     * Whether this app may draw over other apps (always allowed before Android 6).
     */
    public static boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
