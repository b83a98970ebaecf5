package com.vk.media.player;

import android.support.annotation.Nullable;

import com.renrero.next.R;

/**
 * Video qualities by their standard heights, and the playback speeds a video's menu offers.
 */
public final class PlayerHelper {

    public static final float[] SPEEDS = {0.5f, 1f, 1.5f, 2f};
    public static final int[] SPEED_IDS = {R.id.video_speed_05, R.id.video_speed_1, R.id.video_speed_15, R.id.video_speed_2};
    public static final int[] SPEED_NAMES = {R.string.video_playback_speed_05, R.string.video_playback_speed_normal,
            R.string.video_playback_speed_15, R.string.video_playback_speed_2};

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

    /** The name of the player's speed, for the settings menu. */
    @Nullable
    public static Integer getCurrentOption(BasePlayer player) {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == player.getSpeed()) {
                return SPEED_NAMES[i];
            }
        }
        return null;
    }

    /** Sets the speed a menu's action names; false when the action is no speed. */
    public static boolean handleOption(BasePlayer player, int actionId) {
        for (int i = 0; i < SPEED_IDS.length; i++) {
            if (SPEED_IDS[i] == actionId) {
                player.setSpeed(SPEEDS[i]);
                return true;
            }
        }
        return false;
    }
}
