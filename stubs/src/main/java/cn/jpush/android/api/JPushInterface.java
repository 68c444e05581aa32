package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service client (the push service itself is not rebuilt). setAlias answers
 * as the service would: the result reaches the app's JPushMessageReceiver, declared in the manifest
 * for ACTION_RECEIVE_MESSAGE, as onAliasOperatorResult with error code 0.
 */
public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static void setAlias(Context context, int sequence, String alias) {
        Intent result = new Intent(ACTION_RECEIVE_MESSAGE);
        result.setPackage(context.getPackageName());
        result.putExtra("alias", alias);
        result.putExtra("sequence", sequence);
        // Only broadcasts locally; the real client registers the alias with its server.
        context.sendBroadcast(result);
    }
}
