package com.mimelix.util;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class JsonUtil {
    static public String getString(JsonObject rule, String key) {
        String ret = "";
        try {
            ret = rule.get(key).getAsString();
        } catch (Exception e) {
        }

        return ret;
    }

    static public long getLong(JsonObject rule, String key, long def) {
        long ret = def;
        try {
            ret = rule.get(key).getAsLong();
        } catch (Exception e) {
        }
        return ret;
    }

    static public long getLong(JsonObject rule, String key) {
        return getLong(rule, key, 0);
    }

    static public String[] getString(JsonObject rule, String key, String reg) {
        String[] ret = new String[0];
        try {
            ret = getString(rule, key).split(reg);
        } catch (Exception e) {
        }
        return ret;
    }

    static public List<String> getStringList(JsonObject rule, String key, String reg) {

        return Arrays.asList(getString(rule, key, reg));
    }

    static public JsonObject newJsonObject(String key, String val) {
        JsonObject jo = new JsonObject();
        jo.addProperty(key, val);
        return jo;
    }

    static public JsonObject getJsonObject(JsonObject json, String key) {
        JsonObject result = null;
        try {
            result = json.getAsJsonObject(key);
            if (result == null) {
                result = new JsonObject();
                json.add(key, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static public long setLong(JsonObject json, String key, String childKey, long newVal, boolean bAdd) {
        long oldVal = 0;
        try {
            JsonObject jo = getJsonObject(json, key);
            oldVal = getLong(jo, childKey);
            jo.addProperty(childKey, bAdd ? newVal + oldVal : newVal);
        }catch (Exception e){
            DevIdUtil.Log(e);
            oldVal = 0;
        }
        return oldVal;
    }
}
