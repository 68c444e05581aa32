/*
 * Gives null-tolerant access to Gson JsonObjects: each getter catches its own exceptions and
 * returns a fallback. The list and array helpers are built on getString, getLong and getJsonArray.
 * getJsonObject doubles as get-or-create, and setLong relies on that to update a counter inside a
 * nested object in place.
 */
package com.mimelix.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonUtil {
    public static String getString(JsonObject rule, String key) {
        String ret = "";
        try {
            // A missing key makes get return null and throws here, as do a null rule and an object
            // value; each case yields "".
            ret = rule.get(key).getAsString();
        } catch (Exception e){
        }
        return ret;
    }

    public static long getLong(JsonObject rule, String key, long defVal) {
        long ret = defVal;
        try {
            ret = rule.get(key).getAsLong();
        } catch (Exception e){
        }
        return ret;
    }

    public static long getLong(JsonObject rule, String key) {
        return getLong(rule, key, 0);
    }

    public static String[] getString(JsonObject rule, String key, String reg) {
        String[] arr = new String[0];
        try {
            // A missing key gives "", and "".split returns one empty string, so the result is [""]
            // rather than an empty array.
            arr = JsonUtil.getString(rule, key).split(reg);
        } catch (Exception e){
        }
        return arr;
    }

    public static String[] getStringreplaceSpace(JsonObject rule, String key, String reg) {
        String[] arr = new String[0];
        try {
            // All whitespace is stripped before splitting: " a, b ,c" with "," gives
            // ["a","b","c"].
            arr = JsonUtil.getString(rule, key).replaceAll("\\s*","").split(reg);
        } catch (Exception e){
        }
        return arr;
    }

    public static List<String> getStringList(JsonObject rule, String key, String reg) {
        String[] arr = JsonUtil.getStringreplaceSpace(rule, key, reg);
        // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(arr);
    }

    public static JsonObject newJsonObject(String key, String val) {
        JsonObject jo = new JsonObject();
        jo.addProperty(key, val);
        return jo;
    }

    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonObject ret = new JsonObject();
        if (json != null) {
            try {
                // This is null for an absent key and throws ClassCastException for a non-object
                // value. Either way the new empty object is stored under key below, replacing any
                // old value, so writes to the returned object land in json.
                JsonObject jo = json.getAsJsonObject(key);
                if (jo != null) {
                    return jo;
                }
            } catch (Exception e){
            }
            json.add(key, ret);
        }
        return ret;
    }

    public static JsonArray getJsonArray(JsonObject json, String key) {
        JsonArray ret=null;
        try {
            String elem = getString(json, key);
            // The key must hold a string of JSON array text, e.g. "[1,2]"; any other value or text
            // ends in the empty array below.
            ret = new JsonParser().parse(elem).getAsJsonArray();
            if (null!=ret) {
                return ret;
            }
        } catch (Exception e){
        }
        ret = new JsonArray();
        return ret;
    }

    public static long setLong(JsonObject json, String key, String child, long value, boolean add) {
        long defVal = 0;
        try {
            JsonObject jo = JsonUtil.getJsonObject(json, key);
            defVal = JsonUtil.getLong(jo, child);
            // Example: with {"k":{"c":5}}, value 3 and add true, c becomes 8 and 5 is returned; a
            // missing c counts as 0.
            jo.addProperty(child, add?value+defVal:value);
        } catch (Exception e){
            DevIdUtil.Log(e);
            defVal = 0;
        }
        return defVal;
    }

    public static List<String> jsonArrayToList(JsonObject jo, String key, String subKey) {
        List<String> pkgs = new ArrayList<>();
        try {
            JsonArray array = JsonUtil.getJsonArray(jo, key);
            for (int i = 0; i < array.size(); i++) {
                // A non-object element throws here and ends the loop, keeping the values gathered
                // so far; a missing subKey adds "".
                JsonObject object = (JsonObject) array.get(i);
                String pkg = JsonUtil.getString(object, subKey);
                pkgs.add(pkg);
            }
        } catch (Exception e) {
        }
        return pkgs;
    }

    public static JsonObject jsonArrayToJsonObject(JsonArray arr, String key, String val) {
        JsonObject ret = new JsonObject();
        try {
            for (int i = 0; i < arr.size(); i++) {
                JsonObject object = arr.get(i).getAsJsonObject();
                String key_val = JsonUtil.getString(object, key);
                // Elements with a missing or empty key field are skipped, and a repeated key keeps
                // the last value, since addProperty replaces.
                if (!TextUtils.isEmpty(key_val)) {
                    ret.addProperty(key_val, JsonUtil.getString(object, val));
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
