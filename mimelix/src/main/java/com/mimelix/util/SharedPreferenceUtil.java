/*
 * Keeps preferences on top of SPreferences: the device identity record, rules, bind state and
 * per-day app-usage statistics, all stored as JSON. updateAppStats is the usage write path. It
 * loads today's stats through getAppStats, which drops a previous day's object. It then updates
 * current/prev, "last", "used" and "pkgs", recomputes "usedtime" through getAppStatsUsedTime, and
 * saves. getDevice creates and saves the device record on first use; getDid, getFid, isBind and
 * unbind read or edit that record.
 */
package com.mimelix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

public class SharedPreferenceUtil extends SPreferences {

    private static SharedPreferenceUtil settings;
    /**
     * The context of the first caller is kept for every later call, including label lookups and
     * device ids; contexts passed afterwards are ignored.
     */
    public static SharedPreferenceUtil getInstance(Context context) {
        if (settings == null) {
            settings = new SharedPreferenceUtil(context);
        }
        return settings;
    }

    private static final int VERSION = 1;

    public static String TOKEN = "token";
    public static String EXPIRE = "expire";
    public static String DEVICE = "device";
    public static String RULES = "rules";
    public static String BIND = "bind";
    public static String HIDELIST = "hidelist";
    public static String ALLLIST = "alllist";
    public static String WHITELIST = "whitelist";
    public static String CURRULE = "currule";
    public static String TIMERUNNING = "timerunning";
    public static String DURATION = "duration";
    public static String CNFLIST = "cfnlist";
    public static String APPSTATS = "appstats";
    public static String CHILDNAME = "childname";
    public static String FAMILYNAME = "familyname";
    public static String RULES_LASTTIME = "rules_lasttime";
    private static final String TIMESYNC = "timesync";
    private static final String JPUSHALIAS = "jpushalias";
    private static final String TIMESHOWPERMISSON = "timeshowpermisson";

    private Context context;

    public SharedPreferenceUtil(Context mContext) {
        super(mContext);
        context = mContext;
    }

    public boolean setDevice(JsonObject device) {
        return setJson(DEVICE, device);
    }

