package com.renrero.next.media;

/**
 * Whether a full-screen media viewer (the gif viewer) is showing: while one is, it has the media
 * to itself and the lists' inline players hold off.
 */
public final class MediaPlayback {
    private static volatile boolean active;
    private static volatile boolean fullscreen;

    private MediaPlayback() {
    }

    /** The viewer shows (resumed) or not (paused); the second flag is whether it plays. */
    public static void setActive(boolean active, boolean playing) {
        MediaPlayback.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    /** A video plays full screen (the video dialog is resumed). */
    public static void setFullscreen(boolean fullscreen) {
        MediaPlayback.fullscreen = fullscreen;
    }
}
