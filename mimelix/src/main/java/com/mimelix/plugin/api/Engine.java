/*
 * Static helpers and flags shared by the policy code: showing or dismissing the lock screen,
 * normalising rule times to two-digit form, and asking the main screen to reload by broadcast.
 */
package com.mimelix.plugin.api;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mimelix.plugin.ui.LockScreenActivity;
import com.mimelix.plugin.ui.UIActivity;
import com.mimelix.util.JsonUtil;

public class Engine {

    /**
     * System apps that stay visible: matched by label or package name (filterWhiteSystem) and by
     * package name (unhideAllInstallAppsWithoutHideApps).
     */
    public static String defSysApps = "设置,电话,短信,相机,信息,联系人,"
            + "com.android.settings,com.android.phone,com.android.dialer,com.android.mms,"
            + "com.android.messaging,com.android.contacts,com.android.camera,com.android.camera2";

    /** Follows the screen-off and user-present broadcasts. */
    public static boolean isScreenOn = true;

    public static int lastUnbind = 0;

    public static void lockScreen(Context context, boolean lock) {
        // Locking starts the activity directly; unlocking only sends the UNLOCK_SCREEN broadcast,
        // so nothing closes unless a receiver for it is registered.
        if (lock) {
            // NEW_TASK is required because the context passed in need not be an activity.
            context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            context.sendBroadcast(new Intent(LockScreenActivity.UNLOCK_SCREEN));
        }
    }

    /**
     * A rule's "H:mm" time as "HH:mm"; "" when missing or malformed.
     */
    public static String getHourMin(JsonObject rule, String key) {
        String[] hourMin = JsonUtil.getString(rule, key).split(":");
        try {
            // Example: "7:5" gives "07:05" and " 9 : 30 " gives "09:30"; a value with no colon
            // makes hourMin[1] throw, and "" is returned.
            return String.format("%02d:%02d", Integer.parseInt(hourMin[0].trim()), Integer.parseInt(hourMin[1].trim()));
        } catch (Exception e) {
            return "";
        }
    }

    public static void refreshMainActivity(Context context) {
        context.sendBroadcast(new Intent(UIActivity.REFRESH_UI));
    }
}
