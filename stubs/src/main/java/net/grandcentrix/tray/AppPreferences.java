package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.TrayItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the tray preferences library (not served by any registry): a working replacement
 * backed by Android SharedPreferences. Like tray, every value is kept as text and parsed on read,
 * so a key may be written as one type and read as another.
 */
public class AppPreferences {

    private final SharedPreferences mPrefs;

    public AppPreferences(Context context) {
        // Values go to this app's private SharedPreferences file, whereas tray keeps them behind a
        // ContentProvider so that several processes share them. Here, another process may read
        // stale values.
        mPrefs = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(mPrefs.getString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(mPrefs.getString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        try {
            return Float.parseFloat(mPrefs.getString(key, null));
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = mPrefs.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public boolean put(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, float value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean remove(String key) {
        return mPrefs.edit().remove(key).commit();
    }

    public boolean clear() {
        return mPrefs.edit().clear().commit();
    }

    public Collection<TrayItem> getAll() {
        Collection<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            items.add(new TrayItem(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return items;
    }
}
