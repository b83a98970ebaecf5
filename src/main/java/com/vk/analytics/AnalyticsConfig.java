/*
 * A singleton over one SharedPreferences file, opened by init. Until init runs, every getter
 * returns the caller's default and put does nothing. The numeric getters accept values stored
 * either as numbers or as strings, so a setting written through put as text can still be read as
 * an int or a long.
 */
package com.vk.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics settings the app reads (flags, limits, timeouts), kept in the app's preferences;
 * a key never set gives the caller's default.
 */
public final class AnalyticsConfig {

    private static final AnalyticsConfig instance = new AnalyticsConfig();

    private SharedPreferences prefs;

    private AnalyticsConfig() {
    }

    public static AnalyticsConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Takes the application context, so the preferences are not tied to the lifetime of the
        // context passed in.
        prefs = context.getApplicationContext().getSharedPreferences("analytics_config", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (prefs == null) {
            return defValue;
        }
        // A value saved by put is a String, and prefs.getInt on it would throw ClassCastException.
        // Parsing it here, after trimming, makes " 30 " read as 30 and makes "abc" fall back to
        // defValue.
        Object value = prefs.getAll().get(key);
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        if (prefs == null) {
            return defValue;
        }
        Object value = prefs.getAll().get(key);
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return prefs.getLong(key, defValue);
    }

    public void put(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
