package com.vk.core.util;

import java.util.Locale;

/**
 * A count in short form: as it is below a thousand, else in thousands (K) or millions (M) with one
 * decimal where it has one (1234 is "1.2K", 2000000 is "2M").
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(long number) {
        long abs = Math.abs(number);
        if (abs < 1000) {
            return String.valueOf(number);
        }
        boolean millions = abs >= 1000000;
        long unit = millions ? 1000000 : 1000;
        long tenths = number * 10 / unit;
        String value = tenths % 10 == 0 ? String.valueOf(tenths / 10) : String.format(Locale.US, "%.1f", tenths / 10.0);
        return value + (millions ? "M" : "K");
    }
}
