package com.vk.lists;

import android.content.res.Resources;

/**
 * Converts sizes given in dp to pixels of a screen.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
