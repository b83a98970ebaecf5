package com.renrero.next.themeengine;

/**
 * The app's theme colours that the IM screens draw links with. No custom theme is here, so they are the default
 * link blue and, for a pressed link, its light shade.
 */
public final class ThemeEngine {

    private ThemeEngine() {
    }

    public static int getLinkColor(boolean pressed) {
        return pressed ? 0x225181b8 : 0xff5181b8;
    }
}
