package com.vk.media.player;

/**
 * Video qualities by their standard heights.
 */
public final class PlayerHelper {

    private static final int[] HEIGHTS = {144, 240, 360, 480, 720, 1080, 1440, 2160};

    private PlayerHelper() {
    }

    /** The standard height nearest to the given one, e.g. 718 gives 720 and 1088 gives 1080. */
    public static int normalizeHeight(int height) {
        int best = HEIGHTS[0];
        for (int h : HEIGHTS) {
            if (Math.abs(h - height) < Math.abs(best - height)) {
                best = h;
            }
        }
        return best;
    }
}
