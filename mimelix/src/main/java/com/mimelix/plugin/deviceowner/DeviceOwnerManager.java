/*
 * Wraps Android DevicePolicyManager calls for an app that must be device owner or profile owner.
 * It covers user restrictions, the camera, uninstall blocking, hidden apps, lock-task packages,
 * master mute and dropping owner status. Nearly every action first asks
 * DmpUtil.isDeviceOrProfileOwnerApp and, when that fails, logs and returns false or nothing.
 * Exceptions are mostly caught and either logged or dropped. Most methods fetch the manager and
 * admin component fresh from BkshApp.mContext, while setApplicationHidden and setLockTaskPackages
 * read the statics cached by getInstance. lockDevice combines several restrictions, and
 * setUninstall keeps a persisted set of packages so that later calls can undo earlier blocks.
 */
package com.mimelix.plugin.deviceowner;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.util.Log;

import com.mimelix.host.DPMReceiver;
import com.mimelix.plugin.BkshApp;
import com.mimelix.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceOwnerManager {
    static String TAG = "DeviceOwnerManager";

    /**
     * Lazily created shared instance. The two statics below are written only inside getInstance
     * and are read only by setApplicationHidden and setLockTaskPackages; every other method uses
     * local copies of the same name.
     */
    private static DeviceOwnerManager deviceOwnerManager;
    static DevicePolicyManager mDevicePolicyManager;
    static ComponentName admin;

    /**
     * The statics are filled only when the instance is first created. If BkshApp.mContext is null
     * at that moment, DmpUtil returns null for both and they stay null, which is why the cached
     * admin is null-checked before use.
     */
    public static DeviceOwnerManager getInstance() {
        if (deviceOwnerManager == null) {
            deviceOwnerManager = new DeviceOwnerManager();
            mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
            admin = DmpUtil.getAdminComponent(BkshApp.mContext);

        }
        return deviceOwnerManager;
    }

    /**
     * Probes three features by switching each on and then off, reading the state after each step,
     * so DoMethod can mark a feature available when the two readings differ. For example, if the
     * restriction is added and later cleared, the readings are true then false and availability is
     * true; if the app is not owner, both readings are false. Every probed feature is left
     * switched off, whatever it was before.
     */
    public ArrayList<DoMethod> testMethods() {
        ArrayList<DoMethod> doMethods = new ArrayList<>();

        // no_install_apps
        {
            DoMethod doMethod = new DoMethod();
            doMethod.setMethodName("no_install_apps");
            disAllowInstallApps(true);
            // The reading must come after the setter so it reflects the just-applied state.
            // getUserRestrictions yields false below API 24, so both install probes report
            // unavailable there.
            doMethod.setFirstStatus(getUserRestrictions("no_install_apps"));

            // Clearing second gives the opposite reading and leaves the restriction removed.
            disAllowInstallApps(false);
            doMethod.setSecondStatus(getUserRestrictions("no_install_apps"));

            doMethods.add(doMethod);
        }

        // no_uninstall_apps
        {
            DoMethod doMethod = new DoMethod();
            doMethod.setMethodName("no_uninstall_apps");
            disAllowUnInstallApps(true);
            doMethod.setFirstStatus(getUserRestrictions("no_uninstall_apps"));

            disAllowUnInstallApps(false);
            doMethod.setSecondStatus(getUserRestrictions("no_uninstall_apps"));

            doMethods.add(doMethod);
        }

        // disAllowCamera
        {
            DoMethod doMethod = new DoMethod();
            doMethod.setMethodName("DisAllowCamera");
            disAllowCamera(true);
            doMethod.setFirstStatus(getCameraDisable());

            disAllowCamera(false);
            doMethod.setSecondStatus(getCameraDisable());

            doMethods.add(doMethod);
        }

        return doMethods;
    }

    // Clears this app's device owner / profile owner status
    public void cleanDO(Context context) {

        // The ownership check uses BkshApp.mContext, while all later steps use the passed context.
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        DevicePolicyManager aDPM;
        ComponentName aComponentName;
        try {
            aDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Same admin component that DmpUtil.getAdminComponent builds, pointing at DPMReceiver
            // in the caller's package.
            aComponentName = new ComponentName(context, DPMReceiver.class);
            Log.d(TAG, "Setting ： mComponentName" + aComponentName);

            // Stops without clearing anything when the service is missing or the receiver is not
            // an active admin, because clearing needs an active admin.
            if ((aDPM != null) && (aComponentName != null)) {
                if (!aDPM.isAdminActive(aComponentName)) /* isAdminActive */ {
                    Log.d(TAG, "isAdminActive ： false");
                    return;
                } else {
                    Log.d(TAG, "isAdminActive ： true");
                }
            } else {
                return;
            }
            //admin object exist and is admin active
        } catch (Exception e) {
            // Any failure while looking up the service ends the method before any owner status is
            // touched.
            return;
        }

        // Device owner status is cleared by package name and profile owner status by component.
        // Each step sits in its own try, so a failure in the first still lets the second run; both
        // failures are silently ignored.
        try {
            if (aDPM.isDeviceOwnerApp(context.getPackageName())) {
                aDPM.clearDeviceOwnerApp(context.getPackageName());
            }
        } catch (Exception e) {

        }

        try {
            if (aDPM.isProfileOwnerApp(context.getPackageName())) {
                aDPM.clearProfileOwner(aComponentName);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Below API 21 this does nothing. The camera policy is set for this app's admin component, and
     * errors are only logged.
     */
    public void disAllowCamera(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);
                mDevicePolicyManager.setCameraDisabled(mComponentName, disAllow);
            }

        } catch (Exception ex) {
            Log.e(TAG, "exception while disAllowCamera:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns false when not owner, below API 21, or on an exception, so false cannot tell "camera
     * allowed" apart from "state unknown".
     */
    public boolean getCameraDisable() {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return false;
        }

        boolean status = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);
                status = mDevicePolicyManager.getCameraDisabled(mComponentName);
            }

        } catch (Exception ex) {
            Log.e(TAG, "exception while disAllowCamera:" + Log.getStackTraceString(ex));
        }
        return status;
    }

    /**
     * The stored WHITELIST set holds the packages this method blocked last time. Each call
     * unblocks all of them, then blocks the new list only when uninstallBlocked is true, and
     * stores what it blocked. For example, with {a,b} stored, calling ([b,c], true) unblocks a and
     * b, blocks b and c, and stores {b,c}; calling with false stores an empty set.
     */
    public void setUninstall(List<String> packageName, boolean uninstallBlocked) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            // First unblock every package stored in the previous whitelist
            Set<String> whiteListOld = SharedPreferenceUtil.getInstance(BkshApp.mContext).getStringSet(SharedPreferenceUtil.WHITELIST);
            for (String pname : whiteListOld) {
                setUninstallBlocked(pname, false);
            }
            // Then block the new packages and store them; unblocking stores an empty set
            Set<String> whiteListNew = new HashSet<String>();
            if (uninstallBlocked) {
                for (String pname : packageName) {
                    setUninstallBlocked(pname, uninstallBlocked);
                    // A package is recorded even when setUninstallBlocked returned false for it.
                    whiteListNew.add(pname);
                }
            }
            // Saved last, so an exception earlier in the loop leaves the previous set stored while
            // some packages may already have changed.
            SharedPreferenceUtil.getInstance(BkshApp.mContext).setStringSet(SharedPreferenceUtil.WHITELIST, whiteListNew);
        } catch (Exception ex) {
        }
    }

    public boolean setUninstallBlocked(String packageName, boolean uninstallBlocked) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return false;
        }

        // True once the call went through; failures are logged and return false.
        try {
            // Below API 21 this falls through to return false without logging.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);
                mDevicePolicyManager.setUninstallBlocked(mComponentName, packageName, uninstallBlocked);
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception  setUninstallBlocked:" + Log.getStackTraceString(ex));
        }
        return false;
    }

    /**
     * Adds or clears DISALLOW_ADD_USER through setUserRestriction, which repeats the ownership
     * check.
     */
    public void disAllowAddUser(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUserRestriction(disAllow, UserManager.DISALLOW_ADD_USER);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception  disAllowAddUser:" + Log.getStackTraceString(ex));
        }
    }

    public void disAllowInstallApps(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUserRestriction(disAllow, UserManager.DISALLOW_INSTALL_APPS);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception  disAllowInstallApps:" + Log.getStackTraceString(ex));
        }
    }

    public void disAllowUnInstallApps(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUserRestriction(disAllow, UserManager.DISALLOW_UNINSTALL_APPS);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception  disAllowUnInstallApps:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Needs API 24 or higher and returns false below it. It reads the Bundle of restrictions this
     * admin has set, keyed by the UserManager constant values; for example, the literal
     * "no_install_apps" used in testMethods is the value of DISALLOW_INSTALL_APPS. A key that is
     * absent reads as false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean getUserRestrictions(String restrictionKey) {
        boolean isCurUserRes = false;
        try {
            if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
                Log.d(TAG, "we are not device or profile owner app~");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                    ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);

                    Bundle userRestrictions = mDevicePolicyManager.getUserRestrictions(mComponentName);
                    Object currentRestriction = userRestrictions.get(restrictionKey);
                    // A value that is not a Boolean throws ClassCastException, which is logged,
                    // and the method returns false.
                    isCurUserRes = currentRestriction != null && (Boolean) currentRestriction;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "======getUserRestrictions======exception info:" + Log.getStackTraceString(ex));
        }

        return isCurUserRes;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUserRestriction(boolean disAllow, String key) {
        try {
            Log.d(TAG, "setUserRestriction,disAllow:" + disAllow + ",key:" + key);
            if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
                Log.d(TAG, "we are not device or profile owner app~");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                    ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);

                    if (disAllow) {
                        mDevicePolicyManager.addUserRestriction(mComponentName, key);
                    } else {
                        mDevicePolicyManager.clearUserRestriction(mComponentName, key);
                    }
                }
            }



        } catch (Exception ex) {
            Log.e(TAG, "setUserRestriction ERROR,disAllow:" + disAllow + ",key:" + key + ",exception info:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Uses the statics cached by getInstance and returns the platform's result, which is true when
     * the package's hidden state was applied. It returns false when not owner, below API 21, when
     * admin is null, or on a silently ignored exception.
     */
    public boolean setApplicationHidden(String packageName, boolean hidden) {
        boolean res = false;
        try {
            if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
                Log.d(TAG, "we are not device or profile owner app~");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(admin!=null) {
                        res = mDevicePolicyManager.setApplicationHidden(admin, packageName, hidden);
                    }else{
                        Log.d(TAG, "admin == null");
                    }
                }
            }
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * Fetches a fresh manager and component. Not owner, below API 21, or an exception all give
     * false, the same as "not hidden".
     */
    public boolean isApplicationHidden(String packageName) {
        boolean res = false;
        try {
            if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
                Log.d(TAG, "we are not device or profile owner app~");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
                    ComponentName admin = DmpUtil.getAdminComponent(BkshApp.mContext);
                    res = mDevicePolicyManager.isApplicationHidden(admin, packageName);
                }
            }
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * true blocks changes to the date and time settings through the DISALLOW_CONFIG_DATE_TIME user
     * restriction; false clears it.
     */
    public void setAutoTimeRequired(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "setAutoTimeRequired=====DISALLOW_CONFIG_DATE_TIME====" + disAllow);
                setUserRestriction(disAllow, UserManager.DISALLOW_CONFIG_DATE_TIME);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception while setAutoTimeRequired:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns false when not owner, below API 21, when the cached admin is null, or on an exception.
     */
    public boolean setLockTaskPackages(String[] packages) {
        boolean ret = false;
        try {
            if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
                Log.d(TAG, "we are not device or profile owner app~");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (admin != null) {
                        // The given array replaces the whole allowed lock-task list, so an empty
                        // array leaves no package allowed.
                        mDevicePolicyManager.setLockTaskPackages(admin, packages);
                        ret = true;
                    } else {
                        Log.d(TAG, "admin == null");
                    }
                }
            }
        } catch (Exception ex){
        }
        return ret;
    }

    /**
     * Adds or clears DISALLOW_FACTORY_RESET; failures are logged.
     */
    public void disallowFactoryReset(boolean disAllow) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "disAllowInstallApps=====allow====" + disAllow);
                setUserRestriction(disAllow, UserManager.DISALLOW_FACTORY_RESET);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception while disAllowInstallApps:" + Log.getStackTraceString(ex));
        }
    }

    public void setMasterVolumeMuted(boolean muted) {
        if (!DmpUtil.isDeviceOrProfileOwnerApp(BkshApp.mContext)) {
            Log.d(TAG, "we are not device or profile owner app~");
            return;
        }
        try {
            // There is no SDK check here.
            DevicePolicyManager mDevicePolicyManager = DmpUtil.getDPM(BkshApp.mContext);
            ComponentName mComponentName = DmpUtil.getAdminComponent(BkshApp.mContext);
            // Mutes or unmutes all device volume for this admin; failures are logged.
            mDevicePolicyManager.setMasterVolumeMuted(mComponentName, muted);
        } catch (Exception ex) {
            Log.e(TAG, "exception while setMasterVolumeMuted:" + Log.getStackTraceString(ex));
        }

    }

    // Applies or lifts the device lock restrictions; unlocking also clears the owner status
    public void lockDevice(Context context, boolean lock) {

        // The order matters: every step below needs owner status, so cleanDO must run last. Once
        // it runs, each ownership check returns early and nothing more can be changed.
        disAllowAddUser(lock);
        disallowFactoryReset(lock);
        setAutoTimeRequired(lock);

        // Blocks or unblocks uninstalling this app itself, alongside the restrictions above.
        setUninstallBlocked(context.getPackageName(), lock);
        if (!lock) {
            cleanDO(context);
        }
    }


}
