/*
 * Adapts a Tray AppPreferences store to Android's SharedPreferences and Editor interfaces, so code
 * written against SharedPreferences can use it. edit returns the same object, and each put, remove
 * or clear is passed straight to mPref. The set helpers chain a put with commit. Sets and JSON
 * values are held as Gson-serialized strings and parsed back on read.
 */
package com.mimelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.TrayItem;

public class SPreferences implements SharedPreferences, SharedPreferences.Editor {

    AppPreferences mPref;

    public SPreferences(Context mContext) {
        mPref = new AppPreferences(mContext);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String s, @Nullable Set<String> set) {
        String val = getString(s, "");
        Gson gs = new Gson();
        // The stored text is parsed into the runtime class of the default set, e.g. a HashSet. An
        // absent key reads as "", which Gson turns into null, so the default is returned.
        Set<String> ret = gs.fromJson(val, set.getClass());
        return ret != null ? ret : set;
    }

    public Set<String> getStringSet(String s) {
        return getStringSet(s, new HashSet<String>());
    }

    public String getString(String s) {
        return getString(s, "");
    }

    @Override
    public int getInt(String s, int i) {
        return mPref.getInt(s, i);
    }

    @Override
    public long getLong(String s, long l) {
        return mPref.getLong(s, l);
    }

    public long getLong(String s) {
        return getLong(s, 0);
    }

    @Override
    public float getFloat(String s, float v) {
        return mPref.getFloat(s, v);
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return mPref.getBoolean(s, b);
    }

    public JsonObject getJson(String s, JsonObject defaultValue) {
        JsonObject jo = null;
        String rule = getString(s);
        // Empty text, and text that fails to parse, fall back to defaultValue.
        if (!rule.isEmpty()) {
            try {
                Gson gs = new Gson();
                jo = gs.fromJson(rule, JsonObject.class);
            } catch (Exception e) {
            }
        }
        return (jo != null)?jo:defaultValue;
    }

    public boolean setString(String s, String val) {
        // The result is commit's, which is always true; the write itself already happened in
        // putString.
        return edit().putString(s, val).commit();
    }

    public boolean setBoolean(String s, boolean val) {
        return edit().putBoolean(s, val).commit();
    }

    public boolean setLong(String s, long val) {
        return edit().putLong(s, val).commit();
    }

    public boolean setStringSet(String s, Set<String> val) {
        return edit().putStringSet(s, val).commit();
    }

    public boolean setJson(String s, JsonElement value) {
        Gson gs = new Gson();
        // The value is stored as JSON text under s and can be read back through getJson when it is
        // an object.
        return setString(s, gs.toJson(value));
    }

    @Override
    public boolean contains(String s) {
        return mPref.contains(s);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    @Override
    public Editor putString(String s, @Nullable String s1) {
        mPref.put(s, s1);
        return this;
    }

    @Override
    public Editor putStringSet(String s, @Nullable Set<String> set) {
        Gson gs = new Gson();
        // The set is serialized with its runtime class, matching how getStringSet reads it back.
        String str = gs.toJson(set, set.getClass());
        mPref.put(s, str);
        return this;
    }

    @Override
    public Editor putInt(String s, int i) {
        mPref.put(s, i);
        return this;
    }

    @Override
    public Editor putLong(String s, long l) {
        mPref.put(s, l);
        return this;
    }

    @Override
    public Editor putFloat(String s, float v) {
        mPref.put(s, v);
        return this;
    }

    @Override
    public Editor putBoolean(String s, boolean b) {
        mPref.put(s, b);
        return this;
    }

    @Override
    public Editor remove(String s) {
        mPref.remove(s);
        return this;
    }

    @Override
    public boolean commit() {
        // Always true, because each put already went to mPref and there is nothing left to write.
        return true;
    }

    @Override
    public void apply() {

    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, String> ret = new HashMap<String, String>();
        for (TrayItem ti : mPref.getAll()) {
            // Every value comes back as its stored string, whatever type was put, so the returned
            // map holds only strings.
            ret.put(ti.key(), ti.value());
        }
        return ret;
    }

    @Nullable
    @Override
    public String getString(String s, @Nullable String s1) {
        return mPref.getString(s, s1);
    }

    @Override
    public Editor clear() {
        mPref.clear();
        return this;
    }
}
