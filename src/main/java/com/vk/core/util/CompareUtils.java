/*
 * Three-way comparison of ints and longs, returning -1, 0 or 1 without subtracting.
 */
package com.vk.core.util;

/**
 * Comparison of primitive values
 */
public final class CompareUtils {

    private CompareUtils() {
    }

    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
