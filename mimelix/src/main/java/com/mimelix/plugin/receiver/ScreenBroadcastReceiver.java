/*
 * Tracks screen state in the static Engine.isScreenOn flag. The flag is cleared when the screen
 * turns off and set only when the user unlocks, so turning the screen on without unlocking just
 * logs and leaves the flag false on the lock screen.
 */
package com.mimelix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimelix.plugin.api.Engine;
import com.mimelix.util.MLog;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    private String action = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 开屏
            MLog.info("开屏 ！！！！！");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 锁屏
            MLog.info("锁屏 ！！！！！");
            Engine.isScreenOn = false;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MLog.info("屏幕解锁 ！！！！！");
            Engine.isScreenOn = true;
        }
    }
}
