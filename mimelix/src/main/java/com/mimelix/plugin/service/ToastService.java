/*
 * Started service that shows one toast for each start request and then stops.
 */
package com.mimelix.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows the "msg" extra as a toast.
 */
public class ToastService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String msg = intent == null ? null : intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        // Stopping with startId leaves the service running if a newer start request has arrived
        // since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
