/*
 * Reads and writes named private SharedPreferences files of the app context. A static map holds,
 * per file name, the defaults that Builder registers. The getters without a default argument look
 * a default up in that map and fall back to false, 0 or an empty string when none of the right
 * type exists. Writes use apply, which updates the in-memory values at once and saves to disk
 * later.
 */
package com.vk.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vk.core.util.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Named SharedPreferences files of the app context, with per-file defaults registered by {@link Builder}.
 */
public final class Preference {

    public enum Type {Boolean, Number, String}

    /**
     * File name to key to default value. It is static and shared by all threads, so every read and
     * write locks on it.
     */
    private static final Map<String, Map<String, Object>> defaults = new HashMap<>();

    private Preference() {
    }

    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context);
    }

    public static SharedPreferences getPrefs(String name) {
        return AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when the file or the key has no registered default.
     */
    private static Object getDefault(String name, String key) {
        synchronized (defaults) {
            Map<String, Object> map = defaults.get(name);
            return map == null ? null : map.get(key);
        }
    }

    /**
     * Checks only stored values; a registered default does not count.
     */
    public static boolean contains(String name, String key) {
        return getPrefs(name).contains(key);
    }

    public static boolean getBoolean(String name, String key) {
        Object def = getDefault(name, key);
        // A default of another type, such as a string, is ignored here and false is used.
        return getBoolean(name, key, def instanceof Boolean && (Boolean) def);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return getPrefs(name).getBoolean(key, defValue);
    }

    public static long getLong(String name, String key) {
        Object def = getDefault(name, key);
        // Any Number default is accepted, so an Integer 5 gives 5L.
        return getLong(name, key, def instanceof Number ? ((Number) def).longValue() : 0L);
    }

    public static long getLong(String name, String key, long defValue) {
        return getPrefs(name).getLong(key, defValue);
    }

    public static String getString(String name, String key) {
        Object def = getDefault(name, key);
        // No string default gives an empty string rather than null.
        return getString(name, key, def instanceof String ? (String) def : "");
    }

    public static String getString(String name, String key, String defValue) {
        return getPrefs(name).getString(key, defValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        getPrefs(name).edit().putBoolean(key, value).apply();
    }

    public static void putLong(String name, String key, long value) {
        getPrefs(name).edit().putLong(key, value).apply();
    }

    public static void putString(String name, String key, String value) {
        getPrefs(name).edit().putString(key, value).apply();
    }

    public static void remove(String name, String key) {
        getPrefs(name).edit().remove(key).apply();
    }

    public static void clear(String name) {
        getPrefs(name).edit().clear().apply();
    }

    /**
     * Registers the defaults of one preferences file: a key read without a default gets the
     * value added here.
     */
    public static class Builder {
        private final String name;
        private final Map<String, Object> values = new HashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder add(Type type, String key, Object defValue) {
            // Number defaults are stored as Long, so adding 5 keeps 5L.
            if (type == Type.Number && defValue instanceof Number) {
                defValue = ((Number) defValue).longValue();
            }
            values.put(key, defValue);
            return this;
        }

        /**
         * Merges into any defaults already registered for this file; a key added again replaces
         * the earlier value.
         */
        public void build() {
            synchronized (defaults) {
                Map<String, Object> map = defaults.get(name);
                if (map == null) {
                    map = new HashMap<>();
                    defaults.put(name, map);
                }
                map.putAll(values);
            }
        }
    }
}
