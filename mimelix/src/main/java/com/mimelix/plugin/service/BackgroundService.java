/*
 * Long-lived started service that, when created, starts two HandlerThreads, sends each handler a
 * first message and registers a ScreenBroadcastReceiver for screen on, screen off and unlock
 * events; onDestroy undoes all of this. The first handler keeps itself running by re-posting, the
 * second only passes its message to the base Handler, and binding is not supported.
 */
package com.mimelix.plugin.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.mimelix.plugin.receiver.ScreenBroadcastReceiver;

import java.util.List;

public class BackgroundService extends Service{
    private Handler testHandler;
    private HandlerThread testThread;


    public static long daemonRate = 5000;
    private Handler mDaemonTaskHandler;
    private HandlerThread mDaemonTaskThread;

    private ScreenBroadcastReceiver mScreenReceiver;



    @Override
    public void onCreate() {
        super.onCreate();
        // The handlers are created inside startBackgroundThread, so it must run before the first
        // messages are sent, or those sends would reach null fields.
        startBackgroundThread();
        testHandler.sendEmptyMessage(0);
        mDaemonTaskHandler.sendEmptyMessage(0);

        // The receiver is kept in a field so that onDestroy can unregister the same instance.
        // Screen on and off broadcasts reach only receivers registered at runtime like this one.
        mScreenReceiver = new ScreenBroadcastReceiver();
        registerListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (intent.getIntExtra("type",0) == 1)){
        }
        return super.onStartCommand(intent, flags, startId);
    }



    public void unregisterListener(){
        unregisterReceiver(mScreenReceiver);
    }

    private void registerListener(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver,filter);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startBackgroundThread(){
        testThread = new HandlerThread("background");
        testThread.start();
        testHandler = new Handler(testThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The handler re-posts to itself every 60 s, so this loop runs until onDestroy
                // quits its thread. It does no other work.
                testHandler.sendEmptyMessageDelayed(0, 60 * 1000);
            }
        };


        mDaemonTaskThread = new HandlerThread("mDaemonTaskThread");
        mDaemonTaskThread.start();
        mDaemonTaskHandler = new Handler(mDaemonTaskThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Scans every running service and returns true on the first whose class name equals
     * BackgroundService; a null or empty list gives false.
     */
    private static boolean isServiceRunning(Context context){
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(Integer.MAX_VALUE);
        if (info == null || info.size() == 0) return false;
        for (ActivityManager.RunningServiceInfo serviceInfo : info) {
            if("BackgroundService".equals(serviceInfo.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }



    @Override
    public void onDestroy() {
        // Unregisters the receiver first, then quits both loopers; quit drops pending messages,
        // including the next self re-post.
        super.onDestroy();
        unregisterListener();
        testThread.quit();
        mDaemonTaskThread.quit();
    }
}
