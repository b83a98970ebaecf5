/*
 * Measures how long a screen keyed by an int takes, from markStart to trackFragmentShow. Start
 * uptimes live in one static SparseIntArray shared by all callers. trackFragmentShow logs a
 * UI.FRAGMENT_SHOW event through VkTracker and then resets the entry to 0. As a result, a second
 * show without a new markStart logs nothing.
 */
package com.vk.analytics.timing;

import android.os.SystemClock;
import android.util.SparseIntArray;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;

public final class FragmentTimer {
    
    public static final FragmentTimer INSTANCE;
    private static final SparseIntArray startTimes;

    private FragmentTimer() {
    }
    
    private static void storeTime(SparseIntArray arr, int i, Number number) {
        // intValue truncates the long uptime to an int before it is stored.
        arr.put(i, number.intValue());
    }

    public final void markStart(int i) {
        storeTime(startTimes, i, Long.valueOf(SystemClock.uptimeMillis()));
    }

    public final void trackFragmentShow(String fragmentName, int i) {
        int startTime = startTimes.get(i);
        // A value of 0 means both that markStart was never called and that the entry was reset.
        // SparseIntArray.get returns 0 for missing keys, so the early return covers both cases.
        if (startTime == 0) {
            return;
        }
        VkTracker vkTracker = VkTracker.INSTANCE;
        // Duration is the current uptime minus the stored start. For example, a start of 1000 and
        // a current uptime of 1350 log 350 ms.
        vkTracker.logEvent(new Event.Builder().setName("UI.FRAGMENT_SHOW").addParam("fragment_name", fragmentName).addNumber("duration", Long.valueOf((long) (((int) SystemClock.uptimeMillis()) - startTime))).build());
        storeTime(startTimes, i, Integer.valueOf(0));
    }

    static {
        FragmentTimer fragmentTimer = new FragmentTimer();
        INSTANCE = fragmentTimer;
        startTimes = new SparseIntArray();
    }
}
