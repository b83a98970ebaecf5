package me.brasavel.appkit.c;

import com.vk.core.util.Screen;

/**
 * Density helper of the list kit: dp to pixels.
 */
public final class e {
    private e() {
    }

    public static int a(float dp) {
        return Screen.dp(dp);
    }
}
