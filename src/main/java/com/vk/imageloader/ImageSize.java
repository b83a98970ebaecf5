package com.vk.imageloader;

import android.content.res.Resources;

/**
 * The sizes images are asked for in, by their longer side in pixels; the SIZE_*DP ones are that many dp on this screen.
 */
public enum ImageSize {
    VERY_SMALL(100),
    SMALL(200),
    MID(400),
    BIG(800),
    SIZE_20DP(dp(20)),
    SIZE_24DP(dp(24)),
    SIZE_28DP(dp(28)),
    SIZE_36DP(dp(36)),
    SIZE_48DP(dp(48)),
    SIZE_160DP(dp(160));

    private final int size;

    ImageSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public int getPixelSize() {
        return size;
    }

    private static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
