package me.brasavel.appkit.utils;

import me.brasavel.appkit.c.ViewHelper;

/**
 * Screen sizes in dp, under the name the views use; {@link ViewHelper} does the conversion.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp(float dp) {
        return ViewHelper.dp(dp);
    }
}
