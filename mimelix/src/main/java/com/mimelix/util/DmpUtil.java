/*
 * Answers whether the running app holds device-owner or profile-owner status, or whether its admin
 * receiver is active, by asking the system DevicePolicyManager about the app's own package. Each
 * owner check first tests the API level where that query exists and returns false below it, so
 * callers can use them on any release. getDPM and getAdminComponent supply the manager and the
 * DPMReceiver component that the checks share.
 */
package com.mimelix.util;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mimelix.host.DPMReceiver;

public class DmpUtil {
    /**
     * The || short-circuits, so the profile-owner query runs only when the device-owner check
     * returned false.
     */
    public static boolean isDeviceOrProfileOwnerApp(Context context){
        return isDeviceOwnerApp(context)||isProfileOwnerApp(context);
    }
    /**
     * Any exception from the lookup is logged and reported as not active, so callers only ever see
     * true or false.
     */
    private static boolean isDeviceAdminActive(Context context) {
        boolean isActive=false;
        try {
            DevicePolicyManager dpm=getDPM(context);
            isActive=dpm.isAdminActive(getAdminComponent(context));
        } catch (Exception e) {
            Log.e("zlf","======isDeviceAdminActive======exception info:"+Log.getStackTraceString(e));
        }
        return isActive;
    }
    /**
     *  设备所有者权限
     * @param context
     * @return true and false
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isDeviceOwnerApp(Context context) {
        // DevicePolicyManager.isDeviceOwnerApp exists only from API 18, so older releases always
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            DevicePolicyManager manager =  getDPM(context);
            if (manager.isDeviceOwnerApp(context.getPackageName())) {
                return true;
            } else {
                Log.e("zlf","======isDeviceOwnerApp======false");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 配置文件所有者权限
     * @param context
     * @return true and false
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isProfileOwnerApp(Context context) {
        boolean flag = false;
        // isProfileOwnerApp exists from API 21; on older releases flag keeps its false default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DevicePolicyManager manager = getDPM(context);
            flag = manager.isProfileOwnerApp(context.getPackageName());
        }
        return flag;
    }

    /**
     * 获取设备策略管理器
     * @param context
     * @return
     */
    public static DevicePolicyManager getDPM(Context context){
        // A null context gives null instead of an exception.
        if (null == context) {
            return null;
        } else {
            return (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
    }

    /**
     * 获取设备激活组件
     * @param context
     * @return
     */
    public static ComponentName getAdminComponent(Context context){
        if (null == context) {
            return null;
        } else {
            // This component names DPMReceiver in this app's package, and is the admin identity
            // that isDeviceAdminActive passes to isAdminActive.
            return new ComponentName(context, DPMReceiver.class);
        }
    }
}
