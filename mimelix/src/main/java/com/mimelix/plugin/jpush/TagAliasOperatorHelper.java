/*
 * One shared instance receives the push service's operation results. Each callback labels the
 * result with its operation name and hands it to one logger, which splits success from failure by
 * the error code.
 */
package com.mimelix.plugin.jpush;

import android.content.Context;

import com.mimelix.util.MLog;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the results of the push service's tag, alias and mobile number operations.
 */
public class TagAliasOperatorHelper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tag", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("check tag", jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        log("alias", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log("mobile number", jPushMessage);
    }

    private void log(String operation, JPushMessage jPushMessage) {
        // An error code of 0 means success; on success the alias is logged, and on failure the
        // error code is logged instead.
        if (jPushMessage.getErrorCode() == 0) {
            MLog.debug(operation + " operation succeeded, sequence " + jPushMessage.getSequence() + ", alias " + jPushMessage.getAlias());
        } else {
            MLog.error(operation + " operation failed, sequence " + jPushMessage.getSequence() + ", error code " + jPushMessage.getErrorCode());
        }
    }
}
