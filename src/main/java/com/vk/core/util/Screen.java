package com.vk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the application context: dp to px and the display's size and kind.
 */
public final class Screen {

    private Screen() {
    }

    private static DisplayMetrics metrics() {
        return AppContextHolder.context.getResources().getDisplayMetrics();
    }

    public static float density() {
        return metrics().density;
    }

    public static int dp(int dp) {
        return Math.round(dp * density());
    }

    public static int dp(float dp) {
        return Math.round(dp * density());
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int densityDpi() {
        return metrics().densityDpi;
    }

    public static float dpFloat(float dp) {
        return dp * density();
    }

    public static float dpFloat(int dp) {
        return dp * density();
    }

    /** dpFloat under the name CircleDrawable uses: a fraction of a pixel stays. */
    public static float toPx(float dp) {
        return dpFloat(dp);
    }

    public static int width() {
        return metrics().widthPixels;
    }

    public static int height() {
        return metrics().heightPixels;
    }

    public static int displayWidth() {
        return width();
    }

    public static int displayHeight() {
        return height();
    }

    /** The display's size in pixels. */
    public static android.graphics.Point getDisplaySize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new android.graphics.Point(m.widthPixels, m.heightPixels);
    }

    /** The shorter side: the width the screen has in portrait. */
    public static int realWidth() {
        return Math.min(width(), height());
    }

    /** Tablets are screens of 600dp and more on their shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The space the app leaves around its cards' content: more on a tablet. */
    public static int defaultPadding(Context context) {
        return dp(isTablet(context) ? 16 : 8);
    }

    public static boolean isTablet() {
        return isTablet(AppContextHolder.context);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
