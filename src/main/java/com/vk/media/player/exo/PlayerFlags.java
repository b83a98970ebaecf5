package com.vk.media.player.exo;

/**
 * Switches of the video player, set from the app's settings before a player is made.
 */
public final class PlayerFlags {

    private PlayerFlags() {
    }

    public static final class PlayerFlagGroup {

        private PlayerFlagGroup() {
        }

        public static final class PlayerFlag {
            /** Players are made with audio support, which draws straight into the view. */
            public static boolean audioSupport;
            /** Loading media in a format the track selection rejects stops the player with an error. */
            public static boolean strictFormats;
            public static boolean primaryEnabled = true;
            public static boolean secondaryEnabled;
            public static boolean extendedEnabled = true;

            private PlayerFlag() {
            }
        }
    }
}