    public boolean setRules(JsonObject rules) {
        return setJson(RULES, rules);
    }
    public JsonObject getRules(){
        // Passes an empty object as the default, so callers get a JsonObject even when no rules
        // are stored.
        return getJson(RULES,new JsonObject());
    }
    // A JSON array stored with setJson; empty when missing or not an array.
    public JsonArray getJsonArray(String key) {
        try {
            // A failure in getString or in parsing, or a value that is not an array, is caught and
            // yields an empty array.
            return JsonParser.parseString(getString(key)).getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }
    public boolean setTimeSync(boolean val) {
        return setBoolean(TIMESYNC, val);
    }
    public boolean getTimeSync() {
        return getBoolean(TIMESYNC, false);
    }
    public boolean setJpushAlias(String alias) {
        return setString(JPUSHALIAS, alias);
    }
    public String getJpushAlias() {
        return getString(JPUSHALIAS);
    }
    public boolean setTimeShowPermisson(long val) {
        return setLong(TIMESHOWPERMISSON, val);
    }
    public long getTimeShowPermisson() {
        return getLong(TIMESHOWPERMISSON);
    }
    public boolean setAppStats(JsonObject val) {
        return setJson(APPSTATS, val);
    }
    public void setCurrentRule( long val, String ruleName, String timeRunning) {
        // Writes three separate keys and ignores each setter's result, so the method reports no
        // failure.
        setLong(DURATION, val);
        setString(CURRULE, ruleName);
        setString(TIMERUNNING, timeRunning);
    }
    /**
     * Sums the values under "used" but skips this app's own com.mimelix. packages. For example,
     * {a:3, com.mimelix.x:5, b:4} gives 7. On an exception the error is logged and the sum reached
     * so far is returned, which is 0 if "used" could not be read.
     */
    public long getAppStatsUsedTime(JsonObject appstats){
        long ret=0;
        try{
            JsonObject usedTime = JsonUtil.getJsonObject(appstats, "used");
            Set<String> keyset = usedTime.keySet();
            for(String key:keyset){
                if(!key.startsWith("com.mimelix.")){
                    ret+=JsonUtil.getLong(usedTime,key);
                }
            }
        }catch (Exception e){
            DevIdUtil.Log(e);
        }
        return ret;
    }
    public String getAppLabel(String pkg){
        // A null or empty package gives "". Any failure, for example a package that is not
        // installed, falls back to the package name itself.
        String ret="";
        if(TextUtils.isEmpty(pkg)){
            return "";
        }
        try
        {
            PackageManager pm=context.getPackageManager();
            PackageInfo info=pm.getPackageInfo(pkg, 0);
            ret = (String) info.applicationInfo.loadLabel(pm);

        }catch(Exception e)
        {
            e.printStackTrace();
            ret=pkg;
        }
        return ret;
    }


    /**
     * Only the label is lowercased; the package name and list entries are compared as given. A
     * match in either containment direction counts, so the entry "cam" matches "com.x.camera". An
     * empty entry matches every app, because contains("") is true.
     */
    public static boolean inWhiteList(String pkgName, String pkgLabel,List<String> whiteListString) {
        boolean ret=false;
        String tmp=pkgLabel.toLowerCase();
        for (String o : whiteListString) {
            if(o.contains(pkgName)||pkgName.contains(o)||o.contains(tmp)||tmp.contains(o)){
                ret=true;
                break;
            }
        }
        return ret;
    }
    //    return true when data updated
    public boolean updateAppStats(String app,long now, List<String> sysapps){
        boolean ret=false;
        // A null package or one of this app's own packages is never tracked, and the method
        // returns false.
        if(app!=null&&!app.startsWith("com.mimelix.")){
            String appLabel=getAppLabel(app);
            // Apps that match the sysapps list by package or label are skipped without touching
            // the stored stats.
            if(inWhiteList(app,appLabel, sysapps)){
                return false;
            }
            JsonObject appstats=getAppStats();
            String prev = JsonUtil.getString(appstats, "current");
            // prev moves only when the foreground package changes, so repeated reports of one app
            // keep prev on the app before it.
            if(!prev.equals(app)){
                appstats.addProperty("prev",prev);
                appstats.addProperty("current",app);
            }
            // lastTime is what JsonUtil.setLong returns for this app under "last", and duration is
            // now minus that. With now 105, a lastTime of 100 gives 5, which is recorded; 80 gives
            // 25, which is not. A long gap between reports is therefore not counted as use.
            long lastTime=JsonUtil.setLong(appstats,"last",app,now,false);
            long duration=now-lastTime;
            if(duration<10){
                JsonUtil.setLong(appstats,"used",app,duration,true);
            }
            JsonObject pkgs = JsonUtil.getJsonObject(appstats, "pkgs");
            // Stores the label at first sighting only, so later readers of "pkgs" get names
            // without a PackageManager lookup.
            if(!pkgs.has(app)){
                pkgs.addProperty(app,appLabel);
            }

            // usedtime is recomputed from every "used" entry on each update instead of being
            // incremented.
            appstats.addProperty("usedtime",getAppStatsUsedTime(appstats));
            ret=setAppStats(appstats);
        }
        return ret;
    }
    // Stats are reset when the stored day is not today
    public JsonObject getAppStats(){
        JsonObject ret= getJson(APPSTATS, new JsonObject());
        // The day key is the TimeUtil.setCalendar(0, 0, 0) time divided by 1000, which gives
        // seconds. A stored "today" that differs replaces the whole object with one that holds
        // only the new key, so the previous day's counters are lost at the next save.
        long today = TimeUtil.setCalendar(0, 0, 0).getTimeInMillis() / 1000;
        if(JsonUtil.getLong(ret,"today")!=today){
            ret=new JsonObject();
            ret.addProperty("today",today);
        }
        return ret;
    }
    public String getDid(){
        String ret=getDidLocal();
        if(TextUtils.isEmpty(ret)){

            // Asks Api for a token and then reads the record again, so the result stays empty
            // unless that call has stored a userId by then.
            new Api(context).getToken(true);
        }
        return getDidLocal();
    }

    public String getFid(){
        return JsonUtil.getString(getDevice(0), "fid");
    }
    public String getDidLocal(){
        return JsonUtil.getString(getDevice(0), "userId");
    }
    public JsonObject  getDidJson(){
        // Goes through getDid, so it can also start the token request.
        return JsonUtil.newJsonObject("did", getDid());
    }
    public boolean isBind(){
        // A device counts as bound exactly when its record has a non-empty "fid".
        return !TextUtils.isEmpty(JsonUtil.getString(getDevice(0), "fid"));
    }

    public void unbind(){
        // Clears the rules and removes only fid and pid, so the identity fields stay and isBind
        // turns false. Any exception is ignored.
        try {
            setRules(new JsonObject());
            JsonObject device=getDevice(0);
            device.remove("fid");
            device.remove("pid");
            setDevice(device);
        }catch (Exception e){

        }
    }
    public JsonObject getDevice(long tm){
        // When no record is stored yet, one is built from device ids, model, brand and OS details.
        // userId, did and sign start empty and time starts at 0, and the record is saved at once.
        JsonObject ret=getJson(DEVICE, null);
        if(ret==null){
            ret=new JsonObject();
            DevIdUtil ids = new DevIdUtil(context);
            boolean isHarmony = HarmonyOsUtil.isHarmonyOs();
            ret.addProperty("devId",ids.getUniqueID(context));
            ret.addProperty("imei",ids.getIMEI());
            ret.addProperty("imsi",ids.getIMSI());
            ret.addProperty("model",Build.MODEL);
            ret.addProperty("brand",Build.BRAND);
            ret.addProperty("osType",isHarmony?"HarmonyOS":"Android");
            ret.addProperty("osVer",isHarmony?HarmonyOsUtil.getHarmonyVersion():Build.VERSION.RELEASE);
            ret.addProperty("userType","child");
            ret.addProperty("userId","");
            ret.addProperty("did","");
            ret.addProperty("time",0);
            ret.addProperty("sign","");
            setDevice(ret);
        }
        // Repairs a stored record whose devId is missing or empty, then saves it.
        if(!ret.has("devId")||TextUtils.isEmpty(ret.get("devId").getAsString())){
            DevIdUtil ids = new DevIdUtil(context);
            ret.addProperty("devId",ids.getUniqueID(context));
            setDevice(ret);
        }
        // A positive tm sets "time" and "sign". sign is the md5 of a fixed prefix, devId and tm
        // joined by "&", for example devId abc and tm 1700 give md5 of "…&abc&1700". setDevice is
        // not called after this step. getDevice(0) skips signing.
        if(tm>0){
            String devId=JsonUtil.getString(ret,"devId");
            String code=md5("YOUR_SIGN_SALT&"+devId+"&"+tm);
            ret.addProperty("time",tm);
            ret.addProperty("sign",code);
        }

        return ret;
    }

    /**
     * Gives lowercase hex, two digits per byte, 32 characters in all. The mask with 0xff stops
     * negative bytes from sign-extending, and single digits are padded, so 0x0a becomes "0a". Null
     * or empty input, or a missing MD5 algorithm, gives "".
     */
    public static String md5(String str) {
        String ret="";
        if (TextUtils.isEmpty(str)) {
            ret= "";
        } else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] bytes = md5.digest(str.getBytes());
                StringBuilder result = new StringBuilder();
                for (byte temp : bytes) {
                    String s = Integer.toHexString(temp & 0xff);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    result.append(s);
                }
                ret= result.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                ret="";
            }
        }
        return ret;
    }
}
