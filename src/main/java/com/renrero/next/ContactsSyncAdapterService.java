package com.renrero.next;

import android.preference.PreferenceManager;

import com.vk.core.util.AppContextHolder;

/**
 * The contacts sync's switch: once the user agreed (the friends import's dialog, the feed's placeholder), the
 * phone's contacts are read to find friends among them. Kept in the app's preferences.
 */
public final class ContactsSyncAdapterService {
    private static final String KEY = "contacts_sync";

    private ContactsSyncAdapterService() {
    }

    public static boolean isSyncEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getBoolean(KEY, false);
    }

    public static void enableSync() {
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).edit().putBoolean(KEY, true).apply();
    }
}
