package com.renrero.next;

import android.content.Context;

import com.vk.core.util.AppContextHolder;

/**
 * The switch of the phone's contacts sync: once the user gave the contacts permission, the app
 * may match the phone's contacts with people on the network (friend suggestions, imports).
 */
public final class ContactsSyncAdapterService {

    private ContactsSyncAdapterService() {
    }

    private static android.content.SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("contacts_sync", Context.MODE_PRIVATE);
    }

    public static boolean isSyncEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public static void enableSync() {
        prefs().edit().putBoolean("enabled", true).apply();
    }
}
