/*
 * Converts an integer string into a scale factor centred on 1.
 */
package com.renrero.next.utils;

public final class ScaleUtils {

    public static final ScaleUtils INSTANCE = new ScaleUtils();

    private ScaleUtils() {
    }

    /**
     * Computes (16 + 2n) / 16, so "0" gives 1.0 and "2" gives 1.25; non-numeric input throws
     * NumberFormatException.
     */
    public static float parseScale(String str) {
        int value = Integer.parseInt(str);
        return (16.0F + (float) value * 2.0F) / 16.0F;
    }
}
