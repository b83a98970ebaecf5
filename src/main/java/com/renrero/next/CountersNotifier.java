package com.renrero.next;

import android.content.Intent;

import com.vk.core.util.AppContextHolder;

/**
 * Tells the app's screens that a counter changed, by the broadcast they listen for.
 */
public final class CountersNotifier {
    private CountersNotifier() {
    }

    public static void notifyCountersChanged() {
        AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.COUNTERS_UPDATED"), "com.renrero.next.permission.ACCESS_DATA");
    }
}
