package com.renrero.next.live.base;

import java.util.Locale;

/**
 * Counters of the live screens: up to 9,999 as they are (thousands spaced), then 10K, 1.5M.
 */
public final class LiveFormatter {

    private LiveFormatter() {
    }

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.format(Locale.US, "%,d", count).replace(',', ' ');
        }
        if (count < 1000000) {
            return format(count / 1000.0f) + "K";
        }
        return format(count / 1000000.0f) + "M";
    }

    private static String format(float value) {
        return value >= 100 || value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value).replace(".0", "");
    }
}
