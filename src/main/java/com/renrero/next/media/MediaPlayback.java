package com.renrero.next.media;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Whether a full-screen media viewer (the gif viewer) is showing: while one is, it has the media
 * to itself and the lists' inline players hold off.
 */
public final class MediaPlayback {
    private static volatile boolean active;
    private static volatile boolean fullscreen;
    private static final MediaPlayback INSTANCE = new MediaPlayback();
    /** The player a full-screen video dialog shows, handed on from a list's inline one. */
    private VideoPlaybackController currentSession;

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

    public static MediaPlayback getInstance(Context context) {
        return INSTANCE;
    }

    /** A video dialog opens on the player. */
    public void attach(@Nullable VideoPlaybackController session) {
        currentSession = session;
    }

    @Nullable
    public VideoPlaybackController getCurrentSession() {
        return currentSession;
    }

    /** The dialog closed: its view, if given, no longer shows the player. */
    public void release(VideoPlaybackController session, @Nullable VideoPlayer view) {
        if (view != null) {
            session.releaseView(view);
        }
        if (currentSession == session) {
            currentSession = null;
        }
    }
}
