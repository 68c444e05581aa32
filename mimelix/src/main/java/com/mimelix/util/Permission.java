/*
 * Runtime-permission and usage-access helpers. The check methods test either result codes or the
 * current grants, and request opens the system dialog only when something is missing. The
 * usage-stats methods read the app-ops mode and open the settings screen where the user grants
 * access. A typical flow calls request first, then evaluates the dialog's outcome with
 * check(int[]).
 */
package com.mimelix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permission {
    /**
     * Only an explicit PERMISSION_DENIED clears the flag, so an empty array counts as granted;
     * {GRANTED, DENIED} gives false at the second element.
     */
    public static boolean check(int[] grantResults) {
        boolean granted=true;
        for(int result:grantResults){
            if(result==PackageManager.PERMISSION_DENIED){
                granted=false;
                break;
            }
        }
        return granted;
    }
    public static boolean check(final Activity context,final String[] permission) {
        boolean granted=true;
        // Stops at the first missing permission; an empty array counts as granted.
        for(String per:permission) {
            int result=ContextCompat.checkSelfPermission(context, per);
            if(result==PackageManager.PERMISSION_DENIED){
                granted=false;
                break;
            }
        }
        return granted;
    }
    /**
     * Returns true at once when everything is granted. Otherwise it asks for the whole array and
     * returns false, and the user's answer arrives later in the activity's result callback with
     * REQUEST_CODE.
     */
    public static boolean request(final Activity context,final String[] permission,int REQUEST_CODE) {
        boolean granted=check(context, permission);
        if(!granted)
            //Ask for the permissions not yet granted
            ActivityCompat.requestPermissions(context, permission, REQUEST_CODE);
        return granted;
    }

    public static boolean checkUsageStatsPermission(Context context){
        // Usage-stats access appears in API 21, so earlier releases are treated as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return hasUsageStatsPermission(context);
    }

    public static void requestUsageStatsPermission(Context context){
        // Only opens the settings screen and returns nothing, so callers must call
        // checkUsageStatsPermission again afterwards.
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT and any other mode give false.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
