package com.renrero.next;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The notification settings of each kind of event, from the default preferences: whether it is
 * notified at all ("notify" + the kind) and with a sound ("notifySound" + the kind); both are on
 * until switched off.
 */
public final class NotificationUtils {

    public enum Type {
        PrivateMessages, ChatMessages
    }

    private NotificationUtils() {
    }

    public static boolean isNotificationEnabled(Context context, Type type) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify" + type.name(), true);
    }

    public static boolean isSoundEnabled(Context context, Type type) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifySound" + type.name(), true);
    }
}
