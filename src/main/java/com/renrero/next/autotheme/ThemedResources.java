package com.renrero.next.autotheme;

/**
 * Colours of the automatic theme. With no automatic theme applied, nothing is overridden: an
 * attribute has no themed colour (0) and a colour stays as it is.
 */
public final class ThemedResources {

    private ThemedResources() {
    }

    public static int getThemedColor0(int attrResId) {
        return 0;
    }

    public static int getThemedColor(int color) {
        return color;
    }
}
