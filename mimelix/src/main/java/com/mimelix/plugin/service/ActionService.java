/*
 * Runs the app's background actions one intent at a time on the IntentService worker thread,
 * choosing the action from the integer action extra. Handlers call Api for server reporting,
 * AppEnableUtil for unbinding, DeviceOwnerManager for device-owner changes and
 * SharedPreferenceUtil for stored state, and the unbind paths end with a refresh broadcast.
 * Because work runs in sequence, a delayed alias request sleeps on the same thread and holds back
 * every action queued behind it.
 */
package com.mimelix.plugin.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.mimelix.util.Api;
import com.mimelix.util.AppEnableUtil;
import com.mimelix.util.JsonUtil;
import com.mimelix.util.MLog;
import com.mimelix.util.SharedPreferenceUtil;
import com.mimelix.util.TimeUtil;
import com.google.gson.JsonArray;

import java.util.Date;

public class ActionService extends IntentService {


    /**
     * These codes travel in the action extra and only need to match the switch in onHandleIntent.
     * jpush_bksh_devicename has no case there, because PushMessageReceiver handles that command
     * itself.
     */
    public static final int jpush_bksh_unbind = 1;       //极光平台 解绑信能通
    public static final int jpush_bksh_unbindandundo = 2;
    public static final int jpush_bksh_rule = 3;
    public static final int jpush_bksh_pay = 4;          //续费
    public static final int jpush_bksh_overtime = 5;     // 超时未绑定
    public static final int jpush_bksh_devicename = 6;   //修改名称


    public static final int app_install = 12;
    public static final int app_uninstall = 13;
    public static final int sync_system_time = 11;      //同步系统时间
    public static final int remove_do = 15;        //解绑并移除 DO
    public static final int set_jpush_alias = 14;


    /**
     * The no-argument constructor lets the system create the service, and the name is given to its
     * worker thread.
     */
    public ActionService() {
        super("ActionService");
    }


    public ActionService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            MLog.debug("onHandleIntent  " + intent.getIntExtra("action", 0));
            // A missing action extra reads as 0, which matches no case, so the intent is ignored.
            // remove_do unbinds and drops device-owner state without reporting a bind status.
            switch (intent.getIntExtra("action", 0)) {
                case jpush_bksh_unbind:
                    bkshUnbind();
                    break;
                case jpush_bksh_unbindandundo:
                    bkshUnbindAndUndo();
                    break;
                case jpush_bksh_rule:
                    bkshRule();
                    break;
                case jpush_bksh_pay:
                    bkshpay();
                    break;
                case jpush_bksh_overtime:
                    bkshOvertime();
                    break;
                case sync_system_time:
                    syncSystemTime();
                    break;


                case app_install:
                    appChange("add", intent.getStringExtra("app"));
                    break;
                case app_uninstall:
                    appChange("del", intent.getStringExtra("app"));
                    break;
                case set_jpush_alias:
                    setAlias(intent.getIntExtra("delay", 0));
                    break;
                case remove_do:
                    AppEnableUtil.unbind(this);
                    setRemoveDO();
                    break;
            }
        }
    }

    /**
     * Blocks the worker thread for delay ms, and an interrupt just ends the wait early. The alias
     * is the stored device id, sent with sequence number 1, and its result comes back through
     * onAliasOperatorResult; an empty id sends nothing.
     */
    private void setAlias(int delay) {

        MLog.debug("setAlias : delay " + delay);

        if (delay > 0) {
            try {
                Thread.sleep(delay);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String alias = SharedPreferenceUtil.getInstance(this).getDid();

        if (!TextUtils.isEmpty(alias)) {
            JPushInterface.setAlias(this, 1, alias);
            MLog.debug("setAlias : " + alias);
        }


    }

    /**
     * The event add is labelled 安装 and del 卸载 for deviceEvent, and any other event leaves the
     * label null. The raw event goes to uploadEvent, and updateApps runs only when AppEnableUtil
     * returns a non-empty list.
     */
    private void appChange(String event, String packageName) {
        MLog.info("appChange :" + event + "  " + packageName);
        String act =null;
        MLog.info("appChange  key:" + event);
        if("add".equals(event)){
            act = "安装";
        }else if("del".equals(event)){
            act = "卸载";
        }
        String appName = SharedPreferenceUtil.getInstance(this).getAppLabel(packageName);

        Api api = new Api(this);
        api.uploadEvent(event, JsonUtil.newJsonObject("app", packageName));
        api.deviceEvent(act, appName);

        JsonArray appList = AppEnableUtil.getLaunchAppsJson(this, event, packageName, appName);

        if (appList != null && appList.size() > 0) {
            api.updateApps(appList);
        }
    }

    private void bkshUnbind() {
        AppEnableUtil.unbind(this);
        Api api = new Api(this);
        api.updateBindStatus(Api.BIND_STATUS_UNBIND, null);
        reFreshUI();
    }

    /**
     * Works like bkshUnbind, but also releases the device-owner lock before reporting, and reports
     * BIND_STATUS_CLEANDO instead of BIND_STATUS_UNBIND.
     */
    private void bkshUnbindAndUndo() {
        AppEnableUtil.unbind(this);
        setRemoveDO();
        Api api = new Api(this);
        api.updateBindStatus(Api.BIND_STATUS_CLEANDO, null);
        reFreshUI();
    }

    /**
     * Rule receipt is reported only after getRulesRemote returns true; a failed fetch sends no
     * status.
     */
    private void bkshRule() {
        MLog.debug("bkshRule");
        boolean ret = new Api(this).getRulesRemote();
        if (ret) {
            new Api(this).updateRuleStatus(Api.RULE_STATUS_RECEIVED);
        }
    }


    private void bkshpay() {
    }

    private void bkshOvertime() {
    }


    public void setRemoveDO() {
        MLog.debug("setRemoveDO : ");
        DeviceOwnerManager.getInstance().lockDevice(this, false);
    }

    /**
     * Server time counts as in sync only when it is strictly within 5 minutes either side of the
     * device clock. With the server at 10:00:00, a device at 10:04:59 passes and gets
     * setAutoTimeRequired(true), while 10:05:00 fails. An empty response stores nothing and keeps
     * the previous flag.
     */
    private void syncSystemTime() {
        String time = new Api(this).syncServertime();
        if (!TextUtils.isEmpty(time)) {
            long timestamp = TimeUtil.getCurrentTime(new Date(time));
            long min5 = (5 * 60 * 1000);        //5 分钟
            long currentTime = System.currentTimeMillis();
            //判断和服务器误差
            if (timestamp > (currentTime - min5) && timestamp < (currentTime + min5)) {
                DeviceOwnerManager.getInstance().setAutoTimeRequired(true);
                SharedPreferenceUtil.getInstance(this).setTimeSync(true);
            } else {
                SharedPreferenceUtil.getInstance(this).setTimeSync(false);
            }
        }
    }

    private void reFreshUI() {
        MLog.info("sendBroadcast reFreshUI");
        Intent intent = new Intent();
        intent.setAction("com.beike.plusin.refresh");
        getApplicationContext().sendBroadcast(intent);
    }
}
