package me.brasavel.appkit.utils;

import me.brasavel.appkit.c.e;

/**
 * Screen sizes in dp, under the name the views use; {@link e} does the conversion.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp(float dp) {
        return e.a(dp);
    }
}
