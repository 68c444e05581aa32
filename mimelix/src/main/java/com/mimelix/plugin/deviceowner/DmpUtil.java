/*
 * Static helpers that give the DevicePolicyManager and the DPMReceiver admin component for a
 * context, and test whether the calling package is device owner or profile owner. API-level checks
 * make the owner tests return false on older platforms without querying. DeviceOwnerManager runs
 * these before every policy call.
 */
package com.mimelix.plugin.deviceowner;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mimelix.host.DPMReceiver;

public class DmpUtil
{
    /**
     * 判断当前app是否为设备所有者(Device Owner)或配置所有者(profile owner)，
     * 可用于判断SDK功能是否可用。
     *
     * @param context Context，插件运行的上下文环境
     * @return boolean，是否可用(true为可用，否则不可用)
     */
    public static boolean isDeviceOrProfileOwnerApp(Context context)
    {
        // Short-circuits: the profile owner query runs only when the app is not device owner.
        return isDeviceOwnerApp(context) || isProfileOwnerApp(context);
    }

    /**
     * Returns false on any exception; for example, a null context makes getDPM return null, and
     * the resulting NullPointerException is caught here.
     */
    private static boolean isDeviceAdminActive(Context context)
    {
        boolean active = false;
        try
        {
            DevicePolicyManager manager = DmpUtil.getDPM(context);
            active = manager.isAdminActive(DmpUtil.getAdminComponent(context));
        }
        catch (Exception ex)
        {
            Log.e("zlf","======isDeviceAdminActive======exception info:"+ Log.getStackTraceString(ex));
        }

        return active;
    }

    /**
     * 判断app是否为设备所有者(device owner),
     * SDK 18或以上才有该函数.
     *
     * @param context Context
     * @return boolean，当前App（运行插件的App）是设备所有者返回true
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isDeviceOwnerApp(Context context)
    {
        boolean result = false;
        // Below API 18 this returns false without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // There is no null check: a null context makes getDPM return null, and the next call
            // throws NullPointerException to the caller instead of returning false.
            DevicePolicyManager manager = DmpUtil.getDPM(context);
            //isDeviceOwnerApp
            if (manager.isDeviceOwnerApp(context.getPackageName()))
            {
                result = true;
            }
            else
            {
                result = false;

            }

        }
        return result;

    }

    /**
     * 判断app是否为配置所有者(profile owner),
     * SDK 21或以上才有该函数.
     *
     * @param context Context
     * @return boolean，当前App（运行插件的App）是配置所有者则返回true,否则false
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isProfileOwnerApp(Context context)
    {
        boolean result = false;
        // Below API 21 this returns false without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            DevicePolicyManager manager = DmpUtil.getDPM(context);
            //isProfileOwnerApp
            if (manager.isProfileOwnerApp(context.getPackageName()))
            {
                result = true;
            }
            else
            {
                result = false;
            }

        }
        return result;
    }


    /**
     * Returns null for a null context; otherwise it returns the system device policy service.
     */
    public static DevicePolicyManager getDPM(Context context)
    {
        if (context == null)
        {
            return null;
        }
        return (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }


    /**
     * Builds a new ComponentName on every call. Instances compare equal by package and class, so
     * separate calls name the same admin.
     */
    public static ComponentName getAdminComponent(Context context)
    {
        if (context == null)
        {
            return null;
        }

        return new ComponentName(context, DPMReceiver.class);
    }

}
