/*
 * Entry screen that finishes itself in onResume and then, still within that call, starts the
 * background setup. A worker thread locks the device through DeviceOwnerManager and runs the
 * token, config and rule requests in order. ActionService is asked to set the alias and, if
 * needed, to sync the time. The shared floating view is shown only with overlay permission plus
 * device or profile owner status; otherwise UIActivity opens directly. getFollowTouchView is also
 * used by LockScreenActivity to switch the view between normal and blank mode.
 */
package com.mimelix.plugin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mimelix.plugin.R;
import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.mimelix.plugin.deviceowner.DmpUtil;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.Api;
import com.mimelix.util.AppEnableUtil;
import com.mimelix.util.MLog;
import com.mimelix.util.SharedPreferenceUtil;
import com.qihoo360.replugin.loader.a.PluginActivity;
import com.sun.floatwindow.basefloat.FloatWindowParamManager;
import com.sun.floatwindow.basefloat.FollowTouchView;

public class MainActivity extends PluginActivity{

    /**
     * This is a single process-wide instance. It is built from the application context, so it
     * keeps no reference to the activity that first asked for it.
     */
    private static FollowTouchView mFollowTouchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

    }

    /**
     * Any touch opens UIActivity and ignores the event, which is why onResume can pass null.
     * FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an activity.
     */
    static View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Context c = v.getContext();
            c.startActivity(new Intent(c, UIActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
    };

    public static FollowTouchView getFollowTouchView(Context context, boolean blankMode) {
        if (mFollowTouchView == null) {
            mFollowTouchView = new FollowTouchView(context.getApplicationContext(), otl);
        }

        // Blank mode sets the label with a null listener. Normal mode sets the other label and
        // restores otl as the listener.
        if (blankMode) {
            mFollowTouchView.setText("禁用模式", null);
        } else {
            mFollowTouchView.setText("贝壳守护", otl);
        }

        Log.d("ftv", "ftv:" + (mFollowTouchView == null ? "null" : mFollowTouchView.toString() + mFollowTouchView.getVisibility()));
        return mFollowTouchView;
    }

    public void init() {

        MLog.debug("start init thread");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The steps run in order, so an exception in any one of them skips the rest and is
                // only logged.
                try {
                    DeviceOwnerManager.getInstance().lockDevice(MainActivity.this, true);

                    Api api = new Api(MainActivity.this);
                    api.getToken(true);
                    api.cnfList();
                    api.getRulesRemote();

                } catch (Exception e) {
                    MLog.error("init failed " + e);

                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // The activity is marked finishing first, and everything below still runs during this
        // call. An exception from super.onResume is swallowed, so setup continues regardless.
        super.finish();
        try {
            super.onResume();
        } catch (Exception e) {

        }

        init();

        MLog.debug("start ActionService");

        MLog.debug("now start ActionService");
        Intent newIntent = new Intent(this, ActionService.class);
        newIntent.putExtra("action", ActionService.set_jpush_alias);
        newIntent.putExtra("delay", 0);
        startService(newIntent);

        AppEnableUtil.filterWhiteSystem(this);

        // Time sync is requested only while the stored time-sync flag is false.
        if (!SharedPreferenceUtil.getInstance(this).getTimeSync()) {
            startService(new Intent(this, ActionService.class).putExtra("action", ActionService.sync_system_time));
        }

        if (FloatWindowParamManager.checkPermission(getApplicationContext()) &&
                DmpUtil.isDeviceOrProfileOwnerApp(getApplicationContext())) {
            getFollowTouchView(this, false).show();

        } else {
            // The mode_text view serves only as the source of a context for otl. The event
            // argument is null.
            otl.onTouch(findViewById(R.id.mode_text), null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
