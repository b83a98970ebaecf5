package com.renrero.next;

/**
 * The discover tab's counter: how many of its items the user has not seen yet, shown as the
 * tab's badge until the server is told they were seen.
 */
public final class Counters {
    private static volatile int badgeCount;

    private Counters() {
    }

    /** The discover items not seen yet. */
    public static int getUnviewedCount() {
        return badgeCount;
    }

    public static int getBadgeCount() {
        return badgeCount;
    }

    public static void setBadgeCount(int count) {
        badgeCount = count;
    }
}
