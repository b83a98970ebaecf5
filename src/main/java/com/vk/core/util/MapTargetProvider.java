package com.vk.core.util;

import android.preference.PreferenceManager;

/**
 * The service that the app's static map pictures come from: the map picture of the API's host.
 */
public final class MapTargetProvider {
    private MapTargetProvider() {
    }

    public static String get() {
        return "http://" + PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("apiHost", "") + "/img/map.png";
    }
}
