package com.renrero.next.autotheme;

import android.content.res.Resources;

/**
 * The resources of a themed activity: the activity's own resources, looked up the same way.
 */
public class ThemedResources extends Resources {

    public ThemedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    /**
     * The automatic theme's colour for a theme attribute; 0 while it overrides none.
     */
    public static int getThemedColor0(int attrResId) {
        return 0;
    }

    public static int getThemedColor(int color) {
        return color;
    }
}
