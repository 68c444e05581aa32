/*
 * Each public call builds a JSON body or a query around the stored device id and goes through get
 * or post into send. send adds the stored token header and records the server's Date header, and
 * data() then unwraps the reply envelope. Results of registration, binding and rule fetches are
 * written back into SharedPreferenceUtil, so getToken has to succeed before calls that need a did
 * or a token. The OkHttp client is one static instance shared by every Api object, while err_msg
 * and the last server date belong to each instance.
 */
package com.mimelix.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelix.plugin.R;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous client of the backend server, whose base URL is the server_url setting; run it off
 * the main thread. Replies are {"code": "0" on success, "msg", "data"}; a failed call leaves its
 * message in err_msg.
 */
public class Api {

    /**
     * Status values for updateBindStatus and updateRuleStatus; nothing here checks which value is
     * passed.
     */
    public static final int BIND_STATUS_UNBIND = 0;
    public static final int BIND_STATUS_BIND = 1;
    public static final int BIND_STATUS_CLEANDO = 2;
    public static final int RULE_STATUS_RECEIVED = 1;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    /**
     * Overwritten by the latest failing call and never reset, so it is meaningful only right after
     * a call returned false or "".
     */
    public String err_msg = "";
    private final Context context;
    private final SharedPreferenceUtil settings;
    private final String baseUrl;
    /**
     * Set by every send that gets a response; syncServertime clears it first.
     */
    private String serverDate = "";

    public Api(Context context) {
        this.context = context;
        settings = SharedPreferenceUtil.getInstance(context);
        baseUrl = context.getString(R.string.server_url);
    }

