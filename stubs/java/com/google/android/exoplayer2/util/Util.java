/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class Util {
    private Util() {
    }

    /** The display's size in pixels. */
    public static Point getPhysicalDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
