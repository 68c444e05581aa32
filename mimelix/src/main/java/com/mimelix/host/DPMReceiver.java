/*
 * Logs the device-admin enable and disable callbacks and does nothing else; DevicePolicyManager
 * calls need a component to name as the admin, and this receiver is that component.
 */
package com.mimelix.host;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The app's device-admin component; every DevicePolicyManager call names it as the admin.
 */
public class DPMReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        Log.d("DPMReceiver", "device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Log.d("DPMReceiver", "device admin disabled");
    }
}