    /**
     * The versionName of pkg, or of this app when pkg is null; "" when it cannot be read.
     */
    public static String getVersionName(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg == null ? context.getPackageName() : pkg, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Registers the signed device JSON unless a token is stored and unexpired (or force); the
     * server's userId becomes the device's did.
     */
    public boolean getToken(boolean force) {
        // The cached token is reused only when it is non-empty and EXPIRE is later than now; if
        // either condition fails, the device registers again.
        if (!force && !TextUtils.isEmpty(settings.getString(SharedPreferenceUtil.TOKEN))
                && settings.getLong(SharedPreferenceUtil.EXPIRE) > TimeUtil.getNow()) {
            return true;
        }
        // The device JSON, built for the current time, serves both as the request body and as the
        // record saved at the end, with the server's ids added.
        JsonObject device = settings.getDevice(TimeUtil.getNow());
        JsonElement data = data(post("device/register", device));
        if (data == null) {
            return false;
        }
        JsonObject token = data.getAsJsonObject();
        settings.setString(SharedPreferenceUtil.TOKEN, JsonUtil.getString(token, "token"));
        settings.setLong(SharedPreferenceUtil.EXPIRE, JsonUtil.getLong(token, "expire"));
        // did is set to the same userId, so later calls that read the stored did refer to this
        // registration.
        device.addProperty("userId", JsonUtil.getString(token, "userId"));
        device.addProperty("did", JsonUtil.getString(token, "userId"));
        // The return value is the result of the local save, not only of the server call.
        return settings.setDevice(device);
    }

    public boolean cnfList() {
        JsonElement data = data(get("config/list", null));
        return data != null && settings.setJson(SharedPreferenceUtil.CNFLIST, data);
    }

    /**
     * Fetches and stores this device's rules, with the fetch time in epoch seconds.
     */
    public boolean getRulesRemote() {
        JsonElement data = data(get("rules", settings.getDid()));
        // A reply whose data is not an object, JsonNull included, leaves the stored rules
        // untouched.
        if (data == null || !data.isJsonObject()) {
            return false;
        }
        settings.setRules(data.getAsJsonObject());
        // The fetch time is written only after setRules has run, so RULES_LASTTIME does not move
        // on a failed fetch.
        return settings.setLong(SharedPreferenceUtil.RULES_LASTTIME, TimeUtil.getNow());
    }

    public JsonObject getRules(boolean remote) {
        if (remote) {
            // A failed remote fetch is ignored, and the stored rules, possibly stale, are returned
            // either way.
            getRulesRemote();
        }
        return settings.getRules();
    }

    /**
     * Binds this device to the family of a scanned code; on success the binding and the child and
     * family names are stored.
     */
    public boolean bindFamily(String fid, String pid, String sign) {
        JsonObject body = settings.getDidJson();
        body.addProperty("fid", fid);
        body.addProperty("pid", pid);
        body.addProperty("sign", sign);
        JsonElement data = data(post("family/bind", body));
        if (data == null) {
            return false;
        }
        JsonObject family = data.getAsJsonObject();
        // Reads the stored device record, adds fid and pid to it and saves it. The save result is
        // not checked; the return value depends only on the server accepting the bind.
        JsonObject device = settings.getDevice(0);
        device.addProperty("fid", JsonUtil.getString(family, "fid"));
        device.addProperty("pid", JsonUtil.getString(family, "pid"));
        settings.setDevice(device);
        settings.setString(SharedPreferenceUtil.CHILDNAME, JsonUtil.getString(family, "childName"));
        settings.setString(SharedPreferenceUtil.FAMILYNAME, JsonUtil.getString(family, "familyName"));
        return true;
    }

    public boolean updateBindStatus(int status, JsonArray apps) {
        JsonObject body = settings.getDidJson();
        body.addProperty("status", status);
        // apps is optional: null leaves the field out of the body.
        if (apps != null) {
            body.add("apps", apps);
        }
        return data(post("device/bindstatus", body)) != null;
    }

    public boolean updateRuleStatus(int status) {
        JsonObject body = settings.getDidJson();
        body.addProperty("status", status);
        return data(post("device/rulestatus", body)) != null;
    }

    public boolean uploadEvent(String event, JsonObject data) {
        JsonObject body = settings.getDidJson();
        body.addProperty("event", event);
        body.add("data", data);
        return data(post("device/event", body)) != null;
    }

    public boolean deviceEvent(String act, String appName) {
        JsonObject body = settings.getDidJson();
        body.addProperty("act", act);
        body.addProperty("appName", appName);
        return data(post("device/deviceevent", body)) != null;
    }

    public boolean updateApps(JsonArray apps) {
        JsonObject body = settings.getDidJson();
        body.add("apps", apps);
        return data(post("device/apps", body)) != null;
    }

    public boolean getAllApps() {
        return getAllApps(true);
    }

    /**
     * Sends the launcher app list: read again from the system, or the stored one.
     */
    public boolean getAllApps(boolean reload) {
        // With reload false, the array stored under "appsarr" is sent again instead of a freshly
        // built list.
        return updateApps(reload ? AppEnableUtil.getLaunchAppsJson(context) : settings.getJsonArray("appsarr"));
    }

    /**
     * The server's Date header, "" when the server cannot be reached.
     */
    public String syncServertime() {
        // Reset first because send overwrites it only when a response arrives, so a network
        // failure leaves "". The body of the time reply is ignored; only its Date header matters.
        serverDate = "";
        get("time", null);
        return serverDate;
    }

    /**
     * The policy calls return the raw reply text, or "" on failure, and leave parsing to the
     * caller.
     */
    public String policyissueSubmit(JsonObject submit) {
        return post("policy/submit", submit);
    }

    public String getPolicyissue(String did) {
        return get("policy/get", did);
    }

    public String cancelPolicyissue(String applyId) {
        return post("policy/cancel", JsonUtil.newJsonObject("applyId", applyId));
    }

    private String get(String path, String did) {
        // The did is added as an encoded query parameter; a null did sends the request with no
        // query.
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        if (did != null) {
            url.addQueryParameter("did", did);
        }
        return send(new Request.Builder().url(url.build()));
    }

    private String post(String path, JsonObject body) {
        // The body is the JsonObject's compact toString, encoded as UTF-8 by the media type's
        // charset.
        return send(new Request.Builder().url(baseUrl + path).post(RequestBody.create(JSON, body.toString())));
    }

    /**
     * The reply text, "" when the call fails.
     */
    private String send(Request.Builder request) {
        // Every request, registration included, carries the stored token as a header.
        request.header("token", settings.getString(SharedPreferenceUtil.TOKEN));
        // try-with-resources closes the response, which releases the connection even when reading
        // the body throws.
        try (Response response = client().newCall(request.build()).execute()) {
            // Recorded before the body is read, so the date is kept even if reading the body then
            // fails.
            serverDate = response.header("Date", "");
            return response.body().string();
        } catch (Exception e) {
            // Timeouts, connection errors and body-read errors all end here, and each one yields
            // "".
            DevIdUtil.Log(e);
            err_msg = "网络连接失败 " + e.getMessage();
            return "";
        }
    }

    /**
     * The reply's data (JsonNull when it has none) when its code is "0"; otherwise null, with the
     * reply's msg in err_msg.
     */
    private JsonElement data(String reply) {
        try {
            // An empty reply parses to JsonNull, and getAsJsonObject then throws. The error is
            // logged and null is returned without touching err_msg, so after a network failure
            // err_msg keeps the message set in send.
            JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
            if ("0".equals(JsonUtil.getString(json, "code"))) {
                // A success with no data field becomes JsonNull, which keeps null reserved for
                // failure. For example, {"code":"0"} gives JsonNull, while {"code":"1","msg":"x"}
                // gives null and sets err_msg to "x".
                return json.has("data") ? json.get("data") : JsonNull.INSTANCE;
            }
            err_msg = JsonUtil.getString(json, "msg");
        } catch (Exception e) {
            MLog.error("bad reply: " + reply);
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. Sharing one client lets
     * OkHttp pool connections and threads across all Api instances.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new LoggerInterceptor())
                    .build();
        }
        return client;
    }
}
