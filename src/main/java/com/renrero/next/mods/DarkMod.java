package com.renrero.next.mods;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

/**
 * The dark mode switch of the mod settings; it takes effect at the next start.
 */
public class DarkMod {
    public static final int darkBackgroundColor = 0xff19191a;

    public static boolean isEnabled() {
        return SOVA.prefs().getBoolean("dark_mode", false);
    }

    public static void setEnabled(boolean enabled) {
        SOVA.prefs().edit().putBoolean("dark_mode", enabled).commit();
    }

    /** Fills with the dark background what the light theme fills with the divider colour. */
    public static void darkerPaint(Paint paint) {
        if (isEnabled()) {
            paint.setColor(darkBackgroundColor);
        }
    }

    /** Gives a card the dark background in place of its light one. */
    public static void setDarkerBg(View view) {
        if (isEnabled()) {
            view.setBackgroundColor(darkBackgroundColor);
        }
    }

    /** Gives a tab strip the dark background, as a list row gets it. */
    public static void setDarkTabs(View tabs) {
        setDarkBg(tabs);
    }

    /** Gives a list row the dark background in place of its light one. */
    public static void setDarkBg(View view) {
        setDarkerBg(view);
    }

    /** Gives a text that is dark on the light theme a light colour. */
    public static void setLightTV(android.widget.TextView view) {
        if (isEnabled()) {
            view.setTextColor(0xffe1e3e6);
        }
    }

    /** Darkens a view's own background (its shape stays). */
    public static void setDarkFilter(View view) {
        if (isEnabled() && view.getBackground() != null) {
            view.getBackground().setColorFilter(darkBackgroundColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /** Gives a popup's window the dark background in place of its light one. */
    public static void setDarkBgSec(View view) {
        setDarkerBg(view);
    }

    /** Gives the view that stands behind the status bar the dark colour. */
    public static void setDSBBG(View view) {
        if (isEnabled()) {
            view.setBackgroundColor(darkBackgroundColor);
        }
    }

    public static void setStatusBarColor(Activity activity) {
        if (isEnabled()) {
            activity.getWindow().setStatusBarColor(darkBackgroundColor);
        }
    }
}
