package com.mimelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.TrayItem;

public class SPreferences implements SharedPreferences, SharedPreferences.Editor {
    AppPreferences mPref;
    public SPreferences(Context mContext){
        mPref=new AppPreferences(mContext);
    }
    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Set<String> res;
        String json = getString(key, "");
        res = new Gson().fromJson(json, defValues.getClass());
        return res==null?defValues:res;
    }
    public Set<String>getStringSet(String key){
        return getStringSet(key,new HashSet<>());
    }
    public String getString(String key){
        return getString(key,"");
    }
    @Override
    public int getInt(String key, int defValue) {
        return mPref.getInt(key,defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mPref.getLong(key,defValue);
    }
    public long getLong(String key){
        return getLong(key,0);
    }
    @Override
    public float getFloat(String key, float defValue) {
        return mPref.getFloat(key,defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key,defValue);
    }
    public JsonObject getJson(String key, JsonObject def){
        JsonObject ret=null;
        String device = getString(key);
        if(!device.isEmpty())
            try {
                ret= new Gson().fromJson(device, JsonObject.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        return ret==null?def:ret;
    }
    public boolean setString(String key, String val){
        return edit().putString(key, val).commit();
    }
    public boolean setBoolean(String key, boolean val){
        return edit().putBoolean(key,val).commit();
    }
    public boolean setLong(String key, long val){
        return edit().putLong(key,val).commit();
    }
    public boolean setStringSet(String key,Set<String> set){
        return edit().putStringSet(key,set).commit();
    }
    public boolean setJson(String key, JsonElement json){
        return setString(key, new Gson().toJson(json));
    }
    @Override
    public boolean contains(String key) {
        return mPref.contains(key);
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
    public Editor putString(String key, @Nullable String value) {
        mPref.put(key,value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> set) {
        String json = new Gson().toJson(set, set.getClass());
        mPref.put(key,json);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        mPref.put(key,value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mPref.put(key,value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mPref.put(key,value);
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        mPref.put(key,value);
        return this;
    }

    @Override
    public Editor remove(String key) {
        mPref.remove(key);
        return this;
    }


    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {

    }




    @Override
    public Map<String, ?> getAll() {
        Map<String,String>ret=new HashMap<>();
        Collection<TrayItem> all = mPref.getAll();
        for(TrayItem item:all){
            ret.put(item.key(),item.value());
        }
        return ret;
    }

    @Nullable
    @Override
    public String getString(String key,@Nullable String s) {
        return mPref.getString(key,s);
    }

    @Override
    public Editor clear() {
        mPref.clear();
        return this;
    }
}
