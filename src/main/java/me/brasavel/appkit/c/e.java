package me.brasavel.appkit.c;

import android.view.View;

import com.vk.core.util.Screen;

/**
 * Density and view helper of the list kit: dp to pixels, a view's visibility.
 */
public final class e {
    private e() {
    }

    public static int a(float dp) {
        return Screen.dp(dp);
    }

    public static int a(int dp) {
        return a((float) dp);
    }

    /** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE). */
    public static void a(View view, int visibility) {
        view.setVisibility(visibility);
    }
}
