/*
 * Receives JPush SDK callbacks and turns them into local app actions. Custom messages are first
 * rebroadcast unchanged, then matched against fixed command strings. Each matched command starts
 * ActionService with an integer action code. The device-name command is the exception: it is
 * parsed here and saved to SharedPreferenceUtil, followed by a refresh broadcast. Arriving
 * notifications are shown through ToastService, tag, alias and mobile-number results go to
 * TagAliasOperatorHelper before the SDK base class, and an alias result with error code 6002
 * schedules a delayed retry through ActionService; the remaining callbacks only log.
 */
package com.mimelix.plugin.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.mimelix.plugin.BkshApp;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.plugin.service.ToastService;
import com.mimelix.util.MLog;
import com.mimelix.util.SharedPreferenceUtil;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        MLog.debug("[onMessage] " + customMessage);
        // Null messages are dropped. Every other message, command or not, is broadcast as
        // com.beike.plusin.push with its text in the push extra before any dispatch, using the
        // app-wide BkshApp.mContext rather than the callback context.
        if(customMessage != null){
            String cmd = customMessage.message;
            Intent intent = new Intent();
            intent.setAction("com.beike.plusin.push");
            intent.putExtra("push", cmd);
            BkshApp.mContext.sendBroadcast(intent);

            // The five fixed commands are matched whole and case-insensitively, so JPUSH_BKSH_RULE
            // also starts the rule action. Each one only forwards an action code, so the real work
            // runs on ActionService's worker thread.
            if("jpush_bksh_unbind".equalsIgnoreCase(cmd)){
                Intent post = new Intent(context, ActionService.class);
                post.putExtra("action", ActionService.jpush_bksh_unbind);
                context.startService(post);
            } else if ("jpush_bksh_unbindandundo".equalsIgnoreCase(cmd)) {
                Intent post = new Intent(context, ActionService.class);
                post.putExtra("action", ActionService.jpush_bksh_unbindandundo);
                context.startService(post);

            } else if ("jpush_bksh_rule".equalsIgnoreCase(cmd)) {
                Intent post = new Intent(context, ActionService.class);
                post.putExtra("action", ActionService.jpush_bksh_rule);
                context.startService(post);

            } else if ("jpush_bksh_pay".equalsIgnoreCase(cmd)) {
                Intent post = new Intent(context, ActionService.class);
                post.putExtra("action", ActionService.jpush_bksh_pay);
                context.startService(post);

            } else if ("jpush_bksh_overtime".equalsIgnoreCase(cmd)) {
                Intent post = new Intent(context, ActionService.class);
                post.putExtra("action", ActionService.jpush_bksh_overtime);
                context.startService(post);

            } else if (cmd.contains("jpush_bksh_devicename")) {
                // For jpush_bksh_devicename:Tom:Smith the split gives three parts, storing Tom as
                // CHILDNAME and Smith as FAMILYNAME, while jpush_bksh_devicename::Smith stores
                // only FAMILYNAME. String.split drops trailing empty parts, so
                // jpush_bksh_devicename: gives one part and does nothing, not even the refresh.
                String[] names = cmd.split(":");
                if (names.length >= 2) {
                    String childName = names[1];
                    if(!childName.isEmpty()) {
                        SharedPreferenceUtil.getInstance(context).setString(SharedPreferenceUtil.CHILDNAME, childName);
                    }
                    if (names.length > 2) {
                        String familyName = names[2];
                        if(!familyName.isEmpty()){
                            SharedPreferenceUtil.getInstance(context).setString(SharedPreferenceUtil.FAMILYNAME, familyName);
                        }
                    }
                    // The refresh is sent whenever at least two parts exist, even if both names
                    // were empty and nothing was stored; ActionService sends this same action
                    // after unbinding.
                    Intent refresh = new Intent();
                    refresh.setAction("com.beike.plusin.refresh");
                    BkshApp.mContext.sendBroadcast(refresh);
                }

            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
    }

    /**
     * Reads the extra the SDK attaches to a notification button and only logs which of the three
     * known values arrived; no action is started.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }

    }


    /**
     * Every arriving notification is echoed through ToastService. For title Hi and content Yo the
     * msg extra is 标题 :Hi消息:Yo, with no separator between the two parts.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        MLog.debug("[onNotifyMessageArrived] " + message);
        Intent in = new Intent(context, ToastService.class);
        in.putExtra("msg", "标题 :" + message.notificationTitle + "消息:" + message.notificationContent);
        context.startService(in);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        MLog.debug("[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        MLog.debug("[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        MLog.debug("[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        MLog.debug("[onCommandResult] " + cmdMessage);
    }

    /**
     * Each tag, check-tag, alias and mobile-number callback hands the result to the
     * TagAliasOperatorHelper singleton first, then lets the SDK base class do its own handling.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
        MLog.debug("[onAliasOperatorResult] " + jPushMessage.getAlias());
        // Error code 6002 starts ActionService's set_jpush_alias action with a 60000 ms delay, so
        // the alias is sent again about a minute later from the stored device id. Any other result
        // with a non-empty alias is saved; an empty alias leaves the stored one untouched.
        if(jPushMessage.getErrorCode()==6002){
            Intent post = new Intent(context, ActionService.class);
            post.putExtra("action", ActionService.set_jpush_alias);
            post.putExtra("delay", 60000);
            context.startService(post);
        }else if (!TextUtils.isEmpty(jPushMessage.getAlias())) {
            SharedPreferenceUtil.getInstance(BkshApp.mContext).setJpushAlias(jPushMessage.getAlias());
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }



    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
